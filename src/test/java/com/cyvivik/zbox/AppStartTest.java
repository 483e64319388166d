/*
 * Robolectric test of app start. With storage cleared, the first SplashActivity hands over to
 * GuideActivity and records a screen width. A second splash goes straight to MainActivity, which
 * opens in the not-linked state with its root view visible.
 */
package com.cyvivik.zbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyvivik.zbox.config2.ConfigManager;
import com.cyvivik.zbox.main.view.MainActivity;
import com.cyvivik.zbox.main.view.SplashActivity;
import com.cyvivik.zbox.view.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class AppStartTest {

    @Test
    public void splashOpensGuideOnFirstRunThenMainScreen() {
        // The app binds to UPTDataService, and registering it first gives that bindService a
        // binder to receive.
        Host.registerDataService();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Moves the main looper's clock forward 3 s, so messages the splash posted with delays up
        // to that run without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        // The qualifiers give an 800 by 480 dp screen at mdpi, where 1 dp is 1 px, so the splash
        // has a real width to record.
        assertTrue(ConfigManager.getScreenW() > 0);

        // A second launch in the same test checks that the guide appears only the first time.
        ActivityController<SplashActivity> again = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        next = shadowOf(again.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Building MainActivity from the intent the splash started keeps any extras the splash put
        // in it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TextView state = main.findViewById(R.id.tv_connect_state);
        assertEquals(main.getString(R.string.device_not_link), state.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_root_view).getVisibility());
    }
}
