/*
 * Holds one lazily built OkHttpClient for the process and a Handler on the main looper.
 * getInstance uses double-checked locking on a volatile field, so concurrent first calls still
 * build a single instance. get enqueues a request and hands the outcome back on the main thread,
 * with the caller's tag passed through unchanged.
 */
package com.frame.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 全局共用一个OkHttpClient，回调都切回主线程
 */
public class OkHttpUtils {
    private static volatile OkHttpUtils instance;
    private final OkHttpClient mOkHttpClient = new OkHttpClient();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private OkHttpUtils() {
    }

    public static OkHttpUtils getInstance() {
        if (instance == null) {
            synchronized (OkHttpUtils.class) {
                if (instance == null) {
                    instance = new OkHttpUtils();
                }
            }
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    /**
     * Get请求，结果以String回调
     *
     * @param tag 请求标记，原样回传
     */
    public <T> void get(String url, final T tag, final HttpStringCallback<T> callback) {
        Request request = new Request.Builder().url(url).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(tag, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Status and body are read here, on OkHttp's background thread, because reading
                // the body is blocking network work. Only the results cross to the main thread.
                final int code = response.code();
                final String body = response.body().string();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only status 200 counts as success. A 204 or 404 reaches onFailure as an
                        // IOException with a message such as "HTTP 404".
                        if (code == 200) {
                            callback.onSuccess(tag, body);
                        } else {
                            callback.onFailure(tag, new IOException("HTTP " + code));
                        }
                    }
                });
            }
        });
    }
}
