/*
 * Walks the main screen's menu with a ZboxStandIn box plugged until init. Help, about and settings
 * each start their activity, and each intent is then built and driven by hand. Leaving settings by
 * back returns RESULT_OK, which is fed to the main page with receiveResult. The box must then see
 * one restart request and a second INIT carrying the new choices. A final back moves the task to
 * the background.
 */
package com.cyvivik.zbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cyvivik.zbox.box.ShadowZboxConnection;
import com.cyvivik.zbox.box.ZboxStandIn;
import com.cyvivik.zbox.config2.ConfigManager;
import com.cyvivik.zbox.main.view.MainActivity;
import com.cyvivik.zbox.setting.SettingActivity;
import com.cyvivik.zbox.view.AboutActivity;
import com.cyvivik.zbox.view.HelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = ShadowZboxConnection.class)
public class MainMenuTest {

    @Test
    public void menuOpensItsScreensAndLeavingSettingsRestartsTheBox() {
        ConfigManager.setScreenW(800);
        ConfigManager.setScreenH(480);
        Host.registerDataService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Ver: 1.0.0", ((TextView) main.findViewById(R.id.tv_apk_ver)).getText().toString());
        ZboxStandIn box = new ZboxStandIn(ZboxStandIn.PRODUCT_2048, "4.3.1", "examplechannel");
        Host.plugUntilInit(box);

        main.findViewById(R.id.ll_help_box).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so each menu click is
        // checked right after it.
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        HelpActivity helpScreen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        helpScreen.findViewById(R.id.ll_back).performClick();
        assertTrue(helpScreen.isFinishing());

        main.findViewById(R.id.ll_about_box).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // settings left by back answer RESULT_OK: the box restarts and is set up again
        main.findViewById(R.id.ll_setting_box).performClick();
        Intent setting = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, setting).setup().get();
        // Each option row is selected, then the right or left box sets its value; the second INIT
        // below checks these two choices.
        settings.findViewById(R.id.rb_driver_position).performClick();
        settings.findViewById(R.id.fl_right_box).performClick();
        settings.findViewById(R.id.rb_android_type).performClick();
        settings.findViewById(R.id.fl_left_box).performClick();
        settings.findViewById(R.id.ll_back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // The settings result reaches the main page only through this call, because the two
        // activities are built separately.
        shadowOf(main).receiveResult(setting, shadowOf(settings).getResultCode(), null);
        // Two INIT messages are the first one from plugging plus the one after the restart; index
        // 1 is the new one.
        assertTrue(Host.waitFor(() -> box.receivedStarting("INIT#").size() == 2, 20));
        assertEquals(1, box.receivedStarting("REQUEST ZBOX RESTART").size());
        String init = box.receivedStarting("INIT#").get(1);
        assertTrue(init.contains("#DISPLAY:RIGHT#") && init.contains("#ANDROIDTYPE:CARLIFE#"));

        main.findViewById(R.id.ll_back).performClick();
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }
}
