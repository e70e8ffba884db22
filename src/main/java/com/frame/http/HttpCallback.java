package com.frame.http;

/**
 * 网络请求result回调Callback<T>
 * 1）、初始化：{@link SoxHttpClientHelp#addListener(HttpCallback)}s
 * 2）、调用 ：{@link SoxHttpClientHelp#post(Request)}  OR {@link SoxHttpClientHelp#get(Request)}
 *
 */
public interface HttpCallback<T> {

    /**
     * 在子线程，请求回来的请求内容
     * 这里是直接回调的Gson解析后的内容
     *
     * @param request 请求对象，这里泛型Object 功能上主要是只为了区分是那个请求成功了，而不用关心Request的泛型
     *                PS:具体使用可以直接去做强制转换[成功回调里面不一定必用]
     * @param result  网络请求解析回调内容
     */
    void onSuccess(Object request, T result);

    /**
     * 请求失败的回调
     *
     * @param request   请求对象
     * @param exception Exception
     */
    void onFailure(Object request, Throwable exception);
}
