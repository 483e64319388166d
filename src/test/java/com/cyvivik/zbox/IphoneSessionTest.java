/*
 * Drives the main screen through an iPhone session with a ZboxStandIn box on an 800x480 landscape
 * screen, with ShadowZboxConnection registered as a shadow. The box is plugged until init, then a
 * phone of type IPHONE is plugged, and the test waits for the linked state text before it sends
 * any notice. Each later step sends one box notice and waits for the app's visible reaction: a
 * dialog opening and closing, the right area taking its width, the task moving to the back, and a
 * call reopening the destroyed main page. All steps share one activity controller and the
 * GlobalDataManager singleton, so their order matters.
 */
package com.cyvivik.zbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.cyvivik.zbox.box.ShadowZboxConnection;
import com.cyvivik.zbox.box.ZboxStandIn;
import com.cyvivik.zbox.config2.ConfigManager;
import com.cyvivik.zbox.config2.GlobalDataManager;
import com.cyvivik.zbox.main.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = ShadowZboxConnection.class)
public class IphoneSessionTest {

    @Test
    public void narrowIphoneVideoShowsTheCarPlayAreaAndNoticesAreHandled() {
        Application app = RuntimeEnvironment.getApplication();
        // The screen size is set in ConfigManager before the activity is built, so the app's
        // layout math uses 800x480, which matches the qualifiers.
        ConfigManager.setScreenW(800);
        ConfigManager.setScreenH(480);
        Host.registerDataService();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ZboxStandIn box = new ZboxStandIn(ZboxStandIn.PRODUCT_2048, "4.3.1", "examplechannel");
        Host.plugUntilInit(box);
        // The stream is 600 wide on an 800 wide screen, so 800 - 600 = 200 is the width the right
        // area must take later.
        box.videoSize(600, 480);
        box.plugPhone("IPHONE");
        TextView state = main.findViewById(R.id.tv_connect_state);
        assertTrue(Host.waitFor(() -> main.getString(R.string.iphone_linked).contentEquals(state.getText()), 10));

        // CarLife missing: the common dialog on its page; the phone leaving closes it
        box.notice("ANDROID CARLIFE NOT INSTALL");
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5));
        // The dialog is kept in a local so the later wait checks this same dialog, not whichever
        // dialog is latest by then.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_android_carlife_install).getVisibility());
        box.notice("PHONE DISCONNECTED");
        assertTrue(Host.waitFor(() -> !dialog.isShowing(), 5));

        // a 600x480 stream on an 800x480 screen leaves 200 px: the CarPlay area fills them
        Host.createSurface(main.findViewById(R.id.sv_video_display));
        View right = main.findViewById(R.id.fl_right_area);
        assertTrue(Host.waitFor(() -> right.getVisibility() == View.VISIBLE, 10));
        assertEquals(200, right.getLayoutParams().width);
        assertEquals("Apple CarPlay", ((TextView) main.findViewById(R.id.tv_r_area_label1)).getText().toString());

        box.notice("TO BACKGROUND");
        assertTrue(Host.waitFor(() -> shadowOf(main).isTaskMovedToBack(), 5));

        // a call with the main page gone opens it again
        controller.pause().stop().destroy();
        // Cleared so that the started-activity queue holds only what the call notice starts after
        // the page is destroyed.
        shadowOf(app).clearNextStartedActivities();
        box.notice("PHONE CALL ON");
        assertTrue(Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null
                && GlobalDataManager.getInstance().isInPhoneCall(), 5));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        box.notice("PHONE CALL OFF");
        assertTrue(Host.waitFor(() -> !GlobalDataManager.getInstance().isInPhoneCall(), 5));
    }
}
