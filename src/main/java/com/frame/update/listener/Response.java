/*
 * IPAsyncTask calls one of these on the main thread: onSuccess with the body, or onError with the
 * message text.
 */
package com.frame.update.listener;

/**
 * 请求结果回调（成功返回结果，失败返回错误信息）
 */
public interface Response<T> {

    void onSuccess(T result);

    void onError(String err);
}
