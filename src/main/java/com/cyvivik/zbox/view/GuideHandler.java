/*
 * Acts only on message 100, on the main looper. On the last page it opens MainActivity and
 * finishes the guide. Otherwise it animates the pager one page forward and schedules the next
 * message 3000 ms later. With three images, two advances go from page 0 to page 2 and the third
 * message leaves.
 */
package com.cyvivik.zbox.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cyvivik.zbox.main.view.MainActivity;

class GuideHandler extends Handler {
    final GuideActivity activity;

    GuideHandler(GuideActivity context, Looper looper) {
        super(looper);
        activity = context;
    }

    @Override
    public void handleMessage(Message msg) {
        if(msg.what == 100) {
            // Nothing happens while no image set has been chosen.
            if (activity.guideImages != null) {
                if (activity.currentPage == activity.guideImages.length - 1) {
                    MainActivity.start(activity);
                    activity.finish();
                } else {
                    activity.currentPage++;
                    activity.viewPager.setCurrentItem(activity.currentPage, true);
                    postDelayed(new GuideDelayedMessage(this), 3000);
                }
            }
        }
    }
}
