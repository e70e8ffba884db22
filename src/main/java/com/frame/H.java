/*
 * Holds process-wide framework objects in the nested Ext class and hands them out through static
 * getters. The app must call Ext.init with the Application and the server IP list before getIps is
 * used. getIPManger and getUpdateManger register a default implementation when none was set, and
 * app() tries a reflective fallback before failing.
 */
package com.frame;

import android.app.Application;
import android.content.Context;

import com.frame.ip.IPMangerImpl;
import com.frame.update.SCBCUpdateMangerImpl;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 一些框架需要用到的扩展操作类
 */
public class H {

    private H() {
    }

    /**
     * 是否为Debug环境
     */
    public static boolean isDebug() {
        return Ext.debug;
    }

    /**
     * 获取当前配置的Ips
     */
    public static List<String> getIps() {
        // The list is stored by reference from Ext.init, so later changes to the caller's list
        // show up here.
        if (Ext.ips == null) {
            throw new RuntimeException("请添加： H.Ext.init(this,list) 在 APP#onCreate()");
        }
        return Ext.ips;
    }

    /**
     * 获取当前Application对象
     */
    public static Application app() {
        if (Ext.app == null) {
            // 如果没设置Ext.app，尝试着获取到application 这只是兜底操作
            try {
                // Looks up a static getCurrentContext method on this class by reflection; if the
                // class or method is absent or the call throws, the catch turns the Throwable into
                // the setup-error RuntimeException.
                Class<?> renderActionClass = Class.forName("com.android.layoutlib.bridge.impl.RenderAction");

                Method method = renderActionClass.getDeclaredMethod("getCurrentContext");
                Context context = (Context) method.invoke(null);
                // The found Context is wrapped and cached in Ext.app, so the lookup runs only on
                // the first call.
                Ext.app = new MockApplication(context);
            } catch (Throwable e) {
                throw new RuntimeException("请添加： H.Ext.init(this) 在 APP#onCreate()");
            }
        }
        return Ext.app;
    }

    /**
     * 获取当前请配置的{@link UpdateManger}
     */
    public static UpdateManger getUpdateManger() {
        if (Ext.updateManger == null) {
            SCBCUpdateMangerImpl.registerInstance();
        }
        return Ext.updateManger;
    }

    /**
     * 获取服务器IP管理类
     */
    public static IPManger getIPManger() {
        if (Ext.ipManger == null) {
            // IPMangerImpl.registerInstance stores its singleton through Ext.setIpManger, so the
            // field is filled before it is returned.
            IPMangerImpl.registerInstance();
        }
        return Ext.ipManger;
    }

    /**
     * 帮助类--存储一些已初始化的对象
     */
    public static class Ext {

        private Ext() {
        }

        /**
         * Defaults to true until setDebug is called.
         */
        private static boolean debug = true;
        private static List<String> ips;
        private static Application app;
        private static UpdateManger updateManger;
        private static IPManger ipManger;

        public static void setDebug(boolean debug) {
            Ext.debug = debug;
        }

        public static void init(Application app, List<String> list) {
            Ext.app = app;
            Ext.ips = list;
        }

        public static void setUpdateManger(UpdateManger updateManger) {
            Ext.updateManger = updateManger;
        }

        public static void setIpManger(IPManger ipManger) {
            Ext.ipManger = ipManger;
        }
    }

    private static class MockApplication extends Application {

        public MockApplication(Context baseContext) {
            // Makes this Application delegate its Context calls to the given Context.
            attachBaseContext(baseContext);
        }
    }

}
