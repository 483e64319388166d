/*
 * Runs the main screen's mic check against ShadowAudioRecord sources built by mic. A silent source
 * must lead to the empty-mic toast, a REQ_MIC_USAGE broadcast and a mic flag that stays inactive.
 * A live source that fills reads at twice the expected rate must set the flag and show no toast.
 */
package com.cyvivik.zbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.cyvivik.zbox.config2.GlobalDataManager;
import com.cyvivik.zbox.main.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MicCheckTest {

    /** a mic that delivers its bytes in real time, silent or not */
    private static ShadowAudioRecord.AudioRecordSource mic(boolean live, int bytesPerSecond) {
        return new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    // Silent reads give zeros, while live ones give the pattern i * 7 cast to a
                    // byte, so the data is not all zero.
                    data[offset + i] = live ? (byte) (i * 7) : 0;
                }
                try {
                    // The sleep paces reads to bytesPerSecond: 640 bytes take 20 ms at 32000 and
                    // only 10 ms at 64000.
                    Thread.sleep(size * 1000L / bytesPerSecond);
                } catch (InterruptedException e) {
                    // The interrupt flag is set again so the reading thread can still see it.
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        };
    }

    @Test
    public void micCheckWarnsOfASilentMicAndMarksOneGivingDoubleData() {
        Application app = RuntimeEnvironment.getApplication();
        Host.registerDataService();
        // a 16 kHz 16-bit mono mic that gives only zeros
        ShadowAudioRecord.setSource(mic(false, 32000));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(Host.waitFor(() -> app.getString(R.string.mic_empty_msg).equals(ShadowToast.getTextOfLatestToast()), 6));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.cyvivik.zbox".equals(i.getAction())
                && "REQ_MIC_USAGE".equals(i.getStringExtra("command"))));
        assertFalse(GlobalDataManager.getInstance().isMicActive());

        // a live mic that delivers twice the data asked for is marked, once the first check has
        // let go of the recorder
        Host.waitFor(() -> false, 1);
        // Toasts are reset so the count at the end sees only the second check.
        ShadowToast.reset();
        ShadowAudioRecord.setSource(mic(true, 64000));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(Host.waitFor(() -> GlobalDataManager.getInstance().isMicActive(), 6));
        Host.waitFor(() -> false, 1);
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
