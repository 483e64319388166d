/*
 * Links a PRODUCT_512 box that is plugged in without permission. After the 3 s request the test
 * grants permission, then expects the phone-not-linked status, a ROM transfer of 10000 bytes and
 * the usual INIT ending. Plugging in an ANDROID phone must then show the Android-linked status.
 */
package com.cyvivik.zbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.cyvivik.zbox.box.ShadowZboxConnection;
import com.cyvivik.zbox.box.ZboxStandIn;
import com.cyvivik.zbox.config2.ConfigManager;
import com.cyvivik.zbox.main.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = ShadowZboxConnection.class)
public class BoxSmallBlockTest {

    @Test
    public void smallBlockBoxLinksAfterPermission() {
        Application app = RuntimeEnvironment.getApplication();
        ConfigManager.setScreenW(800);
        ConfigManager.setScreenH(480);
        Host.registerDataService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView state = main.findViewById(R.id.tv_connect_state);
        ZboxStandIn box = new ZboxStandIn(ZboxStandIn.PRODUCT_512, "4.3.1", "examplechannel");
        // The second argument is false here, where plugUntilInit passes true, so the app has to
        // ask for permission before it can link.
        box.plug(app, false, true);
        Host.waitFor(() -> false, 4); // the permission request waits 3 s
        box.grantPermission(app);
        assertTrue(Host.waitFor(() -> main.getString(R.string.phone_not_link).contentEquals(state.getText()), 20));
        // Only the size of the ROM transfer is checked here, not its bytes as in BoxLinkTest.
        assertEquals(10000, box.romBytes.size());
        assertTrue(box.receivedStarting("INIT#").get(0).endsWith("#IPHONETYPE:CARPLAY#UPDATEMODE:OFF#"));

        box.plugPhone("ANDROID");
        assertTrue(Host.waitFor(() -> main.getString(R.string.android_linked).contentEquals(state.getText()), 10));
    }
}
