/*
 * Runnable posted to the surface view that makes it redraw by invalidating it.
 */
package com.cyvivik.zbox.audio;

class RedrawTask implements Runnable {
    final VideoDecoder decoder;

    RedrawTask(VideoDecoder decoder) {
        this.decoder = decoder;
    }

    @Override
    public void run() {
        decoder.surfaceView.invalidate();
    }
}
