/*
 * Posted when a touch ends; sends message 100 so the guide advances one page and restarts its
 * three-second cycle.
 */
package com.cyvivik.zbox.view;

class GuideTouchResumeTask implements Runnable {
    final GuideTouchListener owner;

    GuideTouchResumeTask(GuideTouchListener guideTouchListener) {
        owner = guideTouchListener;
    }

    @Override
    public void run() {
        owner.activity.autoPlayHandler.sendEmptyMessage(100);
    }
}
