/*
 * Checks one server URL in the background and reports on the main thread. doInBackground requests
 * only urls[0]. A non-200 status is thrown inside the try, so it is stored in mException just like
 * a network error. onPostExecute checks that field and calls either onError with the message or
 * onSuccess with the body.
 */
package com.frame.ip;

import android.os.AsyncTask;

import com.frame.http.OkHttpUtils;
import com.frame.update.listener.Response;

import okhttp3.Request;

/**
 * 请求一个服务器地址，返回200即为可用
 */
public class IPAsyncTask extends AsyncTask<String, Void, String> {
    private final Response<String> mResponse;
    private Exception mException;

    public IPAsyncTask(Response<String> response) {
        mResponse = response;
    }

    @Override
    protected String doInBackground(String... urls) {
        Request request = new Request.Builder().url(urls[0]).build();
        try (okhttp3.Response response = OkHttpUtils.getInstance().getOkHttpClient().newCall(request).execute()) {
            if (response.code() != 200) {
                throw new ServerIpException(urls[0] + " 返回 " + response.code());
            }
            return response.body().string();
        } catch (Exception e) {
            mException = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (mException != null) {
            // String.valueOf turns a null exception message into the text "null".
            mResponse.onError(String.valueOf(mException.getMessage()));
        } else {
            mResponse.onSuccess(result);
        }
    }
}
