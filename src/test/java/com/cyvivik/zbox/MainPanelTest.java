/*
 * Exercises the AEC debug panel on the main screen after AEC debugging is turned on in settings.
 * The panel's seek bar starts at 25. The add and minus buttons step it by one, save stores the
 * delay in ConfigManager and hides the panel, and cancel restores the saved delay in
 * GlobalDataManager. The test also checks the AEC enable box and the audio focus request and
 * abandon buttons. Last comes the hidden test box, shown by ten taps and hidden by a long press,
 * whose text is refreshed on the main looper while it is shown.
 */
package com.cyvivik.zbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvivik.zbox.config2.ConfigManager;
import com.cyvivik.zbox.config2.GlobalDataManager;
import com.cyvivik.zbox.main.view.MainActivity;
import com.cyvivik.zbox.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MainPanelTest {

    /**
     * Clicks the same view the given number of times; zero times clicks nothing.
     */
    private static void click(MainActivity main, int id, int times) {
        for (int i = 0; i < times; i++) {
            main.findViewById(id).performClick();
        }
    }

    @Test
    public void aecPanelFollowsTheSettingAndSavesOrRestoresTheDelay() {
        Application app = RuntimeEnvironment.getApplication();
        Host.registerDataService();
        // AEC debugging switched on in the settings (the left choice)
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rb_aec_debug).performClick();
        settings.findViewById(R.id.fl_left_box).performClick();

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View panel = main.findViewById(R.id.ll_ace_cfg);
        SeekBar seekBar = main.findViewById(R.id.seekBar);
        TextView value = main.findViewById(R.id.tv_seekbar_value);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(25, seekBar.getProgress());

        click(main, R.id.v_add, 1);
        click(main, R.id.v_minus, 3);
        // Worked number: 25 + 1 - 3 = 23, and the value already reaches GlobalDataManager before
        // any save.
        assertEquals("23", value.getText().toString());
        assertEquals(23, GlobalDataManager.getInstance().getAecDelay());
        click(main, R.id.v_save, 1);
        assertEquals(23, ConfigManager.getAecDelay());
        assertEquals(View.INVISIBLE, panel.getVisibility());
        // Pausing and resuming does not bring the panel back once it is saved.
        controller.pause().resume();
        assertEquals(View.INVISIBLE, panel.getVisibility());

        // steps stop at the bounds
        seekBar.setProgress(0);
        click(main, R.id.v_minus, 1);
        assertEquals(0, seekBar.getProgress());
        seekBar.setProgress(seekBar.getMax());
        click(main, R.id.v_add, 1);
        assertEquals(seekBar.getMax(), seekBar.getProgress());

        // cancel puts the saved delay back
        click(main, R.id.v_cancel, 1);
        assertEquals(23, GlobalDataManager.getInstance().getAecDelay());

        main.findViewById(R.id.cb_aceEnable).performClick();
        assertFalse(GlobalDataManager.getInstance().isAecEnabled());

        // The audio service's shadow records the last focus request and the last abandoned
        // listener for the two buttons below.
        ShadowAudioManager audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        click(main, R.id.request_focus, 1);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, audio.getLastAudioFocusRequest().durationHint);
        click(main, R.id.abandomFocus, 1);
        assertNotNull(audio.getLastAbandonedAudioFocusListener());

        // ten taps on the value show the test box, a long press hides it
        View testBox = main.findViewById(R.id.box_test2);
        // Nine taps leave the box hidden and the tenth shows it, so the count is exactly ten.
        click(main, R.id.tv_seekbar_value, 9);
        assertEquals(View.GONE, testBox.getVisibility());
        click(main, R.id.tv_seekbar_value, 1);
        assertEquals(View.VISIBLE, testBox.getVisibility());
        TextView runInfo = (TextView) testBox;
        ShadowLooper looper = shadowOf(main.getMainLooper());
        // Idling runs the posted refresh, so the box gets its text.
        looper.idle();
        assertTrue(runInfo.getText().toString().startsWith("TEST INFO"));
        // The text is cleared and the looper runs for a second; getting the text back shows that
        // the refresh repeats while the box is shown.
        runInfo.setText("");
        looper.idleFor(Duration.ofSeconds(1));
        assertTrue(runInfo.getText().toString().startsWith("TEST INFO"));
        value.performLongClick();
        assertEquals(View.GONE, testBox.getVisibility());
        runInfo.setText("");
        // After the long press, three seconds pass with no new text, so the refresh has stopped.
        looper.idleFor(Duration.ofSeconds(3));
        assertEquals("", runInfo.getText().toString());
    }
}
