/*
 * Each step runs the main looper one second at a time, for up to 15 seconds, until the current
 * screen starts another activity, then builds that activity from its intent and has show print and
 * save it. The chain ends when no screen follows or after step 7; step keeps counting across the
 * loop so that runBox numbers its picture after the last screen. runBox runs only when the chain
 * ended on MainActivity, and it must finish before the servers stop.
 */
package com.cyvivik.zbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.cyvivik.zbox.box.ShadowZboxConnection;
import com.cyvivik.zbox.box.ZboxStandIn;
import com.cyvivik.zbox.config2.GlobalDataManager;
import com.cyvivik.zbox.main.view.MainActivity;

import com.cyvivik.zbox.main.view.SplashActivity;
import com.cyvivik.zbox.server.VendorServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Starts the app as a head unit's launcher would: the real AppApplication, SplashActivity from the
 * launcher intent, the main looper run so the app's own delays fire, and every activity the app
 * starts followed. Prints each screen and saves its picture under target/screens/. With
 * -Dzbox.box=2048 (or 512) the zBox stand-in is plugged in once the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
// the JVM's own TLS on both ends of the link to the server stand-ins
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = ShadowZboxConnection.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZboxStart {

    @Test
    public void start() throws Exception {
        // The servers run for the whole start so the app's network calls during the screens reach
        // them.
        VendorServers servers = new VendorServers(new File("stubs/server/packages")).start();
        Host.registerDataService();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        show(screen, 1);
        int step = 2;
        // Capped at step 7 so screens that keep starting each other cannot loop forever; after a
        // break, step is the number the next picture takes.
        for (; step < 8; step++) {
            Intent next = null;
            for (int second = 0; second < 15 && next == null; second++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                next = shadowOf(screen).getNextStartedActivity();
            }
            // If no new activity starts within 15 seconds, the chain ends on the current screen.
            if (next == null) {
                break;
            }
            // The class comes from the started intent; asSubclass throws ClassCastException if it
            // is not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
            // One more second lets the new screen's posted work run before its picture is taken.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            show(screen, step);
        }
        String block = System.getProperty("zbox.box");
        if (block != null && screen instanceof MainActivity) {
            // The value 512 selects the 512 product; any other value selects 2048.
            runBox((MainActivity) screen, "512".equals(block) ? ZboxStandIn.PRODUCT_512 : ZboxStandIn.PRODUCT_2048, step);
        }
        servers.stop();
    }

    /** The zBox is plugged in, a phone joins after INIT, and the user touches, presses keys and talks. */
    private static void runBox(MainActivity main, int product, int step) throws Exception {
        ZboxStandIn box = new ZboxStandIn(product, "4.3.1", "examplechannel");
        box.plug(main.getApplication(), true, true);
        TextView state = main.findViewById(R.id.tv_connect_state);
        // The phone is plugged in only after the box has received an INIT# message.
        Host.waitFor(() -> !box.receivedStarting("INIT#").isEmpty(), 20);
        System.out.println("BOX: ROM bytes received " + box.romBytes.size() + ", " + box.receivedStarting("INIT#"));
        System.out.println("MAIN STATE: " + state.getText());
        box.plugPhone("IPHONE");
        // Waits until the state line shows the linked-iPhone text.
        Host.waitFor(() -> main.getString(R.string.iphone_linked).contentEquals(state.getText()), 20);
        System.out.println("MAIN STATE: " + state.getText());
        SurfaceView video = main.findViewById(R.id.sv_video_display);
        // A surface is created for the video view, then the test waits until a video width is
        // known.
        Host.createSurface(video);
        Host.waitFor(() -> GlobalDataManager.getInstance().getVideoWidth() > 0, 10);
        long now = SystemClock.uptimeMillis();
        // A tap at (200,120) in the video view, with down and up 50 ms apart.
        video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 120, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 200, 120, 0));
        // A press and release of MEDIA NEXT; the wait below expects more than one HARD KEY
        // message.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT));
        // Twenty microphone requests of 640 each; the wait below expects microphone bytes to reach
        // the box.
        for (int i = 0; i < 20; i++) {
            box.micRequest(640);
        }
        Host.waitFor(() -> box.micBytes.size() > 0 && box.receivedStarting("HARD KEY").size() > 1, 10);
        // Two extra seconds let the remaining traffic arrive before the counts are printed.
        Host.waitFor(() -> false, 2);
        System.out.println("BOX: touches " + box.receivedStarting("TOUCH"));
        System.out.println("BOX: keys " + box.receivedStarting("HARD KEY"));
        System.out.println("BOX: mic bytes " + box.micBytes.size());
        show(main, step);
    }

    private static void show(Activity screen, int step) throws IOException {
        String name = screen.getClass().getSimpleName();
        System.out.println("SCREEN " + step + ": " + name);
        View root = screen.getWindow().getDecorView();
        // createBitmap throws if the decor view has no laid-out width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The file is named by step and screen, such as 1-SplashActivity.png, and a rerun
        // overwrites it; the quality value has no effect for PNG.
        try (FileOutputStream out = new FileOutputStream(new File(dir, step + "-" + name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
