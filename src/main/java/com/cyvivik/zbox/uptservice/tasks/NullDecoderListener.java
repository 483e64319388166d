/*
 * Decode callback that AudioTaskDealer gives its main decoder; start, stop and focus events from
 * it are all ignored.
 */
package com.cyvivik.zbox.uptservice.tasks;

import com.cyvivik.zbox.audio.AudioDecoder;

class NullDecoderListener implements AudioDecoder.DecodeCallback {
    final AudioTaskDealer dealer;

    NullDecoderListener(AudioTaskDealer dealer) {
        this.dealer = dealer;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
    }
}
