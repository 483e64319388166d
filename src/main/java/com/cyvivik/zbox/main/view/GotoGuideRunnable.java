/*
 * Delayed step of the splash screen that opens the guide and finishes the splash. While an update
 * screen is showing it does nothing, and the splash stays open.
 */
package com.cyvivik.zbox.main.view;

import com.cyvivik.zbox.application.AppApplication;
import com.cyvivik.zbox.view.GuideActivity;

class GotoGuideRunnable implements Runnable {
    final SplashActivity activity;

    GotoGuideRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!AppApplication.isZboxUpdatingShowing()) {
            GuideActivity.launch(activity);
            activity.finish();
        }
    }
}
