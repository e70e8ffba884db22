package com.frame.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.apps.timeclock.LocalServer;
import com.apps.timeclock.R;
import com.frame.H;
import com.frame.common.utils.StorageUtils;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server = new LocalServer().answer("/iPA/download/timeclock-1.1.apk", 200, new byte[20000]);
        UpdateConfig.isFroceUpdate = false;
    }

    @After
    public void tearDown() {
        server.close();
    }

    private static SCBCUpdateDialogActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SCBCUpdateDialogActivity.class)
                .putExtra(SCBCUpdateDialogActivity.APK_URL, url)
                .putExtra(SCBCUpdateDialogActivity.UPDATE_RECORD, "Faster clocks");
        return Robolectric.buildActivity(SCBCUpdateDialogActivity.class, intent).setup().get();
    }

    private Intent nextStarted() {
        Intent[] started = new Intent[1];
        LocalServer.until(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void okDownloadsTheApkAndOpensTheInstaller() {
        SCBCUpdateDialogActivity dialog = open(server.url("/iPA/download/timeclock-1.1.apk"));
        assertEquals("Faster clocks", ((TextView) dialog.findViewById(R.id.scbc_update_content)).getText().toString());
        dialog.findViewById(R.id.scbc_update_id_ok).performClick();

        Intent install = nextStarted();
        File apk = new File(StorageUtils.getCacheDirectory(dialog), "timeclock-1.1.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(20000, apk.length());
        String size = ((TextView) dialog.findViewById(R.id.scbc_update_downloadSize)).getText().toString();
        assertEquals(size.split("/")[1], size.split("/")[0]);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.scbc_update_group1).getVisibility());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void aFailedDownloadToastsAndOffersTheChoiceAgain() throws Exception {
        SCBCUpdateDialogActivity dialog = open(LocalServer.deadUrl("/iPA/download/timeclock-1.1.apk"));
        dialog.findViewById(R.id.scbc_update_id_ok).performClick();
        LocalServer.until(() -> "更新出错".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.scbc_update_group2).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.scbc_update_group1).getVisibility());
        assertEquals("发现新版本", ((TextView) dialog.findViewById(R.id.scbc_update_title)).getText().toString());
        assertFalse(dialog.isFinishing());
    }

    @Test
    public void cancelClosesButAForcedUpdateOnlyLetsBackExit() {
        int[] exits = new int[1];
        H.getUpdateManger().setDialogButtonListener(() -> exits[0]++);
        SCBCUpdateDialogActivity dialog = open(server.url("/iPA/download/timeclock-1.1.apk"));
        dialog.findViewById(R.id.scbc_update_id_cancel).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(0, exits[0]);

        UpdateConfig.isFroceUpdate = true;
        dialog = open(server.url("/iPA/download/timeclock-1.1.apk"));
        assertEquals(View.GONE, dialog.findViewById(R.id.scbc_update_id_cancel).getVisibility());
        dialog.onBackPressed();
        assertEquals(1, exits[0]);
    }

    @Test
    public void theDownloadServiceFetchesTheApkAndOpensTheInstaller() {
        Intent intent = new Intent(app, SCBCUpdateDownloadService.class)
                .putExtra(SCBCUpdateDialogActivity.APK_URL, server.url("/iPA/download/timeclock-1.1.apk"));
        SCBCUpdateDownloadService service = Robolectric.buildService(SCBCUpdateDownloadService.class, intent)
                .create().startCommand(0, 1).get();

        Intent install = nextStarted();
        File apk = new File(Environment.getExternalStorageDirectory(), "download/timeclock-1.1.apk");
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals(20000, apk.length());
        // restarted as a sticky service after its process died: no intent, nothing to fetch
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 2));
    }
}
