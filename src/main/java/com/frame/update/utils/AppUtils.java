/*
 * Reads package facts about the running app. getVersionCode returns the PackageInfo, or null when
 * the package manager cannot find the package. getVersion and getChannel use the context that
 * H.app() returns and fall back to an empty string.
 */
package com.frame.update.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.frame.H;

public class AppUtils {

    /**
     * @return 应用的PackageInfo，取不到时为null
     */
    public static PackageInfo getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * @return 清单meta-data里的渠道 UMENG_CHANNEL
     */
    public static String getChannel() {
        try {
            ApplicationInfo info = H.app().getPackageManager()
                .getApplicationInfo(H.app().getPackageName(), PackageManager.GET_META_DATA);
            Object channel = info.metaData == null ? null : info.metaData.get("UMENG_CHANNEL");
            // A missing meta-data bundle or key gives an empty string. Any other value, a number
            // for example, is turned into its text.
            return channel == null ? "" : String.valueOf(channel);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * @return 应用的版本名
     */
    public static String getVersion() {
        PackageInfo info = getVersionCode(H.app());
        return info == null ? "" : info.versionName;
    }
}
