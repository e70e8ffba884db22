package com.frame;

import com.frame.ip.ServerCallback;

/**
 * 一个服务器请求本来是小问题，但是为了健壮性，把服务器独立出来做成一个IP模块,只做返回一个可用IP
 */
public interface IPManger {


    /**
     * 服务器检测
     *
     * @param serverCallback 检测结果回调
     */
    void serverDetection(ServerCallback serverCallback);

    /**
     * @return 当前最佳的服务器IP
     */
    String getBestIP();
}
