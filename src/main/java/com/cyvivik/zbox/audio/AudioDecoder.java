/*
 * Plays PCM frames pulled from a DaemonCallback on its own thread, and can copy those frames into
 * a microphone queue. DecodeThread loops over the same steps: fetch a frame from the main or
 * alternate source, report silence for the alternate source, and step the volume back up after a
 * duck. It then switches to a cached AudioTrack when the frame's format changes, offers matching
 * frames to the mic queue, and writes to the track while focus is held. A null frame or stop()
 * ends the loop, which resets the stored format and calls onStop. duck() does nothing until
 * start() has created the thread.
 */
package com.cyvivik.zbox.audio;

import android.media.AudioManager;
import android.media.AudioTrack;

import com.cyvivik.zbox.config2.GlobalDataManager;
import com.cyvivik.zbox.deamonservice.bean.AVBeans;
import com.cyvivik.zbox.deamonservice.callback.DaemonCallback;
import com.obsalix.commonlib.utils.log.Logger;

import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;

public class AudioDecoder {
    DaemonCallback dataSource;
    /**
     * Track currently written to; it is replaced on each format change and is also the target of
     * every volume call, which do nothing while it is null.
     */
    AudioTrack track;
    DecodeCallback callback;
    private int channelCount;
    private int sampleBits;
    private int sampleRate;
    private boolean useSecondarySource = false;
    private DecodeThread decodeThread;
    /**
     * When false, frames are still fetched and copied to the mic queue but not written, so
     * playback goes quiet without stalling the source.
     */
    private boolean hasFocus = true;
    private AVBeans.MicReqMsg micRequest;
    private boolean micEnabled = false;
    private ArrayBlockingQueue<AVBeans.AudioMicDataBox> micQueue;
    /**
     * Holds one started AudioTrack per format key, so switching back to an earlier format reuses
     * its track instead of creating another.
     */
    private HashMap<String, AudioTrack> trackCache = new HashMap<>();
    // 音量调整
    private float currentVolume = AudioTrack.getMaxVolume();
    /**
     * Set by duck(); while true, restoreVolumeStep raises currentVolume by volumeStep on every
     * decoded frame.
     */
    private boolean ducked = false;

    /**
     * With a maximum of 1.0, climbing from the ducked 0.05 takes about 48 frames (0.05 + 48 × 0.02
     * = 1.01, then clamped).
     */
    private float volumeStep = 0.02f;

    public AudioDecoder(DaemonCallback ds, boolean useSecondarySource, DecodeCallback callback) {
        this.dataSource = ds;
        this.useSecondarySource = useSecondarySource;
        this.callback = callback;
    }

    public void start() {
        Logger.log("AudioDecoder", "start...");
        decodeThread = new DecodeThread();
        decodeThread.start();
    }

    public void stop() {
        Logger.log("AudioDecoder", "stop...");
        if (decodeThread != null) {
            decodeThread.requestStop();
        }
    }


    public void setHasFocus(boolean b) {
        Logger.log("AudioDecoder", " audioDecoder hasFocus, gainFocus:" + b);
        this.hasFocus = b;
    }

    /**
     * A failed creation is not cached, so the next format change tries again; null means no track
     * could be initialized.
     */
    private AudioTrack getAudioTrack(int sample, int channS, int bits) {
        String key = buildTrackKey(sample, channS, bits);
        AudioTrack audioTrack = null;
        if ((audioTrack = trackCache.get(key)) == null) {
            audioTrack = createAudioTrack(sample, channS, bits);
            if (audioTrack != null) {
                trackCache.put(key, audioTrack);
            }
        }
        Logger.log("AudioDecoder", " getSpecAudioTrack, audioTrackKey is " + key + ",audioTrack is_null?" + (audioTrack == null));
        return audioTrack;
    }

    /**
     * For example, 16000, 4 and 2 give "16000-4-2".
     */
    private String buildTrackKey(int sample, int channS, int bits) {
        StringBuilder sb = new StringBuilder();
        sb.append(sample).append("-").append(channS).append("-").append(bits);
        return sb.toString();
    }

    private AudioTrack createAudioTrack(int sample, int channS, int bits) {
        // Rates above 24000 Hz get eight times the minimum buffer and others four times, so a
        // minimum of 1000 bytes becomes 8000 at 48000 Hz or 4000 at 16000 Hz.
        int bufferSize = AudioTrack.getMinBufferSize(sample, channS, bits);
        if (sample > 24000) {
            bufferSize *= 8;
        } else {
            bufferSize *= 4;
        }
        Logger.log("AudioDecoder", " genAudioTrack, mFrequency:" + sample + ",mChannel:" + channS
                + ",mSampleBit:" + bits + ",minBufSize:" + bufferSize);
        AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sample, channS, bits,
                bufferSize, AudioTrack.MODE_STREAM);
        // A track that failed to initialize is dropped; a good one is started here, so writes in
        // the decode loop play at once.
        if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            audioTrack.play();
        } else {
            audioTrack = null;
        }
        return audioTrack;
    }

    /**
     * Stores the frame's format and returns true only when rate, channels or bits differ from the
     * stored values; a null frame returns false.
     */
    private boolean updateFormat(AVBeans.AudioDataMsg dataBox) {
        boolean changed = false;
        if (dataBox != null
                && (dataBox.sampleRate != sampleRate || dataBox.channels != channelCount || dataBox.bits != sampleBits)) {

            channelCount = dataBox.channels;
            sampleBits = dataBox.bits;
            sampleRate = dataBox.sampleRate;
            changed = true;
        }
        return changed;
    }

    /**
     * The request is stored before micEnabled turns true, because the decode loop reads micRequest
     * as soon as the flag is set.
     */
    public void setMicTarget(AVBeans.MicReqMsg micRequest, ArrayBlockingQueue<AVBeans.AudioMicDataBox> queue) {
        Logger.log("AudioDecoder", "setMicToRecordStart....");
        this.micRequest = micRequest;
        this.micQueue = queue;
        micEnabled = true;
    }

    public void stopMic() {
        Logger.log("AudioDecoder", "stopMic....");
        micEnabled = false;
    }


    /**
     * Sets the track volume directly without touching currentVolume or ducked, so a running duck
     * recovery overrides it on the next frame.
     */
    public void setLowVolume() {
        setVolume(0.05f);
    }

    public void setFullVolume() {
        setVolume(AudioTrack.getMaxVolume());
    }

    private void setVolume(float v) {
        Logger.log("AudioDecoder", "setVolume...v:" + v);
        if (track != null) {
            track.setStereoVolume(v, v);
        }
    }

    /**
     * The volume only drops while the decode thread runs and a track exists; otherwise nothing
     * changes.
     */
    public void duck() {
        Logger.log("AudioDecoder", "+++++++++++++++++++++++++++DUCK++++++++++");
        if (decodeThread == null || decodeThread.stopRequested) {
            return;
        }
        if (track == null) {
            return;
        }
        currentVolume = 0.05f;
        track.setStereoVolume(0.05f, 0.05f);
        ducked = true;
    }

    /**
     * Called once per frame by the decode loop. Once the sum overshoots the maximum, it clamps and
     * clears ducked, so later calls return at once.
     */
    public void restoreVolumeStep() {
        if (!ducked) {
            return;
        }
        if (currentVolume < AudioTrack.getMaxVolume()) {
            currentVolume = currentVolume + volumeStep;
        }
        if (currentVolume > AudioTrack.getMaxVolume()) {
            currentVolume = AudioTrack.getMaxVolume();
            ducked = false;
            Logger.log("AudioDecoder", "backUp+++++++++++++++++++++++++++");
        }
        if (track != null) {
            track.setStereoVolume(currentVolume, currentVolume);
        }
    }

    /**
     * Null, empty or all-zero data counts as silence; any nonzero byte means sound.
     */
    private boolean isSilent(byte[] audioData) {
        if (audioData == null || audioData.length == 0)
            return true;
        for (byte b : audioData) {
            if (b != 0) {
                return false;
            }
        }
        return true;
    }

    class DecodeThread extends Thread {
        /**
         * Volatile because stop() and duck() touch it from other threads while run() polls it.
         */
        private volatile boolean stopRequested = false;

        public void requestStop() {
            stopRequested = true;
        }

        @Override
        public void run() {
            Logger.log("AudioDecoder", "AudioDecodeThread run...");
            if (callback != null) {
                callback.onStart();
            }
            long startTime = 0;
            long firstWriteTime = 0;
            while (!stopRequested) {
                startTime = System.currentTimeMillis();
                AVBeans.AudioDataMsg dataBox;
                if (useSecondarySource) {
                    dataBox = dataSource.getAltAudioFrame();
                } else {
                    dataBox = dataSource.getAudioFrame();
                }
                long getDataCost = System.currentTimeMillis() - startTime;

                // Slow fetches are logged above 80 ms during a phone call and above 5 ms
                // otherwise.
                if (GlobalDataManager.getInstance().isInPhoneCall()) {
                    if (getDataCost > 80) {
                        Logger.log("AudioDecoder", " run, on phoneCall getDataCost > 80. Cost:" + getDataCost);
                    }
                } else if (getDataCost > 5) {
                    Logger.log("AudioDecoder", " run, getDataCost > 5. Cost:" + getDataCost);
                }

                // A null frame is handled like a stop request, so the thread ends and onStop runs.
                if (stopRequested || dataBox == null) {
                    stopRequested = true;
                    Logger.log("AudioDecoder", "audio data null , exit!");
                    break;
                }
                // For the alternate source, the callback learns on each frame whether it is
                // silent; an all-zero frame passes true.
                if (useSecondarySource && callback != null) {
                    boolean silent = isSilent(dataBox.data);
                    callback.onFocusChanged(silent);
                }
                // Runs before the write, so this frame already plays at the stepped-up volume.
                restoreVolumeStep();
                // An empty frame leaves the format alone, so the first frame with data makes the
                // track.
                boolean formatChanged = dataBox.length > 0 && updateFormat(dataBox);
                if (formatChanged) {
                    track = getAudioTrack(sampleRate, channelCount, sampleBits);
                    // Zeroing the format makes the next frame with data count as changed, so
                    // creating the track is retried.
                    if (track == null) {
                        Logger.log("AudioDecoder", " audioCodec, init AudioTrack faild! continue");
                        channelCount = 0;
                        sampleBits = 0;
                        sampleRate = 0;
                        continue;
                    }
                }
                // The copy shares the frame's data array, and offer drops it when the queue is
                // full instead of blocking playback.
                if (micEnabled && micRequest.sampleRate == dataBox.sampleRate && micRequest.channels == dataBox.channels) {
                    AVBeans.AudioMicDataBox micBox = new AVBeans.AudioMicDataBox();
                    micBox.bits = dataBox.bits;
                    micBox.sampleRate = dataBox.sampleRate;
                    micBox.channels = dataBox.channels;
                    micBox.data = dataBox.data;
                    micQueue.offer(micBox);
                }
                startTime = System.currentTimeMillis();
                if (dataBox.length > 0) {
                    if (firstWriteTime == 0) {
                        firstWriteTime = System.currentTimeMillis();
                    }
                    if (hasFocus) {
                        track.write(dataBox.data, 0, dataBox.length);
                    }
                }
            }
            // Resetting the format makes the first data frame after a restart count as a change
            // and look up its track again.
            channelCount = 0;
            sampleBits = 0;
            sampleRate = 0;
            if (callback != null) {
                callback.onStop();
            }
            Logger.log("AudioDecoder", "AudioDecodeThread....exit.");
        }
    }

    /**
     * All three run on the decode thread: onStart before the first fetch, onStop after the loop,
     * and onFocusChanged once per frame for the alternate source only.
     */
    public interface DecodeCallback {
        void onStart();

        void onStop();

        void onFocusChanged(boolean silent);
    }
}
