package com.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.apps.timeclock.LocalServer;
import com.apps.timeclock.TimeClockActivity;
import com.apps.timeclock.bean.UrlInfo;
import com.frame.ip.ServerCallback;
import com.frame.update.AppInfo;
import com.frame.update.SCBCUpdateDialogActivity;
import com.frame.update.listener.CheckCallBackListener;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerChoiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String appInfo(String version, int code, String url) {
        return "{\"@code\":\"200\",\"app_info\":[{\"app_url\":\"" + url + "\",\"app_versions\":\"" + version
                + "\",\"app_briefintroduction\":\"Faster clocks\",\"app_version_core\":" + code
                + ",\"is_froce_update\":false}]}";
    }

    private static class Result extends ServerCallback {
        volatile String ip;
        volatile Integer code;

        @Override
        public void onSuccess(String serverIp) {
            ip = serverIp;
        }

        @Override
        public void onFailure(int code) {
            this.code = code;
        }
    }

    @Test
    public void theMainScreenPicksTheFirstLiveServerAndRemembersIt() throws Exception {
        try (LocalServer first = new LocalServer().answer("/iPA/api/test.json", 500, "down");
             LocalServer second = new LocalServer().answer("/iPA/api/test.json", 200, "{}")) {
            String dead = LocalServer.deadUrl("/iPA/");
            H.Ext.init(app, Arrays.asList(dead, first.url("/iPA/"), second.url("/iPA/")));
            Robolectric.setupActivity(TimeClockActivity.class);
            LocalServer.until(() -> second.url("/iPA/").equals(UrlInfo.host));
            assertEquals(second.url("/iPA/"), H.getIPManger().getBestIP());
            assertEquals(second.url("/iPA/"), app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE)
                    .getString("normal_url", ""));
            second.request("getAppInfo.json?app_package_name=com.apps.timeclock&app_type_name=tv&app_version=1.0");

            first.answer("/iPA/api/test.json", 200, "{}");
            Result again = new Result();
            H.getIPManger().serverDetection(again);
            LocalServer.until(() -> again.ip != null);
            assertEquals(second.url("/iPA/"), again.ip);
            assertEquals(1, again.requestNum);
        }
    }

    @Test
    public void noLiveServerFailsWithMinusOne() throws Exception {
        H.Ext.init(app, Arrays.asList(LocalServer.deadUrl("/iPA/"), LocalServer.deadUrl("/iPA/")));
        Result result = new Result();
        H.getIPManger().serverDetection(result);
        LocalServer.until(() -> result.code != null);
        assertEquals(-1, (int) result.code);
        assertEquals(2, result.requestNum);
        assertEquals("", H.getIPManger().getBestIP());
    }

    @Test
    public void aNewerVersionOpensTheUpdateDialogAndTheSameDoesNot() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.answer("/iPA/api/getAppInfo.json", 200, appInfo("1.0", 1, server.url("/iPA/download/same.apk")));
            H.getUpdateManger().update(server.url("/iPA/"));
            server.request("getAppInfo.json");
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(app).getNextStartedActivity());

            server.answer("/iPA/api/getAppInfo.json", 200, appInfo("1.1", 2, server.url("/iPA/download/new.apk")));
            H.getUpdateManger().update(server.url("/iPA/"));
            Intent[] dialog = new Intent[1];
            LocalServer.until(() -> (dialog[0] = shadowOf(app).getNextStartedActivity()) != null);
            assertEquals(SCBCUpdateDialogActivity.class.getName(), dialog[0].getComponent().getClassName());
            assertEquals(server.url("/iPA/download/new.apk"), dialog[0].getStringExtra(SCBCUpdateDialogActivity.APK_URL));
            assertTrue(dialog[0].getStringExtra(SCBCUpdateDialogActivity.UPDATE_RECORD).endsWith("Faster clocks"));
        }
    }

    private static class Check implements CheckCallBackListener {
        volatile AppInfo info;
        volatile Throwable error;

        @Override
        public void onSuccess(AppInfo result) {
            info = result;
        }

        @Override
        public void onFailure(Throwable exception) {
            error = exception;
        }
    }

    @Test
    public void checkServerAppVersionHandsTheAppInfoOrTheFailure() throws Exception {
        try (LocalServer server = new LocalServer().answer("/iPA/api/test.json", 200, "{}")) {
            server.answer("/iPA/api/getAppInfo.json", 200, appInfo("1.1", 2, server.url("/iPA/download/new.apk")));
            H.Ext.init(app, Collections.singletonList(server.url("/iPA/")));
            Result detected = new Result();
            H.getIPManger().serverDetection(detected);
            LocalServer.until(() -> detected.ip != null);

            Check check = new Check();
            H.getUpdateManger().checkServerAppVersion(check);
            LocalServer.until(() -> check.info != null);
            assertEquals(2, check.info.getVersionCode());
            assertEquals("1.1", check.info.getVersionName());

            server.answer("/iPA/api/getAppInfo.json", 200, "<html>busy</html>");
            Check malformed = new Check();
            H.getUpdateManger().checkServerAppVersion(malformed);
            LocalServer.until(() -> malformed.error != null);
            assertNull(malformed.info);
        }
    }
}
