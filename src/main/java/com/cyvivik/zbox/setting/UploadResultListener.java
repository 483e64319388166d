/*
 * Receives the upload manager's result for SettingActivity. Both outcomes are logged, clear the
 * activity's uploading state and post a toast runnable to the UI thread. Stage changes are only
 * logged.
 */
package com.cyvivik.zbox.setting;

import com.cyvivik.zbox.config2.UploadLogManager;
import com.obsalix.commonlib.utils.log.Logger;

class UploadResultListener implements UploadLogManager.UploadCallback {

    final SettingActivity activity;

    UploadResultListener(SettingActivity a) {
        activity = a;
    }

    @Override
    public void onUploadFailed(String errT) {
        Logger.log(activity.logTag, " onFaild, errT:" + errT);
        // onUploadFinished runs before the toast is posted, so the uploading flag is already
        // cleared when the message appears.
        activity.onUploadFinished();
        activity.runOnUiThread(new UploadFailedRunnable(this, errT));
    }

    @Override
    public void onUploadSuccess() {
        Logger.log(activity.logTag, " onSuc, ");
        activity.onUploadFinished();
        activity.runOnUiThread(new UploadSucceededRunnable(this));
    }

    @Override
    public void onStageChanged(int stage) {
        Logger.log(activity.logTag, " onOploadPro, pro:" + stage);
    }
}
