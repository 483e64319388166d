package com.cyvivik.zbox.uptservice.tasks;

import android.media.AudioManager;

import com.obsalix.commonlib.utils.log.Logger;

/**
 * Mirrors system focus changes onto the box's audio focus and the main decoder's focus flag.
 */
class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    final AudioTaskDealer dealer;

    AudioFocusListener(AudioTaskDealer dealer) {
        this.dealer = dealer;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Logger.log("AudioTaskDealer", "MainFocus...focusChange:" + focusChange);
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (dealer.daemon != null) dealer.daemon.sendAudioFocus(true);
                if (dealer.decoder != null) dealer.decoder.setHasFocus(true);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS:
                if (dealer.daemon != null) dealer.daemon.sendAudioFocus(false);
                if (dealer.decoder != null) dealer.decoder.setHasFocus(false);
                break;
            // Ducking loss and any other code leave both the box's focus and the decoder unchanged.
            default:
                break;
        }
    }
}
