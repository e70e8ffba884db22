/*
 * Tests TimeClockActivity under Robolectric against a LocalServer. With no chosen city, one big
 * analog clock shows. Choosing cities adds an entry for each beside the local clock and sends a
 * usage mark. A fourth city is refused, removing cities returns to the big clock, and the
 * digital-time threads end with their clocks and the screen. Chosen cities are preset through
 * shared preferences before the activity opens.
 */
package com.apps.timeclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.apps.timeclock.bean.UrlInfo;
import com.apps.timeclock.view.AnalogClock;
import com.frame.H;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TimeClockActivityTest {
    /**
     * Every screen opened by open(), kept so that tearDown can destroy it.
     */
    private final List<ActivityController<TimeClockActivity>> screens = new ArrayList<>();
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // Only test.json and sendUserMark.json under /iPA/ answer 200; any other path gets 404.
        server = new LocalServer().answer("/iPA/api/test.json", 200, "{}")
                .answer("/iPA/api/sendUserMark.json", 200, "{\"@code\":\"200\"}");
        H.Ext.init(RuntimeEnvironment.getApplication(), Collections.singletonList(server.url("/iPA/")));
        // SendUserMarkAsyncTask posts to host + "api/sendUserMark.json", which here becomes this
        // server's /iPA/api/sendUserMark.json.
        UrlInfo.host = server.url("/iPA/");
    }

    @After
    public void tearDown() {
        // detach the screens, so that the clocks' time threads no longer reach a window
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null) {
            popup.dismiss();
        }
        for (ActivityController<TimeClockActivity> screen : screens) {
            // A test that destroys its own screen removes it from the list first, so it is not
            // destroyed twice.
            screen.pause().stop().destroy();
        }
        server.close();
    }

    private TimeClockActivity open() {
        ActivityController<TimeClockActivity> screen = Robolectric.buildActivity(TimeClockActivity.class).setup();
        screens.add(screen);
        return screen.get();
    }

    private static ViewGroup clocks(TimeClockActivity activity) {
        return (ViewGroup) activity.findViewById(R.id.contentlayout_clocks);
    }

    private static ViewGroup bigClock(TimeClockActivity activity) {
        return (ViewGroup) activity.findViewById(R.id.contentLayout);
    }

    /** Opens the popup with DPAD_RIGHT and clicks the city's name. */
    private static void clickCity(TimeClockActivity activity, int cityId) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewGroup pager = (ViewGroup) popup.getContentView().findViewById(R.id.viewpager);
        View city = null;
        // Searches each page the pager holds as a child and stops at the first one that contains
        // the id.
        for (int i = 0; city == null && i < pager.getChildCount(); i++) {
            city = pager.getChildAt(i).findViewById(cityId);
        }
        city.performClick();
    }

    private static void choose(String... cities) {
        android.content.SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences("add_clock_new", Context.MODE_PRIVATE).edit();
        for (String city : cities) {
            // Marks each city with the drawable id that the test treats as chosen. commit writes
            // synchronously, so the values are stored before the activity opens.
            editor.putInt(city, R.drawable.clock_selected);
        }
        editor.commit();
    }

    @Test
    public void noCityShowsOneBigClock() {
        TimeClockActivity activity = open();
        assertEquals(1, bigClock(activity).getChildCount());
        assertTrue(bigClock(activity).getChildAt(0) instanceof AnalogClock);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.item0).getVisibility());
        assertEquals(0, clocks(activity).getChildCount());
    }

    @Test
    public void addingACityShowsTheLocalAndTheCityClockAndSendsAMark() {
        TimeClockActivity activity = open();
        clickCity(activity, R.id.pop_tokyo);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.item1).getVisibility());
        // Two entries: the local clock at index 0 and Tokyo at 1.
        assertEquals(2, clocks(activity).getChildCount());
        View tokyo = clocks(activity).getChildAt(1);
        assertEquals("Tokyo", ((TextView) tokyo.findViewById(R.id.item_address)).getText().toString());
        assertTrue(((ViewGroup) tokyo.findViewById(R.id.item_clock_view)).getChildAt(0) instanceof AnalogClock);
        TextView time = (TextView) tokyo.findViewById(R.id.item_time);
        // The time text is filled in later, so this waits for two digits, tab, colon, tab, two
        // digits, as in "09\t:\t41".
        LocalServer.until(() -> time.getText().toString().matches("\\d\\d\t:\t\\d\\d"));
        assertTrue(((ViewGroup) clocks(activity).getChildAt(0).findViewById(R.id.item_clock_view_bj))
                .getChildAt(0) instanceof AnalogClock);

        String mark = server.request("sendUserMark");
        // The body is form-encoded, so fields appear as name=value pairs. The recorded request is
        // the failure message.
        assertTrue(mark, mark.contains("clock_type=add_local") && mark.contains("clock_city_name=tokyo"));
    }

    @Test
    public void aFourthCityIsRefusedAndAChosenOneStillRemoves() {
        choose("tokyo", "paris", "london");
        TimeClockActivity activity = open();
        // Three chosen cities plus the local clock make four entries.
        assertEquals(4, clocks(activity).getChildCount());

        clickCity(activity, R.id.pop_moscow);
        assertEquals(activity.getString(R.string.clock_full), ShadowToast.getTextOfLatestToast());
        assertEquals(4, clocks(activity).getChildCount());

        // Paris is already chosen, so this click removes it even while the list is full.
        clickCity(activity, R.id.pop_paris);
        assertEquals(3, clocks(activity).getChildCount());
    }

    @Test
    public void removingTheLastCityLeavesOneBigClock() {
        choose("rio_de_janeiro");
        TimeClockActivity activity = open();
        assertEquals(2, clocks(activity).getChildCount());

        clickCity(activity, R.id.pop_rio_de_janeiro);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.item0).getVisibility());
        assertEquals(1, bigClock(activity).getChildCount());
        // Adding Rio again and removing it again must leave a single clock in the big layout, not
        // a second one.
        clickCity(activity, R.id.pop_rio_de_janeiro);
        clickCity(activity, R.id.pop_rio_de_janeiro);
        assertEquals(1, bigClock(activity).getChildCount());
    }

    /** The threads that tick the cities' digital times. */
    private static int timeThreads() {
        int count = 0;
        // Counts a thread once if any of its frames is a run method of a nested or anonymous class
        // of TimeClockActivity; those class names start with the class name and "$".
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(TimeClockActivity.class.getName() + "$")
                        && frame.getMethodName().equals("run")) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    @Test
    public void timeThreadsEndWithTheirClocksAndTheScreen() {
        choose("tokyo");
        TimeClockActivity activity = open();
        // Paris is added and then removed. The wait below requires exactly two time threads, so
        // the removed clock's thread must have ended.
        clickCity(activity, R.id.pop_paris);
        clickCity(activity, R.id.pop_paris);
        LocalServer.until(() -> timeThreads() == 2);
        // Removed from the list so tearDown does not destroy this screen again. Destroying it must
        // end the remaining threads.
        screens.remove(0).pause().stop().destroy();
        LocalServer.until(() -> timeThreads() == 0);
    }
}
