/*
 * Prompts the user to allow video while driving, but only when MainActivity is the current
 * activity. The dialog is built once, with text picked by language and region. It is stored on the
 * activity, so later runs reuse it and the handbrake and confirm paths can dismiss it.
 */
package com.cyvivik.zbox.main.view;

import android.app.Activity;

import com.cyvivik.zbox.application.AppApplication;
import com.cyvivik.zbox.settings.DialogUtils;
import com.obsalix.commonlib.utils.ContextUtils;
import com.obsalix.commonlib.utils.log.Logger;

class PopDialogRunnable implements Runnable {
    final MainActivity activity;

    PopDialogRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Activity currentActivity = AppApplication.getCurrentActivity();
        // If another activity is current, nothing is created or shown.
        if (currentActivity != null && currentActivity instanceof MainActivity) {

            if (activity.tipDialog == null) {
                String msg;
                String btn;
                // Mainland Chinese gets simplified text, other Chinese locales get traditional
                // text, and all other languages get English.
                if (ContextUtils.isChineseLanguage()) {
                    if (ContextUtils.isMainlandChinese()) {
                        msg = "为了正常使用,请行车中允许播放视频";
                        btn = "去设置";
                    } else {
                        msg = "爲了正常使用,請行車中允許播放視頻";
                        btn = "去設置";
                    }
                } else {
                    msg = "Please enable the video playing settings";
                    btn = "Skip to setting";
                }
                Logger.log("MainActivity", " run, popDialog, msg:" + msg + ",btnLabel:" + btn);
                activity.tipDialog = DialogUtils.createConfirmDialog(currentActivity, msg, btn, activity.settingDialogCallback);
                // Back or a tap outside closes the dialog without the confirm button being
                // pressed.
                activity.tipDialog.setCancelable(true);
                activity.tipDialog.setCanceledOnTouchOutside(true);
            }
            // Prevents showing the same dialog again when handbrake events repeat.
            if (!activity.tipDialog.isShowing()) {
                Logger.log("MainActivity", " run, popDialog to show. ");
                activity.tipDialog.show();
            }
        }
    }
}
