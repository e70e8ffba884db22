/*
 * Posts one usage record to the server on a background thread and logs the reply. The record comes
 * in through the constructor. doInBackground turns its non-null fields into a form body, sends it
 * synchronously through the shared OkHttp client, and returns the response text. onPostExecute
 * then logs that text on the main thread.
 */
package com.apps.timeclock.util;

import android.os.AsyncTask;

import com.apps.timeclock.bean.UrlInfo;
import com.apps.timeclock.bean.UserFuntionMark;
import com.frame.http.OkHttpUtils;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/** 把用户功能使用标记发送到服务器 */
public class SendUserMarkAsyncTask extends AsyncTask<String, Void, String> {
	private static final String TAG = "SendUserMarkAsyncTask";
	private UserFuntionMark mMark;

	public SendUserMarkAsyncTask(UserFuntionMark mark) {
		mMark = mark;
	}

	@Override
	protected String doInBackground(String... params) {
		FormBody.Builder form = new FormBody.Builder();
		add(form, "clock_type", mMark.getClock_type());
		add(form, "clock_city_name", mMark.getClock_city_name());
		add(form, "clock_time", mMark.getClock_time());
		add(form, "device_type", mMark.getDevice_type());
		add(form, "device_id", mMark.getDevice_id());
		add(form, "app_version", mMark.getApp_version());
		Request request = new Request.Builder().url(UrlInfo.host + "api/sendUserMark.json")
				.post(form.build()).build();
		// try-with-resources closes the response even if reading the body fails. Any HTTP status
		// comes back as text; only an IOException yields null, which then logs as "mark answer:
		// null".
		try (Response response = OkHttpUtils.getInstance().getOkHttpClient().newCall(request).execute()) {
			return response.body().string();
		} catch (IOException e) {
			Logcat.e(TAG, "mark not sent: " + e);
			return null;
		}
	}

	/**
	 * Skips null values, so a field that was never set is left out of the body rather than sent
	 * empty.
	 */
	private static void add(FormBody.Builder form, String name, String value) {
		if (value != null) {
			form.add(name, value);
		}
	}

	@Override
	protected void onPostExecute(String result) {
		Logcat.i(TAG, "mark answer: " + result);
	}
}
