package com.frame.common.utils;

/**
 * 结果回调接口类-其他功能可扩展 先实现简单的两个方法
 *
 */
public interface Callback<T> {

    /**
     * 请求成功回调方法
     *
     * @param result 请求结果
     */
    void onSuccess(T result);

    /**
     * 请求失败回调方法
     *
     * @param exception 失败异常信息
     */
    void onFailure(Throwable exception);
}
