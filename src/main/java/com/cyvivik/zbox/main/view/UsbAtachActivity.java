/*
 * Invisible activity started on USB attach that decides what to launch and then finishes at once.
 */
package com.cyvivik.zbox.main.view;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.cyvivik.zbox.application.AppApplication;
import com.cyvivik.zbox.base.BaseActivity;
import com.cyvivik.zbox.config2.ConfigManager;
import com.cyvivik.zbox.logic.LogicManager;
import com.obsalix.commonlib.utils.log.Logger;

public class UsbAtachActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.log(logTag, " onCreate");
        final Window window = getWindow();
        // Top-left gravity with a 1x1 window keeps the activity practically out of sight.
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        final WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.height = 1;
        params.width = 1;
        window.setAttributes(params);

        // When the setting is 0, a stored screen height of 0 means the splash has never measured
        // the screen, so the splash opens first; otherwise MainActivity opens directly. For any
        // other setting value, only the service is started, and only once a height is stored.
        if (ConfigManager.getSettingValue("type_auto_launch_setting") == 0) {
            if (ConfigManager.getScreenH() == 0) {
                Logger.log(logTag, " onCreate, skip to splashActivity ");
                SplashActivity.skipTo(this);
            } else {
                Logger.log(logTag, " onCreate skip to mainActivity ");
                MainActivity.start(UsbAtachActivity.this);
            }
        } else if (AppApplication.getInstance() != null && ConfigManager.getScreenH() != 0) {
            Logger.log(logTag, "start service");
            LogicManager.getInstance(AppApplication.getInstance()).startService();
        }

        finish();
        Logger.log(logTag, " onCreate end to finish ");
    }
}
