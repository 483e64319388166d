/*
 * Checks where a USB attach leads: UsbAtachActivity must finish at once and then open the splash,
 * open the main screen, or open nothing and only start the data service, depending on the auto
 * launch setting and on whether a screen size is stored. attach builds the activity and returns
 * the class name of the activity it started, or null if it started none.
 */
package com.cyvivik.zbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cyvivik.zbox.config2.ConfigManager;
import com.cyvivik.zbox.main.view.MainActivity;
import com.cyvivik.zbox.main.view.SplashActivity;
import com.cyvivik.zbox.main.view.UsbAtachActivity;
import com.cyvivik.zbox.uptservice.UPTDataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class UsbAttachTest {

    private static String attach(Application app) {
        UsbAtachActivity activity = Robolectric.buildActivity(UsbAtachActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void attachOpensSplashOrMainOrOnlyStartsTheService() {
        Application app = RuntimeEnvironment.getApplication();
        Host.registerDataService();
        // auto launch on, screen never measured: the splash measures it
        ConfigManager.setSettingValue("type_auto_launch_setting", 0);
        assertEquals(SplashActivity.class.getName(), attach(app));

        // With a screen size stored, the main screen opens directly.
        ConfigManager.setScreenW(800);
        ConfigManager.setScreenH(480);
        assertEquals(MainActivity.class.getName(), attach(app));

        // auto launch off: no screen, the data service starts
        ConfigManager.setSettingValue("type_auto_launch_setting", 1);
        assertFalse(UPTDataService.isRunning);
        assertNull(attach(app));
        // The service starts without a screen, and not at once, so the test waits for its flag.
        assertTrue(Host.waitFor(() -> UPTDataService.isRunning, 5));
    }
}
