/*
 * Redraws the about screen's version text and reposts itself every 1000 ms until
 * AboutActivity.onPause removes it.
 */
package com.cyvivik.zbox.view;

class VersionRefreshTask implements Runnable {
    final AboutActivity activity;

    VersionRefreshTask(AboutActivity context) {
        activity = context;
    }

    @Override
    public void run() {
        activity.showVersionInfo();
        activity.refreshHandler.postDelayed(this, 1000);
    }
}
