/*
 * Test helpers that play the Android system's part around the app under Robolectric. waitFor
 * drives the main looper in step with real time while background threads run, and
 * registerDataService supplies the binder the app receives from bindService. The other helpers
 * count live threads, create a SurfaceView's surface and plug in a box until it has been
 * initialised.
 */
package com.cyvivik.zbox;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cyvivik.zbox.box.ZboxStandIn;
import com.cyvivik.zbox.deamonservice.callback.ServiceControl;
import com.cyvivik.zbox.uptservice.UPTDataService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * The Android host's part under Robolectric.
 */
public final class Host {

    private Host() {
    }

    /**
     * Runs the main looper, its clock following real time, until the condition holds, for at most
     * the given seconds.
     */
    public static boolean waitFor(BooleanSupplier condition, int seconds) {
        long last = System.currentTimeMillis();
        // The 1000L keeps the product a long; with int arithmetic, seconds above 2147483 would
        // overflow.
        long end = last + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            long now = System.currentTimeMillis();
            // The clock moves by the real milliseconds since the last pass, at least 1, so a
            // message delayed 3 s runs about 3 s of wall time later, in step with threads that
            // sleep on real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, now - last)));
            last = now;
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // The 10 ms sleep between checks gives background threads time to run.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller and reports that the condition was
                // not met.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // One last check after the deadline, so a condition that became true during the final
        // sleep still counts.
        return condition.getAsBoolean();
    }

    /**
     * Registers the data service for the app's bindService: the service is created when the
     * binding reaches the app, as the system would do on BIND_AUTO_CREATE.
     */
    public static ServiceController<UPTDataService> registerDataService() {
        Application app = RuntimeEnvironment.getApplication();
        final ServiceController<UPTDataService> controller = Robolectric.buildService(UPTDataService.class);
        // The binder creates the service only when the app first asks for its state manager while
        // UPTDataService.isRunning is false; later calls reuse the running service, and the
        // returned controller lets a test destroy it.
        UPTDataService.LocalBinder binder = controller.get().new LocalBinder() {
            @Override
            public ServiceControl getStateManager() {
                if (!UPTDataService.isRunning) {
                    controller.create();
                }
                return super.getStateManager();
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, UPTDataService.class), binder);
        return controller;
    }

    /** how many threads of the named class are alive in this JVM */
    public static long threadCount(String simpleClassName) {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getClass().getSimpleName().equals(simpleClassName)).count();
    }

    /** The system creates the surface of a shown SurfaceView and tells its callbacks. */
    public static void createSurface(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
        // Iterates over a copy, so a callback that adds or removes callbacks cannot disturb the
        // loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    /** Plugs the box in with permission granted and waits until the app has sent it INIT. */
    public static void plugUntilInit(ZboxStandIn box) {
        box.plug(RuntimeEnvironment.getApplication(), true, true);
        // Fails the calling test if no INIT line reaches the box within 20 s.
        assertTrue(waitFor(() -> !box.receivedStarting("INIT#").isEmpty(), 20));
    }
}
