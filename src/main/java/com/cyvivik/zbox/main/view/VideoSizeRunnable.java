/*
 * Carries a decoded video width and height onto the UI thread and passes them to refreshRightArea.
 */
package com.cyvivik.zbox.main.view;

class VideoSizeRunnable implements Runnable {
    final VideoDecodeCallback video;
    final int width;
    final int height;

    VideoSizeRunnable(VideoDecodeCallback v, int w, int h) {
        video = v;
        width = w;
        height = h;
    }

    @Override
    public void run() {
        video.activity.refreshRightArea(width, height);
    }
}
