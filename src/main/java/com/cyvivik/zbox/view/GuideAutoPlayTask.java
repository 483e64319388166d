/*
 * Delayed runnable that sends message 100 to the guide's handler, making the first automatic page
 * advance.
 */
package com.cyvivik.zbox.view;

class GuideAutoPlayTask implements Runnable {
    final GuideActivity activity;

    GuideAutoPlayTask(GuideActivity context) {
        activity = context;
    }

    @Override
    public void run() {
        activity.autoPlayHandler.sendEmptyMessage(100);
    }
}
