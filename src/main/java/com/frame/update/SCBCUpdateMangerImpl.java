/*
 * UpdateManger implementation that checks the server for a newer app version. registerInstance
 * lazily creates one shared instance and hands it to H.Ext. update sends the check through
 * CheckUpdateHelp, which may open the update dialog, while checkServerAppVersion only parses the
 * latest version into an AppInfo for the caller. The dialog listener is kept in a static field, so
 * it is shared across instances.
 */
package com.frame.update;

import android.text.TextUtils;

import com.frame.H;
import com.frame.UpdateManger;
import com.frame.common.utils.LogUtil;
import com.frame.http.HttpStringCallback;
import com.frame.http.OkHttpUtils;
import com.frame.update.listener.CheckCallBackListener;
import com.frame.update.listener.Response;
import com.frame.update.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SCBCUpdateMangerImpl implements UpdateManger {
    /**
     * volatile makes the fully built instance visible to other threads before they skip the locked
     * block.
     */
    private static volatile SCBCUpdateMangerImpl instance;
    private static final Object lock = new Object();
    /**
     * Returned to the update dialog through getDialogButtonListener; stays null until set.
     */
    private static  DialogButtonListener mDialogButtonListener =null;
  /**
     * 服务器应用版本信息地址（相对路径）
     */
    private static String path = "api/getAppInfo.json?app_package_name=";




    @Override
    public DialogButtonListener getDialogButtonListener() {
        return mDialogButtonListener;
    }

    @Override
    public void setDialogButtonListener(DialogButtonListener dialogButtonListener) {
        mDialogButtonListener = dialogButtonListener;
    }

    /**
     * 注册为框架UpdateManger实现类
     */
    public static void registerInstance() {
        // Double-checked locking: the outer test avoids taking the lock once the instance exists,
        // and the inner test stops two threads from both creating it. The hand-off to H.Ext
        // repeats on every call.
        if (instance == null) {
            synchronized (lock){
                if (instance==null){
                    instance = new SCBCUpdateMangerImpl();
                }
            }
        }
        H.Ext.setUpdateManger(instance);

    }

    /**
     * APK更新
     * @param defUrl 服务器地址
     */
    @Override
    public void update(String defUrl) {
        if (!TextUtils.isEmpty(defUrl)){
            // path is appended directly, so defUrl must end with a slash; the query adds the
            // package name, channel and installed version.
            String url = defUrl + path + H.app().getPackageName()+"&app_type_name="+ AppUtils.getChannel()+"&app_version="+AppUtils.getVersion();
            LogUtil.v("检测更新地址："+url);
            // Only errors are handled here; the dialog itself is opened inside CheckUpdateHelp.
            CheckUpdateHelp.check(url, new Response<String>() {
                @Override
                public void onError(String err) {
                    UpdateConfig.setState(0);
                }

                @Override
                public void onSuccess(String result) {
                }
            });
        }
    }

    @Override
    public String getUpdateUrl() {
        return null;
    }

    /**
     * 检测服务器app最新版本
     *
     * @param listener 接口回调（成功/失败）
     */
    @Override
    public void checkServerAppVersion(final CheckCallBackListener listener) {
        // Unlike update, this leaves out app_version and takes its base address from the IP
        // manager.
        String url = H.getIPManger().getBestIP()+path+H.app().getPackageName()+"&app_type_name="+ AppUtils.getChannel();
        // The tag 1 is passed back to both callbacks as their Integer argument.
        OkHttpUtils.getInstance().get(url,1,new HttpStringCallback<Integer>() {
            @Override
            public void onFailure(Integer tag, Throwable e) {
                listener.onFailure(e);
            }

            @Override
            public void onSuccess(Integer tag, String result) {
                try {
                    LogUtil.v(result);
                    JSONObject jsonObject = new JSONObject(result);
                    String code  = jsonObject.getString("@code");
                        // A missing key or an empty app_info array throws, and the catch reports
                        // it through onFailure.
                        JSONArray appInfo_jsons = jsonObject.getJSONArray("app_info");
                        JSONObject appInfo_json = (JSONObject) appInfo_jsons.get(0);

                        String appUrl = appInfo_json.getString("app_url");
                        String appVersionName = appInfo_json.getString("app_versions");
                        String appUpdateRecord = appInfo_json.getString("app_briefintroduction");
                        int appVersionCore = appInfo_json.getInt("app_version_core");


                        AppInfo info = new AppInfo();
                        info.setVersionCode(appVersionCore);
                        info.setVersionName(appVersionName);
                        listener.onSuccess(info);

                }catch (Exception e){
                    e.printStackTrace();
                    listener.onFailure(e);
                }
            }
        });
    }
}
