/*
 * Finds a reachable server by requesting each configured IP plus "api/test.json" in turn, one
 * request at a time. The ServerCallback's requestNum is the shared cursor: chooseIp reads the IP
 * at that index and advances it, and the response handler uses requestNum - 1 for the IP just
 * tried. The first success is stored in SharedPreferences named after the package, so the next
 * detection tries that IP first. If every IP fails, the stored value is cleared and onFailure(-1)
 * is called.
 */
package com.frame.ip;

import android.content.Context;
import android.text.TextUtils;

import com.frame.H;
import com.frame.IPManger;
import com.frame.common.utils.LogUtil;
import com.frame.update.listener.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * 这个只负责服务器可用判断，回调一个可用的服务器IP
 */
public class IPMangerImpl implements IPManger {
    private static volatile IPMangerImpl instance;
    private static final Object lock = new Object();

    // 缓存最佳IP的键
    private final String NORMAL_URL = "normal_url";
    /**
     * Appended to the IP string with no separator, so each configured entry must end with any
     * slash the URL needs.
     */
    private static  final  String path = "api/test.json";

    private List<String> mList;
    private String mBestIP;
    private ServerCallback mServerCallback;
    // IP检测请求的结果回调
    Response<String> mResponse = new Response<String>() {

        @Override
        public void onError(String err) {
            LogUtil.v(mList.get(mServerCallback.requestNum - 1) + " 请求失败");
            // For example, with list [A, B, C], after A fails requestNum is 1, so B is tried;
            // after C fails requestNum is 3, which is not below 3, so detection ends.
            if (mServerCallback.requestNum < mList.size()) {
                chooseIp();
            } else {
                // Storing "" clears the cached IP, so the next init keeps the configured order.
                setBestIP("");
                mServerCallback.onFailure(-1);
            }
        }

        @Override
        public void onSuccess(String result) {
            setBestIP(mList.get(mServerCallback.requestNum - 1));
            LogUtil.v(mList.get(mServerCallback.requestNum - 1) + "---请求成功");
            mServerCallback.onSuccess(getBestIP());
        }

    };

    private IPMangerImpl() {
        mList = new ArrayList<>();
    }

    /**
     * 注册服务器操作管理类
     */
    public static void registerInstance() {
        // 双重检查方式
        if (instance == null) {
            // The lock guards creation only; the volatile field lets the outer check skip locking
            // once the singleton is set, and the global registration below runs on every call.
            synchronized (lock) {
                if (instance == null) {
                    instance = new IPMangerImpl();
                }
            }
        }
        // 注册一个全局提供的实例
        H.Ext.setIpManger(instance);
    }

    /**
     * 上一次成功的IP在集合中时，把它移到集合最前面
     */
    public void init(List<String> list) {
        mList.clear();
        mList.addAll(list);

        // 取到上一次成功的IP
        mBestIP = H.app().getSharedPreferences(H.app().getPackageName(), Context.MODE_PRIVATE).getString(NORMAL_URL, "");
        // For example, configured [A, B, C] with B cached becomes [B, A, C]; a cached IP that is
        // no longer configured is ignored.
        if (mList.contains(mBestIP)) {
            // 上一次使用的IP 和集合取出来的一样
            mList.remove(mBestIP);
            mList.add(0, mBestIP);
        } else {
            // 第一次使用的IP，按ip优先级使用
            mBestIP = "";
        }
    }

    @Override
    public String getBestIP() {
        if (TextUtils.isEmpty(mBestIP)) {
            mBestIP = H.app().getSharedPreferences(H.app().getPackageName(), Context.MODE_PRIVATE).getString(NORMAL_URL, "");
        }
        return mBestIP;
    }

    /**
     * 设置服务器的IP
     * 和上一次一致时不做处理，不一致就修改缓存
     *
     * @param ip 新的服务器IP
     */
    private void setBestIP(String ip) {
        // Loading the cached value first means an unchanged IP causes no preference write.
        mBestIP = getBestIP();
        if (!ip.equals(mBestIP)) {
            mBestIP = ip;
            H.app().getSharedPreferences(H.app().getPackageName(), Context.MODE_PRIVATE).edit().putString(NORMAL_URL, ip).apply();
        }
    }

    /**
     * 选择一个IP，通过{@link IPAsyncTask}判断是否可用
     * PS: url = mList.get(requestNum++) + "api/test.json" 这种就是新建一个请求URL
     */
    private void chooseIp() {
        LogUtil.v("准备请求服务器：" + mList.get(mServerCallback.requestNum));
        IPAsyncTask ipAsyncTask = new IPAsyncTask(mResponse);
        // Reads the IP at requestNum and then increments it, so after this call requestNum counts
        // the requests started.
        ipAsyncTask.execute(mList.get(mServerCallback.requestNum++) + path);
    }

    @Override
    public void serverDetection(ServerCallback serverCallback) {
        init(H.getIps());
        this.mServerCallback = serverCallback;
        // mList is never null after the constructor, so only an empty IP list reaches this throw;
        // a list that was never set fails earlier inside H.getIps.
        if (mList == null || mList.size() == 0) {
            throw new NullPointerException("你大爷的，你没设置网络地址,请添加： H.Ext.init(this,list) 在 APP#onCreate()");
        }
        chooseIp();
    }
}
