/*
 * Receiver for vehicle report broadcasts. On a handbrake event it reads the system setting
 * DrivingVideoEN. If the setting is 0 it pops the tip dialog; any other value dismisses it. Both
 * go through the activity's handler, so the dialog work runs on that handler's thread.
 */
package com.cyvivik.zbox.main.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.obsalix.commonlib.utils.log.Logger;

class HandbrakeReceiver extends BroadcastReceiver {
    final MainActivity activity;

    HandbrakeReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.log("MainActivity", " onReceive, action:" + action);
        if (action.equals("com.microntek.report.event")) {
            String type = intent.getStringExtra("type");
            if ("handbrake".equals(type)) {

                // The default of 0 means a missing setting is treated as video disabled, which
                // pops the dialog.
                int settingValue = Settings.System.getInt(activity.getContentResolver(), "DrivingVideoEN", 0);
                Logger.log("MainActivity", " onReceive, videoEnable:" + settingValue);
                if (settingValue == 0) {
                    Logger.log("MainActivity", " onReceive, post run to pop to hct-setting dialog");
                    activity.handler.post(activity.popDialogTask);
                } else {
                    activity.handler.post(new DismissSettingDialogRunnable(this));
                }
            }
        }
    }
}
