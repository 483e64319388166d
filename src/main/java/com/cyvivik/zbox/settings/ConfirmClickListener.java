/*
 * Forwards a click to a ConfirmCallback. A null callback makes clicks do nothing, and the dialog
 * is not dismissed here.
 */
package com.cyvivik.zbox.settings;

import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {
    final DialogUtils.ConfirmCallback callback;

    ConfirmClickListener(DialogUtils.ConfirmCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        if (callback != null) {
            callback.onConfirm();
        }
    }
}
