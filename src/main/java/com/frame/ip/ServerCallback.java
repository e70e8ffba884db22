package com.frame.ip;

/**
 * 服务器请求回调
 */
public  abstract class ServerCallback {
   /**
    * Index of the next IP to try. IPMangerImpl increments it before each request.
    */
   public int requestNum = 0; // 已请求的次数

    /**
     * @param serverIp 可用的IP地址
     */
    public abstract void onSuccess(String serverIp);

    /**
     * @param code 失败码
     */
    public abstract void onFailure(int code);
    }
