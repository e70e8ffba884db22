/*
 * Two static helpers that read identity from a Context: the device's secure ANDROID_ID setting,
 * and the app's version name, which is empty when the package info is unavailable.
 */
package com.apps.timeclock.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.frame.update.utils.AppUtils;

public class Uitls {

	/** 设备的ANDROID_ID */
	public static String getDeviceID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** 应用的版本名 */
	public static String getVersionName(Context context) {
		PackageInfo info = AppUtils.getVersionCode(context);
		return info == null ? "" : info.versionName;
	}
}
