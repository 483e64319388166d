/*
 * Splash screen that starts the background service and waits for layout to measure a full-screen
 * view. SplashPostRunnable does the measuring, then calls gotoGuidePage or gotoHomePage. Both post
 * a delayed navigation runnable on the handler, which is bound to the main looper. Each of those
 * runnables finishes the splash when it goes ahead.
 */
package com.cyvivik.zbox.main.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.cyvivik.zbox.R;
import com.cyvivik.zbox.application.AppApplication;
import com.cyvivik.zbox.base.BaseActivity;
import com.cyvivik.zbox.config2.ConfigManager;
import com.cyvivik.zbox.logic.LogicManager;
import com.obsalix.commonlib.utils.ContextUtils;
import com.obsalix.commonlib.utils.log.Logger;

/**
 * Start screen: measures the screen, then opens the guide or the home page.
 */
public class SplashActivity extends BaseActivity {
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.log("SplashActivity", "onCreate....");
        // Bound to the main looper, so the delayed navigation runs on the UI thread.
        handler = new Handler(getMainLooper());
        addScaleViewId(R.id.iv_logo);
        setContentView(R.layout.activity_splash);

        LogicManager.getInstance(this).startService();

        Logger.log("SplashActivity", "isFirst: " + ConfigManager.isFirstStart());

        final View measureView = findViewById(R.id.v_measure_screen);
        // Posting to the view defers the measurement until the view has been laid out and its size
        // is known.
        measureView.post(new SplashPostRunnable(this, measureView));

        // The company name is hidden only when the string resource equals false, ignoring case.
        if ("false".equalsIgnoreCase(ContextUtils.getStringById(AppApplication.getInstance(), R.string.logo_enable_opt))) {
            findViewById(R.id.tv_comp_name).setVisibility(View.GONE);
        }
    }


    public static void skipTo(Context context) {

        Logger.log("SplashActivity", " skipTo, ");
        Intent intent = new Intent();
        intent.setClass(context, SplashActivity.class);
        // NEW_TASK lets callers start the splash from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    final void gotoHomePage(int ms) {

        Logger.log("SplashActivity", " gotoHomePage, ms:" + ms);
        handler.postDelayed(new GotoHomeRunnable(this), ms);
    }

    final void gotoGuidePage(int ms) {

        Logger.log("SplashActivity", " gotoGuidePage, ms:" + ms);
        handler.postDelayed(new GotoGuideRunnable(this), ms);
    }
}
