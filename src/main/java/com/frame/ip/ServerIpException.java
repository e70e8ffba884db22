/*
 * A checked exception that adds only a no-argument and a message constructor.
 */
package com.frame.ip;

/**
 * 网络请求异常类---这个异常作用主要是：
 * 检测是不是有效服务器
 *
 */
public class ServerIpException extends Exception {

    public ServerIpException() {
        super();
    }

    public ServerIpException(String serverErrMsg) {
        super(serverErrMsg);
    }

}
