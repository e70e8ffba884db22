package com.apps.timeclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.apps.timeclock.bean.UrlInfo;
import com.apps.timeclock.view.FloatWindowService;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer().answer("/iPA/api/sendUserMark.json", 200, "{\"@code\":\"200\"}");
        UrlInfo.host = server.url("/iPA/");
    }

    @After
    public void tearDown() {
        server.close();
    }

    private static void press(Timer timer, int... keys) {
        for (int key : keys) {
            timer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void enterSetsTheAlarmAndStartsTheCountdown() {
        Timer timer = Robolectric.setupActivity(Timer.class);
        press(timer, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("32", ((TextView) timer.findViewById(R.id.min)).getText().toString());
        long now = System.currentTimeMillis();
        press(timer, KeyEvent.KEYCODE_ENTER);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(32 * 60 * 1000, alarm.triggerAtTime - now, 2000);
        assertEquals(timer.getString(R.string.toast_set_timer, 32), ShadowToast.getTextOfLatestToast());
        assertTrue(timer.isFinishing());
        String mark = server.request("sendUserMark");
        assertTrue(mark, mark.contains("clock_type=timer") && mark.contains("clock_time=32"));

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FloatWindowService.class.getName(), started.getComponent().getClassName());
        assertEquals("32" + timer.getString(R.string.minute), countdown(started));
    }

    /** Starts the floating countdown and returns the text it shows. */
    private String countdown(Intent intent) {
        Robolectric.buildService(FloatWindowService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        List<View> views = windows();
        return ((TextView) views.get(views.size() - 1).findViewById(R.id.time)).getText().toString();
    }

    /** The views added to the window manager, such as the floating countdown. */
    private List<View> windows() {
        WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
    }

    @Test
    public void theCountdownShowsTheMinutesLeft() {
        app.getSharedPreferences("timer", Context.MODE_PRIVATE).edit().putInt("mtime", 32)
                .putLong("setTime", System.currentTimeMillis() - 61 * 1000).commit();
        assertEquals("31" + app.getString(R.string.minute), countdown(new Intent(app, FloatWindowService.class)));
    }

    private int countdownWindows() {
        int count = 0;
        for (View view : windows()) {
            count += view.findViewById(R.id.time) == null ? 0 : 1;
        }
        return count;
    }

    @Test
    public void aSecondStartKeepsOneCountdownThatStopRemoves() {
        ServiceController<FloatWindowService> service = Robolectric.buildService(FloatWindowService.class).create()
                .startCommand(0, 1).startCommand(0, 2);
        assertEquals(1, countdownWindows());
        service.destroy();
        assertEquals(0, countdownWindows());
    }

    @Test
    public void zeroOrMenuCancelsTheAlarm() {
        press(Robolectric.setupActivity(Timer.class), KeyEvent.KEYCODE_ENTER);
        assertEquals(1, alarms().getScheduledAlarms().size());
        Timer timer = Robolectric.setupActivity(Timer.class);
        press(timer, KeyEvent.KEYCODE_MENU);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals(timer.getString(R.string.toast_close_timer), ShadowToast.getTextOfLatestToast());
        assertTrue(server.request("cancel_timer").contains("clock_type=cancel_timer"));

        press(Robolectric.setupActivity(Timer.class), KeyEvent.KEYCODE_ENTER);
        timer = Robolectric.setupActivity(Timer.class);
        for (int i = 0; i < 30; i++) {
            press(timer, KeyEvent.KEYCODE_DPAD_LEFT);
        }
        press(timer, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_ENTER);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals(timer.getString(R.string.toast_close_timer), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAlarmRingsUntilClosed() {
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        press(Robolectric.setupActivity(Timer.class), KeyEvent.KEYCODE_ENTER);
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        Intent ring = shadowOf(app).getNextStartedActivity();
        assertEquals(ReminderActivity.class.getName(), ring.getComponent().getClassName());
        ReminderActivity reminder = Robolectric.buildActivity(ReminderActivity.class, ring).setup().get();
        assertTrue(player[0].isPlaying());
        assertTrue(player[0].isLooping());
        assertTrue(server.request("time_up").contains("clock_time=30"));
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals(reminder.getString(R.string.ringing), message.getText().toString());

        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        assertFalse(player[0].isPlaying());
        assertTrue(reminder.isFinishing());
    }

    @Test
    public void backAlsoStopsTheAlarm() {
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        ReminderActivity reminder = Robolectric.setupActivity(ReminderActivity.class);
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(player[0].isPlaying());
        assertTrue(reminder.isFinishing());
    }
}
