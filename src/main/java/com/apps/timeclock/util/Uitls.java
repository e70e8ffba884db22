package com.apps.timeclock.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

public class Uitls {

	/** 设备的ANDROID_ID */
	public static String getDeviceID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** 应用的版本名 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
