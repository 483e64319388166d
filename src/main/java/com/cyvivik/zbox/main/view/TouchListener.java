/*
 * Forwards touches on the video view to the connected device. Each position is converted through
 * the activity and sent with an action code. Down and move consume the event, while up is sent but
 * returns false.
 */
package com.cyvivik.zbox.main.view;

import android.view.MotionEvent;
import android.view.View;

import com.cyvivik.zbox.config2.GlobalDataManager;

class TouchListener implements View.OnTouchListener {
    final MainActivity activity;

    TouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // touch codes sent on: 1 = down, 0 = up, 2 = move
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int[] xy = activity.convertTouchPos((int) motionEvent.getX(), (int) motionEvent.getY(), view);
                activity.serviceManager.sendTouch(1, xy[0], xy[1]);
                return true;
            case MotionEvent.ACTION_UP:
                int[] xy1 = activity.convertTouchPos((int) motionEvent.getX(), (int) motionEvent.getY(), view);
                activity.serviceManager.sendTouch(0, xy1[0], xy1[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                // Other actions, such as cancel, are not forwarded.
                int[] xy2 = activity.convertTouchPos((int) motionEvent.getX(), (int) motionEvent.getY(), view);
                // An iPhone receives moves as code 1, a repeated down, and other devices receive
                // code 2.
                if (GlobalDataManager.getInstance().isIphone()) {
                    activity.serviceManager.sendTouch(1, xy2[0], xy2[1]);
                } else {
                    activity.serviceManager.sendTouch(2, xy2[0], xy2[1]);
                }
                return true;
        }
        return false;
    }
}
