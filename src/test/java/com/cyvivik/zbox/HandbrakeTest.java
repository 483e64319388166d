/*
 * Checks the handbrake tip. A report event without a type shows no dialog. A handbrake event while
 * the DrivingVideoEN system setting is 0 shows a tip whose confirm button closes it and opens the
 * driving settings screen. The same event with the setting at 1 closes a tip that is already
 * showing.
 */
package com.cyvivik.zbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;

import com.cyvivik.zbox.main.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class HandbrakeTest {

    @Test
    public void handbrakeWithDrivingVideoOffPopsTheTipThatOpensDrivingSettings() {
        Application app = RuntimeEnvironment.getApplication();
        Host.registerDataService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // an event without a type is none of the app's
        app.sendBroadcast(new Intent("com.microntek.report.event"));
        // Broadcasts are delivered through the main looper, so the 1 s waitFor lets the receiver
        // run before the dialog is checked.
        Host.waitFor(() -> false, 1);
        // Passes whether no dialog was ever created or the latest one is not showing.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        Intent handbrake = new Intent("com.microntek.report.event").putExtra("type", "handbrake");
        // Settings.System is kept in memory by Robolectric here, and the app's answer to the next
        // handbrake event depends on this value.
        Settings.System.putInt(app.getContentResolver(), "DrivingVideoEN", 0);
        app.sendBroadcast(handbrake);
        Host.waitFor(() -> false, 1);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        tip.findViewById(R.id.tv_confirm).performClick();
        assertFalse(tip.isShowing());
        assertEquals("com.android.settings.hct.DrvingCarDashboardFragment",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        app.sendBroadcast(handbrake);
        Host.waitFor(() -> false, 1);
        // With the setting still 0, a repeat event brings the tip back, so dismissing it once does
        // not silence it.
        assertTrue(tip.isShowing());
        Settings.System.putInt(app.getContentResolver(), "DrivingVideoEN", 1);
        app.sendBroadcast(handbrake);
        Host.waitFor(() -> false, 1);
        assertFalse(tip.isShowing());
    }
}
