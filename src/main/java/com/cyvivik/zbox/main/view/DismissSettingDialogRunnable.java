/*
 * Posted by the handbrake receiver when video while driving is allowed. It dismisses the
 * activity's tip dialog if the dialog exists and is showing, and otherwise does nothing.
 */
package com.cyvivik.zbox.main.view;

import com.obsalix.commonlib.utils.log.Logger;

class DismissSettingDialogRunnable implements Runnable {
    final HandbrakeReceiver receiver;

    DismissSettingDialogRunnable(HandbrakeReceiver r) {
        receiver = r;
    }

    @Override
    public void run() {
        Logger.log("MainActivity", " run, dismiss HctOpenSettingDialog. ");

        if (receiver.activity.tipDialog != null) {
            if (receiver.activity.tipDialog.isShowing()) {
                receiver.activity.tipDialog.dismiss();
            }
        }
    }
}
