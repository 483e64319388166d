/*
 * Checks single app rules under Robolectric: title scaling against an 800x480 design, first-start
 * setting defaults, stream MD5, GL ES 2 detection, a video frame asked for before binding, and the
 * stored log switch. The tests write shared static configuration through ConfigManager, and only
 * the default Locale and the log switch are put back afterwards.
 */
package com.cyvivik.zbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cyvivik.zbox.config2.ConfigManager;
import com.cyvivik.zbox.logic.LogicManager;
import com.cyvivik.zbox.view.HelpActivity;
import com.obsalix.commonlib.StoragePaths;
import com.obsalix.commonlib.utils.ContextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.SequenceInputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RulesTest {

    /** how much a screen of the given size scales the help page's title against its layout */
    private static float titleScale(int w, int h) {
        // The size is stored before the activity is built so its setup sees it; the result divides
        // the live title's text size by that of the same layout inflated with no scaling.
        ConfigManager.setScreenW(w);
        ConfigManager.setScreenH(h);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        View plain = LayoutInflater.from(help).inflate(R.layout.activity_help, null);
        return ((TextView) help.findViewById(R.id.tv_title)).getTextSize()
                / ((TextView) plain.findViewById(R.id.tv_title)).getTextSize();
    }

    @Test
    public void screensScaleByTheSideThatLimitsThe800x480Design() {
        // 1024x600 gives 1024/800 = 1.28 and 600/480 = 1.25, and the smaller factor wins;
        // 1280x1024 gives 1.6 against 2.13, so 1.6.
        assertEquals(1.25f, titleScale(1024, 600), 0.01f);
        assertEquals(1.6f, titleScale(1280, 1024), 0.01f);
        // not measured yet: the design size itself
        assertEquals(1.0f, titleScale(0, 0), 0.01f);
    }

    @Test
    public void firstStartDefaultsTakeTheAndroidTypeFromTheLanguage() {
        // Before any defaults are applied, both settings read 1.
        assertEquals(1, ConfigManager.getSettingValue("type_auto_launch_setting"));
        assertEquals(1, ConfigManager.getSettingValue("type_android_type_setting"));
        Locale locale = Locale.getDefault();
        // The locale is swapped only around the call and restored in finally, so other tests keep
        // the JVM's default.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        try {
            ConfigManager.applyDefaultSettings();
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals(0, ConfigManager.getSettingValue("type_android_type_setting"));
    }

    @Test
    public void streamMd5CoversEveryByteTheStreamHolds() throws Exception {
        // Both arrays are zero except the last byte of the large one, so a digest that stops
        // before the second part or before its tail differs from the expected one.
        byte[] a = new byte[300];
        byte[] b = new byte[200 * 1024];
        b[b.length - 1] = 7;
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(a);
        md5.update(b);
        // a stream that reports, and reads, one part at a time
        assertEquals(String.format("%032x", new BigInteger(1, md5.digest())), ContextUtils.getStreamMd5(
                new SequenceInputStream(new ByteArrayInputStream(a), new ByteArrayInputStream(b))));
        // An empty stream gives an empty string, not the digest of no bytes.
        assertEquals("", ContextUtils.getStreamMd5(new ByteArrayInputStream(new byte[0])));
    }

    @Test
    public void glEs2IsSupportedFromVersion2On() {
        ConfigurationInfo info = new ConfigurationInfo();
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(info);
        // The high 16 bits hold the major version, so 0x10001 is 1.1 and 0x20000 is 2.0; the info
        // object is changed after being handed to the shadow, so the value is read at each call.
        info.reqGlEsVersion = 0x10001;
        assertFalse(com.cyvivik.zbox.settings.ContextUtils.supportsGlEs2());
        info.reqGlEsVersion = 0x20000;
        assertTrue(com.cyvivik.zbox.settings.ContextUtils.supportsGlEs2());
    }

    @Test
    public void videoFrameAskedBeforeTheServiceIsBoundIsNone() {
        assertEquals(null, LogicManager.getInstance(RuntimeEnvironment.getApplication()).getVideoFrame());
    }

    @Test
    public void logSwitchIsKeptInTheConfigFile() throws Exception {
        ConfigManager.setLogToSd(true);
        // The file is read directly, so this proves the switch was written out and not only held
        // in memory; fastjson returns the boolean as the string true.
        String json = new String(Files.readAllBytes(Paths.get(StoragePaths.configFilePath)), "UTF-8");
        assertEquals("true", JSON.parseObject(json).getString("ifLog2SD"));
        assertTrue(ConfigManager.isLogToSd());
        // Switched back off so later tests start with logging disabled.
        ConfigManager.setLogToSd(false);
    }
}
