/*
 * Guards each verbose log call with H.isDebug(); every line uses the tag "frame".
 */
package com.frame.common.utils;

import android.util.Log;

import com.frame.H;

/**
 * 框架日志，只在Debug环境输出
 */
public class LogUtil {
    private static final String TAG = "frame";

    public static void v(String msg) {
        if (H.isDebug()) {
            Log.v(TAG, msg);
        }
    }
}
