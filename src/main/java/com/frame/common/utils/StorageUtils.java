/*
 * Returns the external cache directory when storage is mounted and that call gives a non-null
 * directory; otherwise it returns the internal cache directory.
 */
package com.frame.common.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

    /**
     * @return 存储卡已挂载时为外部缓存目录，否则为内部缓存目录
     */
    public static File getCacheDirectory(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        return dir != null ? dir : context.getCacheDir();
    }
}
