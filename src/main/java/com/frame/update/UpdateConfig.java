/*
 * Static, process-wide update settings: a forced-update flag and the download state, which is
 * written through setState.
 */
package com.frame.update;

/**
 * 更新配置：是否强制更新，下载状态（0 空闲，2 下载中）
 */
public class UpdateConfig {
    public static boolean isFroceUpdate = false;
    private static int state = 0;

    public static void setState(int state) {
        UpdateConfig.state = state;
    }
}
