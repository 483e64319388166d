/*
 * Pauses the guide's auto-advance while a finger is down or moving, and restarts it 3000 ms after
 * the finger lifts.
 */
package com.cyvivik.zbox.view;

import android.view.MotionEvent;
import android.view.View;

class GuideTouchListener implements View.OnTouchListener {
    final GuideActivity activity;

    GuideTouchListener(GuideActivity context) {
        activity = context;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:{
                //停止自动轮播
                activity.autoPlayHandler.removeCallbacksAndMessages(null);
            }
            break;
            case MotionEvent.ACTION_UP:
                //延迟自动轮播
                activity.autoPlayHandler.postDelayed(
                        new GuideTouchResumeTask(this),
                        3000);
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the ViewPager still handles the swipe.
        return false;
    }
}
