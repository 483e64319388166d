/*
 * Runnable that, when posted to the surface view's thread, hides the surface view of the decoder
 * that owns the given decode thread.
 */
package com.cyvivik.zbox.audio;

import android.view.View;

class HideTask implements Runnable {
    final VideoDecoder.DecodeThread decodeThread;

    HideTask(VideoDecoder.DecodeThread decodeThread) {
        this.decodeThread = decodeThread;
    }

    @Override
    public void run() {
        decodeThread.videoDecoder.surfaceView.setVisibility(View.INVISIBLE);
    }
}
