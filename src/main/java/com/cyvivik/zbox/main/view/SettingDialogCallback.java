/*
 * Confirm button of the tip dialog: it opens the driving settings and then dismisses the dialog,
 * which stays stored on the activity for reuse.
 */
package com.cyvivik.zbox.main.view;

import com.cyvivik.zbox.settings.DialogUtils;

class SettingDialogCallback implements DialogUtils.ConfirmCallback {
    final MainActivity activity;

    SettingDialogCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        activity.openDrivingSettings();
        activity.tipDialog.dismiss();
    }
}
