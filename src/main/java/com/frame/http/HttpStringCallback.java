package com.frame.http;

/**
 * 网络请求String回调Callback<T>
 * 1）、初始化：{@link SoxHttpClientHelp#addListener(HttpStringCallback)} (HttpCallback)}s
 * 2）、调用 ：{@link SoxHttpClientHelp#post(Request)} OR {@link SoxHttpClientHelp#get(Request)}
 *
 */
public interface HttpStringCallback<T> {
    /**
     * @param request     请求对象，这里泛型Object 功能上主要是只为了区分是那个请求成功了，而不用关心Request的泛型
     * @param resultValue 网络请求String 字符串回调
     */
    void onSuccess(T request, String resultValue);

    /**
     * 请求失败回调，已经在内部已经是Handler返回
     *
     * @param request   请求对象
     * @param exception Exception
     */
    void onFailure(T request, Throwable exception);
}
