/*
 * Streams a file download over the shared OkHttp client and reports each step on the main thread
 * through a DownloadApkCallback. download posts onBefore, then enqueues the request. On OkHttp's
 * thread the body is written to callback.getFile(), with throttled progress posts. It ends in a
 * posted onSuccess, or in onError for a failed call, a non-2xx status or an IOException while
 * saving. All posts go through one main-looper Handler in order, so onSuccess arrives after the
 * last progress report.
 */
package com.frame.update;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.frame.http.OkHttpUtils;
import com.frame.update.callback.DownloadApkCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * APK下载，回调都在主线程
 */
public class DownloadManger {
    private static final DownloadManger instance = new DownloadManger();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private DownloadManger() {
    }

    public static DownloadManger getInstance() {
        return instance;
    }

    public void download(String url, final DownloadApkCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onBefore();
            }
        });
        Request request = new Request.Builder().url(url).build();
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(callback, call, e);
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                try {
                    // isSuccessful accepts any 2xx status. Other codes throw here so they share
                    // the error path; a 404, for example, reports "HTTP 404".
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    final File file = save(response, callback);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(file, call, response);
                        }
                    });
                } catch (IOException e) {
                    postError(callback, call, e);
                } finally {
                    // Closes the response whether saving succeeded or threw.
                    response.close();
                }
            }
        });
    }

    private File save(Response response, final DownloadApkCallback callback) throws IOException {
        final File file = callback.getFile();
        // Creates any missing parent directories first. If that fails, FileOutputStream throws and
        // the IOException goes to onError.
        file.getParentFile().mkdirs();
        // contentLength is -1 when the server sends no length. In that case current never equals
        // total, and the reported fraction stays 0.
        final long total = response.body().contentLength();
        long start = SystemClock.elapsedRealtime();
        long current = 0;
        long lastPost = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                current += len;
                long now = SystemClock.elapsedRealtime();
                // Posts progress at most once every 200 ms, plus once at the final byte when the
                // length is known. lastPost starts at 0, so the first chunk posts, because time
                // since boot exceeds 200 ms.
                if (now - lastPost >= 200 || current == total) {
                    lastPost = now;
                    final long size = current;
                    // Average speed since the start, in bytes per second: 512000 bytes after 2000
                    // ms gives 256000. max(1, ...) avoids a division by zero in the first
                    // millisecond.
                    final long speed = size * 1000 / Math.max(1, now - start);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.downloadProgress(size, total, total > 0 ? (float) size / total : 0, speed);
                        }
                    });
                }
            }
        }
        return file;
    }

    private void postError(final DownloadApkCallback callback, final Call call, final Exception e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e);
            }
        });
    }
}
