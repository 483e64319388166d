/*
 * Checks GuideActivity's three-page ViewPager. Pages advance every 3 s of looper time and a held
 * touch pauses them. Tapping the last page opens MainActivity, and a guide left alone opens
 * MainActivity by itself after its last page.
 */
package com.cyvivik.zbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.cyvivik.zbox.main.view.MainActivity;
import com.cyvivik.zbox.view.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GuideTest {

    /**
     * idleFor moves the main looper's clock forward, so delayed page changes run at once without
     * real waiting.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state; a DOWN and
        // a later UP at (100, 100) act as press and release.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, 100, 0));
    }

    @Test
    public void guideAdvancesEveryThreeSecondsHoldsOnTouchAndOpensMain() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.vp);
        assertEquals(3, pager.getAdapter().getCount());
        // a held touch stops the pages; they go on 3 s after release
        touch(pager, MotionEvent.ACTION_DOWN);
        // Six seconds, two page periods, pass while the touch is held, and the page stays at 0.
        idle(6);
        assertEquals(0, pager.getCurrentItem());
        touch(pager, MotionEvent.ACTION_UP);
        idle(3);
        assertEquals(1, pager.getCurrentItem());
        idle(3);
        assertEquals(2, pager.getCurrentItem());

        // a tap on the last page opens the main screen
        View last = null;
        // Child order need not follow page order, so the last page is found as the child with a
        // click listener, and the last such child wins.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                last = pager.getChildAt(i);
            }
        }
        last.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());

        // left alone, the guide opens the main screen after its last page
        GuideActivity again = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // 6 s reach the last page, which then shows for 3 s more before the guide finishes: 9 s in
        // all.
        idle(6);
        assertFalse(again.isFinishing());
        idle(3);
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
