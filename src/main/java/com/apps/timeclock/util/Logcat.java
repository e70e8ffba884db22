/*
 * Wraps the Android Log calls and a short toast so each runs only when Log_Flag is true. Log_Flag
 * copies BuildConfig.DEBUG, which is false, so in this build every method does nothing.
 */
package com.apps.timeclock.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.apps.timeclock.BuildConfig;

public class Logcat {

	private static final boolean Log_Flag = BuildConfig.DEBUG;

	public static void i(String TAG, String Text) {
		if (Log_Flag) {
			Log.i(TAG, Text);
		}
	}

	public static void e(String TAG, String Text) {
		if (Log_Flag) {
			Log.e(TAG, Text);
		}
	}

	public static void w(String TAG, String Text) {
		if (Log_Flag) {
			Log.w(TAG, Text);
		}
	}

	public static void d(String TAG, String Text) {
		if (Log_Flag) {
			Log.d(TAG, Text);
		}
	}

	public static void v(String TAG, String Text) {
		if (Log_Flag) {
			Log.v(TAG, Text);
		}
	}

	public static void makeToast(Context context, String Text) {
		if (Log_Flag) {
			Toast.makeText(context, Text, Toast.LENGTH_SHORT).show();
		}
	}

}
