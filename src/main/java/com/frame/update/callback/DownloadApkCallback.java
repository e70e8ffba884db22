/*
 * Names the target file of a download and receives DownloadManger's callbacks. Only onSuccess must
 * be overridden. onBefore and downloadProgress do nothing by default, and onError logs through
 * LogUtil.
 */
package com.frame.update.callback;

import android.os.Environment;

import com.frame.common.utils.LogUtil;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

/**
 * APK下载回调：保存的目录和文件名，下载进度和结果
 */
public abstract class DownloadApkCallback {
    private final String destFileDir;
    private final String destFileName;

    public DownloadApkCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    /**
     * 保存到外部存储的 download 目录
     */
    public DownloadApkCallback(String destFileName) {
        // The default directory is "download" under the external storage root. getFile builds a
        // new File from the two parts on every call.
        this(new File(Environment.getExternalStorageDirectory(), "download").getAbsolutePath(), destFileName);
    }

    public File getFile() {
        return new File(destFileDir, destFileName);
    }

    public void onBefore() {
    }

    /**
     * @param progress     0..1
     * @param networkSpeed 每秒字节数
     */
    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }

    public void onError(Call call, Exception e) {
        LogUtil.v("下载出错：" + e);
    }

    public abstract void onSuccess(File file, Call call, Response response);
}
