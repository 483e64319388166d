/*
 * Decoder events for MainActivity. A failed hardware decode switches to software decoding on a GL
 * surface. Size changes are passed to the UI thread to resize the right area.
 */
package com.cyvivik.zbox.main.view;

import com.cyvivik.zbox.config2.ConfigManager;
import com.cyvivik.zbox.audio.VideoDecoder;
import com.obsalix.commonlib.utils.log.Logger;

class VideoDecodeCallback implements VideoDecoder.DecodeListener {
    final MainActivity activity;

    VideoDecodeCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDecodeFailed() {

        Logger.log("MainActivity", " onHardDecodeUnSupport, ");
        ConfigManager.setOnlySoftVDecode(true);
        // Set before useGlSurface so that the surface callback does not start the hardware decoder
        // again.
        activity.isGlSurface = true;
        activity.useGlSurface();
    }

    @Override
    public void onSizeChanged(final int w, final int h) {
        Logger.log("MainActivity", " onGetVideoWH, w-h:" + w + "," + h);
        activity.runOnUiThread(new VideoSizeRunnable(this, w, h));
    }
}
