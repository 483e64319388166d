package com.cyvivik.zbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.cyvivik.zbox.config2.GlobalDataManager;
import com.cyvivik.zbox.config2.UpdateManager;
import com.cyvivik.zbox.server.VendorServers;
import com.cyvivik.zbox.view.AboutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class UpdateCheckTest {
    private VendorServers servers;

    @Before
    public void startServers() throws Exception {
        servers = new VendorServers(new File("stubs/server/packages")).start();
    }

    @After
    public void stopServers() {
        servers.stop();
    }

    @Test
    public void aboutChecksDownloadsAndUnzipsTheNewerPackage() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.v_checkUpdate).performClick();
        assertEquals(about.getString(R.string.check_update_tip_info), ShadowToast.getTextOfLatestToast());

        GlobalDataManager.getInstance().setDeviceName("4.3.1");
        Host.waitFor(() -> false, 3);
        String ver = ((TextView) about.findViewById(R.id.tv_apk_ver)).getText().toString();
        assertTrue(ver, ver.endsWith("zBox 4.3.1"));
        about.findViewById(R.id.v_checkUpdate).performClick();
        Host.waitFor(() -> false, 3);
        about.findViewById(R.id.v_download).performClick();
        assertTrue(Host.waitFor(() -> about.findViewById(R.id.v_update).isEnabled(), 10));
        File cache = new File(UpdateManager.getInstance().getCacheDir());
        assertTrue(new File(cache, "zbox_fbin_4.4.0.bin").isFile());
        assertEquals("4.4.0", UpdateManager.getInstance().getBinVersion());
        assertTrue(((TextView) about.findViewById(R.id.tv_download_info)).getText().toString().startsWith("Downloading"));

        // the box already runs the newest package: nothing to update
        GlobalDataManager.getInstance().setDeviceName("4.4.0");
        about.findViewById(R.id.v_checkUpdate).performClick();
        assertTrue(Host.waitFor(() -> about.getString(R.string.no_need_to_update).equals(ShadowToast.getTextOfLatestToast()), 10));
    }

    @Test
    public void versionParsingKeepsOnlyThreePartVersions() {
        UpdateManager manager = UpdateManager.getInstance();
        assertEquals(40302, manager.parseVersionCode("zbox_fbin_4.3.2.bin"));
        assertEquals(-1, manager.parseVersionCode("zbox_fbin_4.3.bin"));
        assertEquals(-1, manager.parseVersionCode(""));
        assertEquals("12.1.0", manager.extractVersion("v12.1.0-rc"));
    }
}
