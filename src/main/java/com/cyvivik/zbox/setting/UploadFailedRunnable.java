/*
 * Shows the upload failure toast on the UI thread. Its text joins the upload_log_fail string with
 * the error text passed in.
 */
package com.cyvivik.zbox.setting;

import com.cyvivik.zbox.R;
import com.obsalix.commonlib.utils.ContextUtils;

class UploadFailedRunnable implements Runnable {
    final UploadResultListener callback;

    final String message;

    UploadFailedRunnable(UploadResultListener callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        // For an error text "timeout", the toast reads the upload_log_fail string followed by
        // ",(timeout)".
        String m = callback.activity.getResources().getString(R.string.upload_log_fail) +
                "," + "(" + message + ")";
        ContextUtils.showShortToast(callback.activity, m);
    }
}
