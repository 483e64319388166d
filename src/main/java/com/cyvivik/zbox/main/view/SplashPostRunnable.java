/*
 * Runs after the splash layout pass. It stores the measured size in ConfigManager and in the
 * shared screen info, then picks the next page. On a first start with API 20 or later it opens the
 * guide after 2 s. Otherwise it opens home after 200 ms if the data service is already running, or
 * after 2 s if not.
 */
package com.cyvivik.zbox.main.view;

import android.os.Build;
import android.view.View;

import com.cyvivik.zbox.config2.ConfigManager;
import com.cyvivik.zbox.config2.GlobalDataManager;
import com.cyvivik.zbox.uptservice.UPTDataService;
import com.obsalix.commonlib.utils.log.Logger;

class SplashPostRunnable implements Runnable {
    final SplashActivity activity;
    final View view;

    SplashPostRunnable(SplashActivity a, View v) {
        activity = a;
        view = v;
    }

    @Override
    public void run() {
        int w = view.getWidth();
        int h = view.getHeight();
        ConfigManager.setScreenW(w);
        ConfigManager.setScreenH(h);
        Logger.log("SplashActivity", " view post run, cfg-save: w-h:" + ConfigManager.getScreenW() + "-" + ConfigManager.getScreenH());
        GlobalDataManager.ScreenInfo.screenWidth = w;
        GlobalDataManager.ScreenInfo.screenHeight = h;

        boolean isFirst = ConfigManager.isFirstStart() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH;

        final int delay = 2000;
        int delayMs = UPTDataService.isRunning ? 200 : delay;
        if (isFirst) {
            activity.gotoGuidePage(2000);
        } else {
            activity.gotoHomePage(delayMs);
        }
        // Cleared after the choice, so only the first launch sees the guide.
        ConfigManager.setFirstStart(false);
    }
}
