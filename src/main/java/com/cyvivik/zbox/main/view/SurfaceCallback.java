/*
 * Surface lifecycle hooks for the video view. On creation the decoder is bound to the surface and
 * started, unless GL rendering is selected, and the root view is hidden either way. Changes and
 * destruction are only logged.
 */
package com.cyvivik.zbox.main.view;

import android.view.SurfaceHolder;
import android.view.View;

import com.obsalix.commonlib.utils.log.Logger;

class SurfaceCallback implements SurfaceHolder.Callback {

    final MainActivity activity;

    SurfaceCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

        Logger.log("MainActivity", "surfaceCreated....");
        // With a null surface view nothing happens, and the root view stays visible.
        if (activity.videoSurfaceView != null) {
            if (!activity.isGlSurface) {
                activity.videoDecoder.setSurfaceView(activity.videoSurfaceView);
                activity.videoDecoder.start();

            }
            activity.rootView.setVisibility(View.GONE);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        Logger.log("MainActivity", "surfaceChanged....");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Logger.log("MainActivity", "surfaceDestroyed....");
    }
}
