/*
 * Callback for the alternate decoder that acts on the main one: the main decoder is lowered while
 * alternate audio plays and restored to full volume afterwards. It is also ducked when the
 * alternate decoder reports losing focus.
 */
package com.cyvivik.zbox.uptservice.tasks;

import com.cyvivik.zbox.audio.AudioDecoder;

class DecoderFocusListener implements AudioDecoder.DecodeCallback {
    final AudioTaskDealer dealer;

    DecoderFocusListener(AudioTaskDealer dealer) {
        this.dealer = dealer;
    }

    @Override
    public void onStart() {
        if (dealer.decoder != null) dealer.decoder.setLowVolume();
    }

    @Override
    public void onStop() {
        if (dealer.decoder != null) dealer.decoder.setFullVolume();
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        if (!hasFocus && dealer.decoder != null) dealer.decoder.duck();
    }

}
