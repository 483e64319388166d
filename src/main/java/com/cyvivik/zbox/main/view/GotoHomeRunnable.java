/*
 * Delayed step of the splash screen that opens MainActivity and finishes the splash. It is skipped
 * while an update screen is showing.
 */
package com.cyvivik.zbox.main.view;

import com.cyvivik.zbox.application.AppApplication;

class GotoHomeRunnable implements Runnable {
    final SplashActivity activity;

    GotoHomeRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!AppApplication.isZboxUpdatingShowing()) {
            MainActivity.start(activity);
            activity.finish();
        }
    }
}
