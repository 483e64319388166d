/*
 * Checks the update flow against local VendorServers, which serve packages from
 * stubs/server/packages and are started before and stopped after each test. The About screen's
 * check, download and unpack steps are driven by clicks, UpdateManager is also used directly
 * through its listener, and HttpManager is checked against a server that breaks off its answer.
 * UpdateManager is a single shared instance, so the device name, cached files and listener set in
 * one test are still there in the next.
 */
package com.cyvivik.zbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.cyvivik.zbox.config2.GlobalDataManager;
import com.cyvivik.zbox.config2.UpdateManager;
import com.cyvivik.zbox.server.VendorServers;
import com.cyvivik.zbox.view.AboutActivity;
import com.obsalix.commonlib.http.HttpManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
// the JVM's own TLS on both ends of the link to the server stand-ins
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class UpdateCheckTest {
    private VendorServers servers;

    @Before
    public void startServers() throws Exception {
        // A new server set for each test; stopping it in the After method frees its ports even
        // when a test fails.
        servers = new VendorServers(new File("stubs/server/packages")).start();
    }

    @After
    public void stopServers() {
        servers.stop();
    }

    @Test
    public void aboutChecksDownloadsAndUnzipsTheNewerPackage() {
        ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class).setup();
        AboutActivity about = controller.get();
        about.findViewById(R.id.v_checkUpdate).performClick();
        // Before any device name is known, a check only shows the tip toast.
        assertEquals(about.getString(R.string.check_update_tip_info), ShadowToast.getTextOfLatestToast());

        // The device name is taken as the box's firmware version.
        GlobalDataManager.getInstance().setDeviceName("4.3.1");
        // The condition never holds, so this only lets three seconds pass for the background work.
        Host.waitFor(() -> false, 3);
        String ver = ((TextView) about.findViewById(R.id.tv_apk_ver)).getText().toString();
        assertTrue(ver, ver.endsWith("zBox 4.3.1"));
        about.findViewById(R.id.v_checkUpdate).performClick();
        Host.waitFor(() -> false, 3);
        about.findViewById(R.id.v_download).performClick();
        // The update button becomes enabled once the package is downloaded and unpacked; the
        // downloaded zip leaves a .bin of version 4.4.0 in the cache.
        assertTrue(Host.waitFor(() -> about.findViewById(R.id.v_update).isEnabled(), 10));
        File cache = new File(UpdateManager.getInstance().getCacheDir());
        assertTrue(new File(cache, "zbox_fbin_4.4.0.bin").isFile());
        assertEquals("4.4.0", UpdateManager.getInstance().getBinVersion());
        // The download info text keeps its Downloading wording after the download completes.
        assertTrue(((TextView) about.findViewById(R.id.tv_download_info)).getText().toString().startsWith("Downloading"));

        // the box already runs the newest package: nothing to update
        GlobalDataManager.getInstance().setDeviceName("4.4.0");
        // Equal versions give the no-update toast.
        about.findViewById(R.id.v_checkUpdate).performClick();
        assertTrue(Host.waitFor(() -> about.getString(R.string.no_need_to_update).equals(ShadowToast.getTextOfLatestToast()), 10));

        // once the screen is closed, no answer reaches it
        controller.pause().stop().destroy();
        // After the reset, any toast shown since the destroy would be the latest one, so the null
        // proves none appeared.
        ShadowToast.reset();
        UpdateManager.getInstance().checkRemoteVersion(RuntimeEnvironment.getApplication());
        Host.waitFor(() -> false, 3);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadsReportFailureOnlyOnFailureAndChecksClearStaleParts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UpdateManager manager = UpdateManager.getInstance();
        List<String> calls = new CopyOnWriteArrayList<>();
        // Listener calls are recorded by name.
        manager.setListener(ProtocolTest.recorder(UpdateManager.UpdateListener.class, calls, new ArrayList<>()));
        manager.downloadFile("https://act.vendor.example:9190/download/zbox_fbin_4.4.0.zip");
        assertTrue(Host.waitFor(() -> calls.contains("onDownloadSuccess"), 10));
        assertFalse(calls.contains("onDownloadFailed"));
        // This download is expected to fail, and only a failing download may produce
        // onDownloadFailed.
        manager.downloadFile("https://act.vendor.example:9190/download/zbox_fbin_9.9.9.zip");
        assertTrue(Host.waitFor(() -> calls.contains("onDownloadFailed"), 10));

        // the part the failed download left is gone before the next check, not only at exit
        File part = new File(manager.getCachePath("/zbox_fbin_9.9.9.zip-tmp"));
        assertTrue(part.exists());
        manager.checkRemoteVersion(app);
        assertFalse(part.exists());
    }

    @Test
    public void answerWhoseBodyBreaksOffIsAFailure() throws Exception {
        // Port 0 takes any free port, with a backlog of 1 on loopback only; one connection is
        // served.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket socket = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
                    // Lines are read until the blank one that ends the request head.
                    while (!request.readLine().isEmpty()) {
                        // the request's head
                    }
                    // The head promises 100 body bytes but only 7 are sent before the socket
                    // closes, so the body ends early.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"code\"".getBytes(StandardCharsets.US_ASCII));
                } catch (IOException ignored) {
                }
            }).start();
            List<String> calls = new CopyOnWriteArrayList<>();
            HttpManager.request("broken", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                    + server.getLocalPort() + "/", null, new HttpManager.Callback() {
                @Override
                public void onFailure(Request request, Exception e) {
                    calls.add("failure");
                }

                @Override
                public void onSuccess(String string) {
                    calls.add("success");
                }
            });
            assertTrue(Host.waitFor(() -> !calls.isEmpty(), 10));
            // Exactly one outcome is expected, a failure; a truncated body must never reach
            // onSuccess.
            assertEquals(List.of("failure"), calls);
        }
    }

    @Test
    public void versionParsingKeepsOnlyThreePartVersions() {
        UpdateManager manager = UpdateManager.getInstance();
        // The three parts combine as 4*10000 + 3*100 + 2 = 40302; a two-part name or an empty
        // string gives -1.
        assertEquals(40302, manager.parseVersionCode("zbox_fbin_4.3.2.bin"));
        assertEquals(-1, manager.parseVersionCode("zbox_fbin_4.3.bin"));
        assertEquals(-1, manager.parseVersionCode(""));
        // The three-part version is cut out of the surrounding text, dropping the v and the -rc.
        assertEquals("12.1.0", manager.extractVersion("v12.1.0-rc"));
    }
}
