/*
 * Runnable that, when run, restores the settings screen's upload-log view text to its label
 * string.
 */
package com.cyvivik.zbox.setting;

import com.cyvivik.zbox.R;

class UploadLogTextSetter implements Runnable {
    final SettingActivity activity;

    UploadLogTextSetter(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The label is looked up from resources on each run.
        activity.uploadLogView.setText(activity.getResources().getString(R.string.upload_log_label));
    }
}
