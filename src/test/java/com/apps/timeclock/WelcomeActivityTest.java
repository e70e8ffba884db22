package com.apps.timeclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void countsDownThenOpensTheClock() {
        WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);
        TextView tip = (TextView) activity.findViewById(R.id.tips);
        assertEquals(activity.getString(R.string.welcome_tip, 3), tip.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(activity.getString(R.string.welcome_tip, 1), tip.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(activity.getString(R.string.welcome_tip, 0), tip.getText().toString());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TimeClockActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
