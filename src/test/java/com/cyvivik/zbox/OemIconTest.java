/*
 * Picks the second icon in settings and checks that the main screen sends that asset's bytes to
 * the box before the INIT message. The box reports a channel other than the app's, so the notice
 * view must show. A forced write failure during a key press must then make the app reconnect, send
 * INIT again and ask for the box state again.
 */
package com.cyvivik.zbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import com.cyvivik.zbox.box.ShadowZboxConnection;
import com.cyvivik.zbox.box.ZboxStandIn;
import com.cyvivik.zbox.config2.ConfigManager;
import com.cyvivik.zbox.main.view.MainActivity;
import com.cyvivik.zbox.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = ShadowZboxConnection.class)
public class OemIconTest {

    @Test
    public void pickedIconGoesToTheBoxBeforeInitAndAWrongChannelIsShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConfigManager.setScreenW(800);
        ConfigManager.setScreenH(480);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rb_carplay_setting).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_cp_icon_box).getVisibility());
        GridView icons = settings.findViewById(R.id.gv_carplay_icon);
        // Position 1 is the second icon. The click saves its asset path and gives it the selected
        // background, while position 0 keeps the gray one.
        icons.performItemClick(icons.getAdapter().getView(1, null, icons), 1, 0);
        assertEquals("cpicon/icon_green.png", ConfigManager.getOemIconPath());
        assertEquals(R.drawable.shape_r_10_yellow_fe6100,
                shadowOf(icons.getAdapter().getView(1, null, icons).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.shape_r_10_gray_4d,
                shadowOf(icons.getAdapter().getView(0, null, icons).getBackground()).getCreatedFromResId());

        Host.registerDataService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ZboxStandIn box = new ZboxStandIn(ZboxStandIn.PRODUCT_2048, "4.3.1", "otherchannel");
        Host.plugUntilInit(box);
        InputStream icon = app.getAssets().open("cpicon/icon_green.png");
        // The asset's bytes, in a buffer sized by available(), are the expected upload.
        byte[] expected = new byte[icon.available()];
        icon.read(expected);
        assertArrayEquals(expected, box.iconBytes.toByteArray());
        // Comparing positions in the received list proves that the icon message went out before
        // the first INIT.
        assertTrue(box.received.indexOf(box.receivedStarting("OEMICON#OEMICON_NAME:").get(0))
                < box.received.indexOf(box.receivedStarting("INIT#").get(0)));

        // the box answers ZBOX INFO with another channel: the main screen says so
        View notice = main.findViewById(R.id.tv_notice);
        assertTrue(Host.waitFor(() -> notice.getVisibility() == View.VISIBLE, 5));

        // a failed write drops the link; the app reconnects and the box is set up again
        box.failNextWrite();
        // The key press makes the app write to the box, and that write is the one set to fail.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        assertTrue(Host.waitFor(() -> box.receivedStarting("INIT#").size() == 2, 20));
        // At least two state requests are needed, one from each connection.
        assertTrue(box.receivedStarting("REQUEST ZBOX STATE").size() >= 2);
    }
}
