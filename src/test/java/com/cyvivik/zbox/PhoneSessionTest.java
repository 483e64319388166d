/*
 * Runs an Android phone session on the main screen and checks what reaches the box. Touches are
 * scaled to the stream size, hard keys follow a learned remap, mic bytes answer the box's mic
 * requests, and an audio alt frame is requested. Before the box is plugged, a VideoDecoder started
 * with no video must end by itself. Later a not-installed notice opens the common dialog on the
 * right section, and pausing the page sends VIDEO HIDE.
 */
package com.cyvivik.zbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.cyvivik.zbox.audio.VideoDecoder;
import com.cyvivik.zbox.box.ShadowZboxConnection;
import com.cyvivik.zbox.box.ZboxStandIn;
import com.cyvivik.zbox.config2.ConfigManager;
import com.cyvivik.zbox.config2.GlobalDataManager;
import com.cyvivik.zbox.logic.LogicManager;
import com.cyvivik.zbox.main.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = ShadowZboxConnection.class)
public class PhoneSessionTest {

    @Test
    public void touchesKeysMicAndNoticesReachTheBox() {
        ConfigManager.setScreenW(800);
        ConfigManager.setScreenH(480);
        // The learned mapping lives in a static map, so it is set directly; F1 presses must then
        // be sent as MEDIA NEXT.
        GlobalDataManager.keyCodeMap.put(KeyEvent.KEYCODE_F1, KeyEvent.KEYCODE_MEDIA_NEXT);
        Host.registerDataService();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TextView state = main.findViewById(R.id.tv_connect_state);
        // a decoder started before any video finds no frame and ends, ready to start again
        SurfaceView video = main.findViewById(R.id.sv_video_display);
        VideoDecoder early = new VideoDecoder();
        early.setSource(LogicManager.getInstance(main));
        early.setSurfaceView(video);
        // Waits until LogicManager has a remote, so the decoder starts against a live source that
        // simply has no frames yet.
        assertTrue(Host.waitFor(() -> LogicManager.getInstance(main).getRemote() != null, 5));
        early.start();
        // isDecoding turning false means the decoder ended rather than waiting for frames.
        assertTrue(Host.waitFor(() -> !early.isDecoding(), 5));
        ZboxStandIn box = new ZboxStandIn(ZboxStandIn.PRODUCT_2048, "4.3.1", "examplechannel");
        Host.plugUntilInit(box);
        box.plugPhone("ANDROID");
        assertTrue(Host.waitFor(() -> main.getString(R.string.android_linked).contentEquals(state.getText()), 10));

        // video: the decoder starts on the surface and takes the stream's size for touches
        Host.createSurface(video);
        // The stream width of 800 is stored once video starts, and touches are scaled against it.
        assertTrue(Host.waitFor(() -> GlobalDataManager.getInstance().getVideoWidth() == 800, 10));
        long now = SystemClock.uptimeMillis();
        video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 240, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 420, 240, 0));
        // the learned key F1 goes out as MEDIA NEXT
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F1));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
        for (int i = 0; i < 10; i++) {
            // Ten requests of 640 bytes each. The wait needs at least 1600 bytes, two and a half
            // requests' worth, so not every request has to be answered in time.
            box.micRequest(640);
        }
        assertTrue(Host.waitFor(() -> box.micBytes.size() >= 1600 && box.receivedStarting("HARD KEY").size() == 2, 10));
        List<String> touches = box.receivedStarting("TOUCH");
        // The expected coordinates scale view pixels to the 800x480 stream: x = 400 * 800 / view
        // width and y = 240 * 480 / view height. With a view of exactly 800x480 they stay 400 and
        // 240.
        assertEquals("TOUCH#STATE:DOWN#" + 400 * 800 / video.getWidth() + ":" + 240 * 480 / video.getHeight() + "#",
                touches.get(0));
        assertTrue(touches.get(1).startsWith("TOUCH#STATE:MOVE#"));
        assertEquals("HARD KEY#STATE:DOWN#KEY VALUE:" + KeyEvent.KEYCODE_MEDIA_NEXT + "#",
                box.receivedStarting("HARD KEY").get(0));
        // a key with no learned mapping goes out as it is
        assertEquals("HARD KEY#STATE:DOWN#KEY VALUE:" + KeyEvent.KEYCODE_MEDIA_PLAY + "#",
                box.receivedStarting("HARD KEY").get(1));
        assertTrue(!box.receivedStarting("REQUEST AUDIO ALT FRAME").isEmpty());

        // notice: Android Auto not installed opens the common dialog on its page
        box.notice("ANDROID ANDROIDAUTO NOT INSTALL");
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5));
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.ll_android_auto_not_install).getVisibility());
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.ll_android_carlife_install).getVisibility());

        // the page goes to the back: Android phones get VIDEO HIDE
        controller.pause();
        // Pausing alone is enough; the page does not need to stop or be destroyed.
        assertTrue(Host.waitFor(() -> !box.receivedStarting("VIDEO HIDE").isEmpty(), 5));
    }
}
