/*
 * Shows the upload_log_suc string as a short toast in SettingActivity. UploadResultListener posts
 * it to the UI thread after a successful upload.
 */
package com.cyvivik.zbox.setting;

import com.cyvivik.zbox.R;
import com.obsalix.commonlib.utils.ContextUtils;

class UploadSucceededRunnable implements Runnable {
    final UploadResultListener callback;

    UploadSucceededRunnable(UploadResultListener callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        String m = callback.activity.getResources().getString(R.string.upload_log_suc);
        ContextUtils.showShortToast(callback.activity, m);
    }
}
