/*
 * Logs the video surface's layout width and height and their remainders modulo 16. For example,
 * 1280x720 logs 0-0 and 800x450 logs 0-2.
 */
package com.cyvivik.zbox.main.view;

import com.obsalix.commonlib.utils.log.Logger;

class SizeLogRunnable implements Runnable {
    final ResizeRunnable owner;

    SizeLogRunnable(ResizeRunnable resizeRunnable) {
        owner = resizeRunnable;
    }

    @Override
    public void run() {
        int w = owner.owner.videoSurfaceView.getLayoutParams().width;
        int h = owner.owner.videoSurfaceView.getLayoutParams().height;
        String text = "w-h:" + w + "-" + h + "  ///:" + (w % 16) + "-" + (h % 16);
        Logger.log("MainActivity", " onClick add, " + text);
    }
}
