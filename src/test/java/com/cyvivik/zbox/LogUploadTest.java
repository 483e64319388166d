/*
 * Checks the log upload button on the settings screen against VendorServers started from a stub
 * package folder. Uploaded files land under a temp directory named by the cos.local.root property.
 * Before each test the servers start and the property is set, and after each test the servers
 * stop. The test first finds no log, then turns logging on and writes and flushes a line. An
 * upload then fails while tokens are refused and succeeds once they are accepted.
 */
package com.cyvivik.zbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;
import android.widget.TextView;

import com.cyvivik.zbox.server.VendorServers;
import com.cyvivik.zbox.setting.SettingActivity;
import com.obsalix.commonlib.StoragePaths;
import com.obsalix.commonlib.utils.log.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
// the JVM's own TLS on both ends of the link to the server stand-ins
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class LogUploadTest {
    private VendorServers servers;
    private File bucketRoot;

    @Before
    public void startServers() throws Exception {
        servers = new VendorServers(new File("stubs/server/packages")).start();
        bucketRoot = Files.createTempDirectory("cos").toFile();
        // The property is set before any upload so the bucket is this fresh temp directory;
        // bucketRoot is read back later to find the stored file.
        System.setProperty("cos.local.root", bucketRoot.getPath());
    }

    @After
    public void stopServers() {
        servers.stop();
    }

    @Test
    public void logSwitchWritesLogThenUploadStoresItAndRemovesIt() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView upload = settings.findViewById(R.id.tv_upload_log);
        upload.performClick();
        assertEquals(settings.getString(R.string.upload_log_not_found), ShadowToast.getTextOfLatestToast());

        ((Switch) settings.findViewById(R.id.sw_log_enable)).setChecked(true);
        Logger.log("LogUploadTest", "a line for the log file");
        // Flushed so the line is on disk before the file is read.
        Logger.flush();
        File log = new File(StoragePaths.logFilePath);
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("a line for the log file"));

        servers.refuseTokens = true;
        upload.performClick();
        assertTrue(Host.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith(
                settings.getString(R.string.upload_log_fail)), 10));
        // A failed upload leaves the local log in place; only a successful one removes it.
        assertTrue(log.exists());

        servers.refuseTokens = false;
        upload.performClick();
        assertTrue(Host.waitFor(() -> settings.getString(R.string.upload_log_suc).equals(ShadowToast.getTextOfLatestToast()), 10));
        assertEquals(settings.getString(R.string.upload_log_label), upload.getText().toString());
        assertFalse(log.exists());
        // Exactly one folder under apk-log is expected, and its first file must still hold the
        // logged line.
        File[] days = new File(bucketRoot, "apk-log").listFiles();
        assertEquals(1, days.length);
        assertTrue(new String(Files.readAllBytes(days[0].listFiles()[0].toPath())).contains("a line for the log file"));
    }
}
