/*
 * Fetches the update server's app record with OkHttp, compares it with the installed package and,
 * when a newer build with a valid APK link is found, opens SCBCUpdateDialogActivity. check
 * enqueues the request and hands the body to checkVersion, which also stores the server's
 * forced-update flag in UpdateConfig for the dialog to read. The Response listener gets success
 * after any reply that parses and an error on network or JSON failure.
 */
package com.frame.update;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.frame.H;
import com.frame.common.utils.LogUtil;
import com.frame.http.OkHttpUtils;
import com.frame.update.listener.Response;
import com.frame.update.utils.AppUtils;

import java.io.IOException;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateHelp {
    /**
     * Runs on the OkHttp callback thread. A missing key or an empty app_info array throws
     * JSONException, which is reported through onError instead of onSuccess.
     */
    private static void checkVersion(String result, Response<String> listener) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.getString("@code");
            if ("200".equals(code)) {
                JSONArray appInfo_jsons = jsonObject.getJSONArray("app_info");
                JSONObject appInfo_json = (JSONObject) appInfo_jsons.get(0);

                String appUrl = appInfo_json.getString("app_url");
                String appVersionName = appInfo_json.getString("app_versions");
                String appUpdateRecord = appInfo_json.getString("app_briefintroduction");
                int appVersionCore = appInfo_json.getInt("app_version_core");
                // Written before the dialog is started, because the dialog reads this flag when it
                // sets up its cancel button and back handling.
                UpdateConfig.isFroceUpdate = appInfo_json.getBoolean("is_froce_update");

                PackageInfo info = AppUtils.getVersionCode(H.app());
                Pattern exp = Pattern.compile("[a-zA-z]+://[^\\s]+\\.apk", Pattern.CASE_INSENSITIVE);
                // The dialog opens only when the names differ and the server code is not lower;
                // installed 1.0 with code 5 against server 1.1 with code 5 passes, while server
                // code 4 does not.
                if (info != null && !appVersionName.equals(info.versionName)) {
                    if (appVersionCore >= info.versionCode) {
                        appUpdateRecord = "当前版本：" + info.versionName + "\n最新版本：" + appVersionName
                            + "\n\n" + appUpdateRecord;
                        // matches needs the whole string to fit, so a link with anything after
                        // .apk, such as a query string, is rejected.
                        boolean isUrl = exp.matcher(appUrl).matches();
                        if (isUrl) {
                            Intent intent = new Intent(H.app(), SCBCUpdateDialogActivity.class);
                            intent.putExtra(SCBCUpdateDialogActivity.APK_URL, appUrl);
                            intent.putExtra(SCBCUpdateDialogActivity.UPDATE_RECORD, appUpdateRecord);
                            // Needed because the activity is started from the application context
                            // rather than from an activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            H.app().startActivity(intent);
                        } else {
                            LogUtil.v("APK下载地址不合法");
                        }
                    }
                }
            } else {
                LogUtil.v("网络请求异常");
            }
            // Reached for both the 200 code and any other code, so success only tells the listener
            // that the reply parsed.
            listener.onSuccess(result);

        } catch (JSONException e) {
            listener.onError("没有获取到下载地址");
            e.printStackTrace();
        }
    }

    /**
     * Returns at once; both outcomes arrive later on OkHttp's worker thread.
     */
    public static void check(String url, final Response<String> listener) {
        OkHttpClient okHttpClient = OkHttpUtils.getInstance().getOkHttpClient();
        Request request = new Request.Builder()
            .url(url)
            .build();
        Call call = okHttpClient.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onError("请求出错");
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                String result = response.body().string();
                checkVersion(result, listener);
            }
        });
    }
}
