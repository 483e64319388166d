/*
 * Firmware update test with an older box on version 4.1.0, whose INIT ends with UPDATEMODE:ON. The
 * box reports update states and asks for firmware chunks. The test checks that
 * ZboxUpdatingActivity opens and changes its text, that the whole firmware_bin arrives even though
 * one try fails, and that an OTA failure makes the app restart and initialise the box again.
 */
package com.cyvivik.zbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cyvivik.zbox.box.ShadowZboxConnection;
import com.cyvivik.zbox.box.ZboxStandIn;
import com.cyvivik.zbox.config2.ConfigManager;
import com.cyvivik.zbox.main.view.MainActivity;
import com.cyvivik.zbox.view.ZboxUpdatingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = ShadowZboxConnection.class)
public class BoxUpdateTest {

    /**
     * getNextStartedActivity removes the intent it returns, so each call yields the next screen
     * started. The one-slot array lets the lambda pass the intent out, and null comes back if
     * nothing starts within 5 s.
     */
    private static Intent nextScreen(Application app) {
        Intent[] next = new Intent[1];
        Host.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 5);
        return next[0];
    }

    @Test
    public void oldBoxGetsTheFirmwareWhileTheUpdatingScreenShows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConfigManager.setScreenW(800);
        ConfigManager.setScreenH(480);
        Host.registerDataService();
        Robolectric.buildActivity(MainActivity.class).setup();
        ZboxStandIn box = new ZboxStandIn(ZboxStandIn.PRODUCT_2048, "4.1.0", "examplechannel");
        Host.plugUntilInit(box);
        assertTrue(box.receivedStarting("INIT#").get(0).endsWith("#UPDATEMODE:ON#"));
        // Drops the screens started during setup and linking, so the next nextScreen returns the
        // one the update state caused.
        shadowOf(app).clearNextStartedActivities();

        box.state("UDISK UPDATING");
        Intent updating = nextScreen(app);
        assertEquals(ZboxUpdatingActivity.class.getName(), updating.getComponent().getClassName());
        ActivityController<ZboxUpdatingActivity> screen = Robolectric.buildActivity(ZboxUpdatingActivity.class, updating).setup();
        TextView notice = screen.get().findViewById(R.id.tv_notice);
        assertEquals(app.getString(R.string.zbox_upgrading), notice.getText().toString());
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.pb_loading).getVisibility());

        // the box pulls the firmware in the chunks it asks for; a failed try goes on where it stopped
        box.updateRequest(4096);
        assertTrue(Host.waitFor(() -> box.receivedStarting("UPDATE#LEN:").size() == 1, 10));
        box.state("UDISK UPDATE FAIL");
        box.state("UDISK UPDATING");
        // Going back to UDISK UPDATING after the failure starts the updating screen again.
        assertEquals(ZboxUpdatingActivity.class.getName(), nextScreen(app).getComponent().getClassName());
        // The toast text starts with a space, and the match must keep it.
        assertTrue(Host.waitFor(() -> ShadowToast.showedToast(" update fail!"), 5));
        for (int i = 0; i < 2; i++) {
            box.updateRequest(4096);
        }
        InputStream firmware = app.getResources().openRawResource(R.raw.firmware_bin);
        byte[] expected = new byte[firmware.available()];
        firmware.read(expected);
        assertTrue(Host.waitFor(() -> box.receivedStarting("UPDATE#LEN:").size() == 3, 10));
        // The three chunks, one before the failure and two after it, must add up to the whole
        // firmware resource with nothing repeated or skipped.
        assertArrayEquals(expected, box.updateBytes.toByteArray());

        box.state("UDISK UPDATE DONE");
        // newIntent delivers the done intent to the running activity instead of building a new
        // one, which is why the same notice view is checked.
        screen.newIntent(nextScreen(app));
        assertEquals(app.getString(R.string.zbox_upgrad_suc), notice.getText().toString());
        assertEquals(View.GONE, screen.get().findViewById(R.id.pb_loading).getVisibility());

        // the loader reports a failed OTA: the box is restarted and links again
        box.state("OTA UPDATE FAIL");
        // A second INIT together with exactly one REQUEST ZBOX RESTART line shows the box was
        // restarted and linked again.
        assertTrue(Host.waitFor(() -> box.receivedStarting("INIT#").size() == 2, 20));
        assertEquals(1, box.receivedStarting("REQUEST ZBOX RESTART").size());
        box.state("OTA UPDATE ALL DONE");
        assertEquals("update done", nextScreen(app).getStringExtra("state"));
    }
}
