/*
 * Refresh loop that shows run info and then reposts refreshTask one second later. It repeats until
 * the task is removed from the handler.
 */
package com.cyvivik.zbox.main.view;

class PeriodicRunnable implements Runnable {
    final MainActivity activity;

    PeriodicRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showRunInfo();
        activity.handler.postDelayed(activity.refreshTask, 1000);
    }
}
