/*
 * End-to-end link test under ShadowZboxConnection. A ZboxStandIn box is plugged in and must
 * receive the ROM image and an INIT line built from the configured 800 by 480 screen. The status
 * text must then follow a phone link, an unplug, a replug and the service shutting down.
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
import com.cyvivik.zbox.uptservice.UPTDataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = ShadowZboxConnection.class)
public class BoxLinkTest {

    @Test
    public void boxLinksSendsRomAndInitThenPhoneRuns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // These sizes appear as WIDTH:800#HEIGHT:480 in the expected INIT line below.
        ConfigManager.setScreenW(800);
        ConfigManager.setScreenH(480);
        ZboxStandIn box = new ZboxStandIn(ZboxStandIn.PRODUCT_2048, "4.3.1", "examplechannel");
        ServiceController<UPTDataService> service = Host.registerDataService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView state = main.findViewById(R.id.tv_connect_state);
        Host.plugUntilInit(box);
        // The ROM the box received must equal the rom_img raw resource byte for byte.
        InputStream rom = app.getResources().openRawResource(R.raw.rom_img);
        byte[] expected = new byte[rom.available()];
        rom.read(expected);
        assertArrayEquals(expected, box.romBytes.toByteArray());
        assertEquals("INIT#WIDTH:800#HEIGHT:480#RATE:60#FORMAT:H264#DISPLAY:LEFT#NIGHTMODE:OFF"
                + "#ANDROIDTYPE:ANDROIDAUTO#IPHONETYPE:CARPLAY#UPDATEMODE:OFF#", box.receivedStarting("INIT#").get(0));
        // waitFor keeps the main looper running, so status updates posted from link threads reach
        // the TextView while the test waits up to 10 s.
        assertTrue(Host.waitFor(() -> main.getString(R.string.phone_not_link).contentEquals(state.getText()), 10));

        box.plugPhone("IPHONE");
        assertTrue(Host.waitFor(() -> main.getString(R.string.iphone_linked).contentEquals(state.getText()), 10));

        box.unplug(app);
        assertTrue(Host.waitFor(() -> main.getString(R.string.device_not_link).contentEquals(state.getText()), 10));

        // plugged in again a moment later, the box starts afresh: ROM, INIT, then waiting for a phone
        Host.waitFor(() -> false, 1);
        box.plug(app, true, true);
        // (when the box answers before the app's dispatcher runs, the app's 10 s state check links it again)
        assertTrue(Host.waitFor(() -> box.receivedStarting("INIT#").size() == 2, 30));
        assertTrue(Host.waitFor(() -> main.getString(R.string.phone_not_link).contentEquals(state.getText()), 10));

        // the service ends with the box still plugged in: its link threads end with it
        service.destroy();
        // threadCount matches thread class simple names, so all three link thread types must be
        // gone within 5 s of destroy.
        assertTrue(Host.waitFor(() -> Host.threadCount("ReadDataThread") == 0 && Host.threadCount("UsbMsgSenderThread") == 0
                && Host.threadCount("UptBodyDispatcher") == 0, 5));
    }
}
