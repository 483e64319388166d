/*
 * Key listener for a dialog that forwards every non-UP key event to the service as a DOWN hard
 * key, using the activity's converted code. It also turns a quick second back press into sending
 * the app to the background. The last press time is stored on the activity, so all listener
 * instances share it.
 */
package com.cyvivik.zbox.main.view;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.cyvivik.zbox.uptservice.tasks.AudioTaskDealer;

class BackKeyListener implements DialogInterface.OnKeyListener {

    final MainActivity activity;

    BackKeyListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        // Every action other than ACTION_UP is forwarded to the service as DOWN with the converted
        // key code.
        if (KeyEvent.ACTION_UP != keyEvent.getAction()) {
            int keyCode = activity.convertKeyCode(i);
            activity.serviceManager.sendHardKey("DOWN", keyCode);
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK: {
                    // Repeats from holding the key fall out of the switch and return false.
                    if (keyEvent.getRepeatCount() == 0) {
                        // A first press, or one more than 600 ms after the last, only records the
                        // time. A press within 600 ms gives up audio focus and moves the task
                        // back. For example, presses at 1000 ms and 1400 ms take the second
                        // branch.
                        if (System.currentTimeMillis() - activity.lastBackPressTime > 600) {
                            activity.lastBackPressTime = System.currentTimeMillis();
                            return true;
                        } else {
                            AudioTaskDealer.getInstance().abandonFocus();
                            AudioTaskDealer.getInstance().notifyFocusLoss();
                            activity.moveTaskToBack(false);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
