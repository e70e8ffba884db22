package com.frame.update.listener;

import com.frame.common.utils.Callback;
import com.frame.update.AppInfo;

/**
 * 服务器最新版本检测回调
 */
public interface CheckCallBackListener extends Callback<AppInfo> {
}
