/*
 * Drives SettingActivity through clicks, key events and main-looper time: a setting item's
 * pictures, the driver side and Android type choices, and key learning. Clicking a row of the
 * learning grid opens a dialog, and pressing the same key twice maps that physical key to the
 * row's media key code, both in the in-memory GlobalDataManager.keyCodeMap and in the map
 * ConfigManager stores. Each outcome the dialog can reach, a conflict, a mismatch, a timeout or a
 * clear, is reported to the user by a toast, which the tests compare against string resources.
 */
package com.cyvivik.zbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.cyvivik.zbox.config2.ConfigManager;
import com.cyvivik.zbox.config2.GlobalDataManager;
import com.cyvivik.zbox.setting.SettingActivity;
import com.cyvivik.zbox.wget.SettingItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SettingsTest {

    @Test
    public void settingItemTakesItsPicturesFromDrawableReferences() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The attributes are drawable references, as a layout would give them; the item must load
        // each one into its own ImageView.
        SettingItemView item = new SettingItemView(settings, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.itemBg, "@drawable/drive_position_right_unselected")
                .addAttribute(R.attr.itemIcon, "@drawable/drive_position_right_selected").build());
        // getCreatedFromResId tells which resource a drawable was loaded from, so this checks that
        // the right picture went to the right view.
        assertEquals(R.drawable.drive_position_right_unselected,
                shadowOf(((ImageView) item.findViewById(R.id.setting_item_bg)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.drive_position_right_selected,
                shadowOf(((ImageView) item.findViewById(R.id.setting_item_icon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void driverSideIsSavedAndAKeyIsLearnedByPressingItTwice() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rb_driver_position).performClick();
        // Choosing the driver position option shows the picture boxes.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_imgs_box).getVisibility());
        settings.findViewById(R.id.fl_right_box).performClick();
        // The right-hand box stores 1; in the Android type test the left-hand box stores 0.
        assertEquals(1, ConfigManager.getSettingValue("type_driver_pos_setting"));

        settings.findViewById(R.id.rb_keycode_learn).performClick();
        GridView grid = settings.findViewById(R.id.gv_keycode_learn);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // row 6 is MEDIA NEXT
        grid.getAdapter().getView(6, null, grid).performClick();
        // The click opens the learning dialog, which is the latest dialog shown.
        Dialog learning = ShadowDialog.getLatestDialog();
        assertTrue(learning.isShowing());
        // The first press proposes F2, and the second, matching it, confirms it.
        learning.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F2));
        learning.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F2));
        // The map is keyed by the pressed key and gives the media code it stands for.
        assertEquals(Integer.valueOf(KeyEvent.KEYCODE_MEDIA_NEXT), GlobalDataManager.keyCodeMap.get(KeyEvent.KEYCODE_F2));
        // Reading the map back from storage shows the mapping was saved, not only held in memory.
        assertEquals(Integer.valueOf(KeyEvent.KEYCODE_MEDIA_NEXT), ConfigManager.loadKeyCodeMap().get(KeyEvent.KEYCODE_F2));

        // a key already used for another code is refused
        grid.getAdapter().getView(7, null, grid).performClick();
        // One press is enough here: F2 already maps to MEDIA NEXT, and the toast names that code
        // through the conflict format.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F2));
        assertEquals(String.format(settings.getString(R.string.keycode_conflict_tip),
                settings.getString(R.string.KEYCODE_MEDIA_NEXT)), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void learningRefusesAMismatchTimesOutAndClears() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rb_android_type).performClick();
        ViewGroup left = settings.findViewById(R.id.fl_left_box);
        ViewGroup right = settings.findViewById(R.id.fl_right_box);
        // Each box holds a single child view.
        assertEquals(1, left.getChildCount());
        assertEquals(1, right.getChildCount());
        left.performClick();
        assertEquals(0, ConfigManager.getSettingValue("type_android_type_setting"));

        settings.findViewById(R.id.rb_keycode_learn).performClick();
        GridView grid = settings.findViewById(R.id.gv_keycode_learn);
        // row 2 is PLAY: two different keys are refused
        grid.getAdapter().getView(2, null, grid).performClick();
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F3));
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F4));
        // The toast reports the mismatch, and F3 is not learned.
        assertEquals(settings.getString(R.string.keycode_confirm_error), ShadowToast.getTextOfLatestToast());
        assertFalse(GlobalDataManager.keyCodeMap.containsKey(KeyEvent.KEYCODE_F3));

        // row 3 is PAUSE: no key within 7 s
        grid.getAdapter().getView(3, null, grid).performClick();
        Dialog learning = ShadowDialog.getLatestDialog();
        // Seven seconds of main-looper time pass with no key, which closes the dialog and reports
        // a failure named after the row's code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertFalse(learning.isShowing());
        assertEquals(settings.getString(R.string.KEYCODE_MEDIA_PAUSE) + settings.getString(R.string.keycode_learn_failed),
                ShadowToast.getTextOfLatestToast());

        // row 4 is PLAY/PAUSE: learned, then cleared
        grid.getAdapter().getView(4, null, grid).performClick();
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F5));
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F5));
        assertTrue(ConfigManager.loadKeyCodeMap().containsKey(KeyEvent.KEYCODE_F5));
        // A fresh view for row 4 is taken after learning; its clear control removes the mapping.
        View row = grid.getAdapter().getView(4, null, grid);
        row.findViewById(R.id.tv_keycode_clear_setting).performClick();
        assertFalse(GlobalDataManager.keyCodeMap.containsKey(KeyEvent.KEYCODE_F5));
        assertEquals(settings.getString(R.string.KEYCODE_MEDIA_PLAY_PAUSE) + settings.getString(R.string.keycode_clear_success),
                ShadowToast.getTextOfLatestToast());
    }
}
