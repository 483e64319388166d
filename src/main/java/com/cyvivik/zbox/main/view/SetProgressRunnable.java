/*
 * Moves the delay seek bar to the stored value. This fires the seek bar listener, which copies the
 * value into the live delay.
 */
package com.cyvivik.zbox.main.view;

import com.cyvivik.zbox.config2.ConfigManager;

class SetProgressRunnable implements Runnable {
    final MainActivity activity;

    SetProgressRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.aceSeekBar.setProgress(ConfigManager.getAecDelay());
    }
}
