package com.frame;

import com.frame.update.DialogButtonListener;
import com.frame.update.listener.CheckCallBackListener;

/**
 * 版本更新管理类
 */
public interface UpdateManger {

    /**
     * 检测本地版本和服务器最新版本
     *
     * @param listener {@link CheckCallBackListener}
     */
    void checkServerAppVersion(CheckCallBackListener listener);

    /**
     * 开始下载并监看APK更新
     *
     * @param downloadUrl 下载地址
     */
    void update(String downloadUrl);

    /**
     * @return Get方式访问下载地址
     */
    String getUpdateUrl();

    /**
     * 设置弹窗消息(是否强制更新，公告...)
     */
    void setDialogButtonListener(DialogButtonListener listener);

    /**
     * @return 获取弹窗消息
     */
    DialogButtonListener getDialogButtonListener();

}
