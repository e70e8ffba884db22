package com.frame.load;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.apps.timeclock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingViewTest {

    @Test
    public void eachStateShowsItsConfigAndReloadCallsTheListener() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        LoadingView loading = new LoadingView(activity)
                .setStateLoadingConfig(R.drawable.clock_selected, "Loading")
                .setStateDataEmptyConfig(R.drawable.clock_unselected, "Nothing here")
                .setStateNetErrorConfig(R.drawable.buttom_bg, "No network")
                .setStateRequestErrorConfig(R.drawable.big_second, "Server error");
        View display = new View(activity);
        loading.setDisplayView(display);
        int[] reloads = new int[1];
        loading.setOnReloadListener(() -> reloads[0]++);
        TextView message = (TextView) loading.findViewById(R.id.loading_tv_load);
        ImageView image = (ImageView) loading.findViewById(R.id.loading_img_load);
        View reload = loading.findViewById(R.id.loading_btn_load);

        loading.setState(LoadingView.STATE_LOADING);
        assertEquals("Loading", message.getText().toString());
        assertEquals(R.drawable.clock_selected, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, reload.getVisibility());
        assertEquals(View.INVISIBLE, display.getVisibility());

        String[] texts = {"Nothing here", "No network", "Server error"};
        int[] states = {LoadingView.STATE_EMPTY, LoadingView.STATE_NO_NET, LoadingView.STATE_ERROR};
        for (int i = 0; i < states.length; i++) {
            loading.setState(states[i]);
            assertEquals(texts[i], message.getText().toString());
            assertEquals(View.VISIBLE, reload.getVisibility());
            reload.performClick();
            assertEquals(i + 1, reloads[0]);
        }

        loading.setState(LoadingView.STATE_LOADING_OK);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.VISIBLE, display.getVisibility());
    }

    @Test
    public void setStateWithoutADisplayViewThrows() {
        LoadingView loading = new LoadingView(Robolectric.setupActivity(Activity.class));
        try {
            loading.setState(LoadingView.STATE_LOADING);
            fail();
        } catch (NullPointerException expected) {
        }
    }
}
