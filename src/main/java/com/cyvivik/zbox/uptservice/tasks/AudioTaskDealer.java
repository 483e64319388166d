/*
 * Holds the box's audio side as one shared instance, turning StateManager calls into decoder,
 * focus and recorder actions. Main audio runs through decoder after an AUDIOFOCUS_GAIN request.
 * Alternate audio runs through focusedDecoder under a transient may-duck request. A mic request
 * starts an AudioRecorder session that is given the main decoder. init must run first, since it
 * stores the daemon and builds both decoders; the package's listener classes read daemon and
 * decoder directly.
 */
package com.cyvivik.zbox.uptservice.tasks;

import android.content.Context;
import android.media.AudioManager;

import com.cyvivik.zbox.application.AppApplication;
import com.cyvivik.zbox.audio.AudioDecoder;
import com.cyvivik.zbox.audio.AudioRecorder;
import com.cyvivik.zbox.deamonservice.callback.DaemonCallback;
import com.cyvivik.zbox.uptservice.StateManager;
import com.obsalix.commonlib.utils.log.Logger;

public class AudioTaskDealer implements StateManager.AudioTaskListener {
    public static boolean enabled = false;
    DaemonCallback daemon;

    /**
     * The same listener object goes to every request and abandon call, which is how
     * abandonAudioFocus releases the registration an earlier request made.
     */
    AudioManager.OnAudioFocusChangeListener focusListener = new AudioFocusListener(this);
    /**
     * Static, so one recorder session is shared; startSession replaces it only when none exists or
     * its mic is no longer running.
     */
    public static AudioRecorder session;
    AudioRecorder.RecordCallback modeCallback = new MicModeListener(this);

    AudioDecoder decoder;
    AudioDecoder.DecodeCallback decoderListener = new NullDecoderListener(this);
    private AudioDecoder focusedDecoder;
    AudioDecoder.DecodeCallback focusDecoderListener = new DecoderFocusListener(this);

    private AudioManager audioManager;
    private static AudioTaskDealer instance;

    private AudioTaskDealer() {
        audioManager = (AudioManager) AppApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
    }

    public static AudioTaskDealer getInstance() {
        if (instance == null) {
            instance = new AudioTaskDealer();
        }
        return instance;
    }

    /**
     * Must run before playAltAudio, which uses focusedDecoder without a null check; the other
     * paths skip the main decoder while it is null.
     */
    public void init(DaemonCallback drv) {
        this.daemon = drv;
        decoder = new AudioDecoder(this.daemon, false, decoderListener);
        focusedDecoder = new AudioDecoder(this.daemon, true, focusDecoderListener);
    }

    @Override
    public void playAudio() {
        Logger.log("AudioTaskDealer", "toPlayAudio....");
        startDecode();
    }

    @Override
    public void stopAudio() {
        Logger.log("AudioTaskDealer", "onAudioDataStop....");
        stopDecode();
    }

    @Override
    public void playAltAudio() {
        // The request result is not checked: the focused decoder is marked as having focus and
        // started either way.
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC
                , AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        focusedDecoder.setHasFocus(true);
        focusedDecoder.start();
    }

    @Override
    public void stopAltAudio() {
        if (AppApplication.getCurrentActivity() == null) {
            abandonFocus();
        }
    }

    @Override
    public void onMicRequest() {
        startSession();
    }


    /**
     * Returns the AudioManager result; the main decoder's focus flag is set only on
     * AUDIOFOCUS_REQUEST_GRANTED, so any other result leaves the flag as it was.
     */
    public int requestFocus() {
        Logger.log("AudioTaskDealer", " requestAudioFocus, ");
        int rs = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC
                , AudioManager.AUDIOFOCUS_GAIN);
        if (rs == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            if (decoder != null) decoder.setHasFocus(true);
        }
        return rs;
    }

    /**
     * The decoder's flag is cleared whatever abandonAudioFocus returns.
     */
    public int abandonFocus() {
        Logger.log("AudioTaskDealer", " abandonAudioFocus, ");
        int rs = audioManager.abandonAudioFocus(focusListener);
        if (decoder != null) {
            decoder.setHasFocus(false);
        }
        return rs;
    }

    /**
     * Focus is sent to the box through the daemon. Before init this does nothing.
     */
    public void notifyFocusOn() {
        Logger.log("AudioTaskDealer", " sendAudioFOn, ");
        if (daemon != null) daemon.sendAudioFocus(true);
    }

    public void notifyFocusLoss() {
        Logger.log("AudioTaskDealer", " sendAudioFLoss, ");
        if (daemon != null) daemon.sendAudioFocus(false);
    }

    private void startDecode() {
        Logger.log("AudioTaskDealer", "toStartAudioDecode....");
        // A refused request is only logged; the decoder is started regardless.
        int rs = requestFocus();
        Logger.log("AudioTaskDealer", "toStartAudioDecode reqFocus rs:" + rs);
        if (decoder != null) decoder.start();
    }

    private void stopDecode() {
        Logger.log("AudioTaskDealer", "toStopAudio....");
        // Same rule as stopAltAudio: focus is abandoned only when no activity is showing.
        if (AppApplication.getCurrentActivity() == null) {
            abandonFocus();
        }
        if (decoder != null) decoder.stop();
    }

    private void startSession() {
        // A running session is left alone, so a repeated mic request does not restart it.
        if (session == null || !session.isMicRunning()) {
            session = AudioRecorder.getInstance(daemon);
            session.setDecoder(decoder);
            session.setRecordCallback(modeCallback);
            session.start();
        }
    }


}
