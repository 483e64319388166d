/*
 * Captures microphone audio on two threads joined by bounded queues. MicThread fetches the mic
 * request and reopens an AudioRecord when the requested format changes. It also hands AudioDecoder
 * the request and rawQueue, so played frames flow back to it. It then reads the mic in steps,
 * taking 320 played bytes per step, until five steps fill an AecDataBox for processQueue.
 * ZaecThread polls processQueue, sets up native processing on first use, optionally resamples and
 * noise-suppresses, and sends each result. setDecoder must be called before start(), since
 * MicThread calls the decoder directly. When MicThread ends, it releases the recorder and stops
 * ZaecThread.
 */
package com.cyvivik.zbox.audio;

import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

import com.cyvivik.jni.Zaec;
import com.cyvivik.zbox.config2.GlobalDataManager;
import com.cyvivik.zbox.deamonservice.bean.AVBeans;
import com.cyvivik.zbox.deamonservice.callback.DaemonCallback;
import com.cyvivik.zbox.uptservice.tasks.AudioTaskDealer;
import com.obsalix.commonlib.utils.ContextUtils;
import com.obsalix.commonlib.utils.log.Logger;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Records the mic and pairs every block with playback audio copied by AudioDecoder as the echo
 * reference. Echo cancellation runs on a separate thread, and the result goes to
 * dataSource.sendMicData.
 */
public class AudioRecorder {
    private final static String TAG = "AudioRecorder";

    private static AudioRecorder INSTANCE;
    /**
     * Set on API 17 and above; it gates native AEC and resampling.
     */
    private static boolean aecSupported = false;
    private MicThread micThread;
    private ZaecThread zaecThread;
    /**
     * Chunk being filled by MicThread: mic bytes go in micData and played reference bytes in
     * audioData, tracked by micDataCnt and audioDataCnt.
     */
    private AVBeans.AecDataBox currentChunk;
    /**
     * Played frame that fillFromPending has only partly consumed; its offset carries over between
     * calls.
     */
    private AVBeans.AudioMicDataBox pendingChunk;
    private DaemonCallback dataSource;
    /**
     * Rate and channel count of the open AudioRecord, written by MicThread and read by ZaecThread
     * for resampling and AEC.
     */
    private int sampleRate = 16000;
    private int channelCount = 0;
    private AudioDecoder audioDecoder;
    /**
     * Played frames copied by AudioDecoder. Both queues hold 100 items, and offer drops new items
     * when a queue is full.
     */
    private ArrayBlockingQueue<AVBeans.AudioMicDataBox> rawQueue = new ArrayBlockingQueue<>(100);

    private ArrayBlockingQueue<AVBeans.AecDataBox> processQueue = new ArrayBlockingQueue<>(100);

    private RecordCallback recordCallback;
    /**
     * While the screen is locked, ZaecThread appends processed boxes here, up to 1000.
     */
    public ArrayList<AVBeans.AecDataBox> processedList = new ArrayList<>();

    private AudioRecord audioRecord;

    /**
     * Set by MicThread when 16 kHz is requested but the recorder runs at another rate; ZaecThread
     * then resamples each block.
     */
    boolean needResample = false;
    /**
     * True only for a 16 kHz request; otherwise ZaecThread sends mic bytes unprocessed.
     */
    boolean shouldAec = true;

    public AudioRecorder(DaemonCallback dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * The instance is created on the first call only, and a dataSource passed later is ignored.
     */
    public static AudioRecorder getInstance(DaemonCallback dataSource) {
        if (INSTANCE == null) {
            INSTANCE = new AudioRecorder(dataSource);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            aecSupported = true;
        }
        return INSTANCE;
    }

    public void setRecordCallback(RecordCallback recordCallback) {
        this.recordCallback = recordCallback;
    }

    public void setDecoder(AudioDecoder audioDecoder) {
        this.audioDecoder = audioDecoder;
    }

    /**
     * Both queues are cleared before the threads start, so blocks left from an earlier run are
     * neither processed nor used as reference.
     */
    public void start() {
        Logger.log(TAG, "start....mMicThread:" + micThread);
        if (recordCallback != null) {
            recordCallback.onStart();
        }
        micThread = new MicThread();
        zaecThread = new ZaecThread();
        rawQueue.clear();
        processQueue.clear();
        micThread.start();
        zaecThread.start();
    }

    /**
     * Reads the latest MicThread's flag, which turns false on a null request or a read error.
     */
    public boolean isMicRunning() {
        return micThread.running;
    }

    public interface RecordCallback {
        void onStart();

        void onStop();
    }

    /*
    * 音频回声处理
    * */
    class ZaecThread extends Thread {
        private volatile boolean stopRequested = false;

        public void requestStop() {
            stopRequested = true;
        }

        @Override
        public void run() {
            super.run();
            Logger.log(TAG, "Zaec Thread run..");
            // A capture that starts while locked begins with an empty processedList.
            if (GlobalDataManager.getInstance().isScreenLocked()) {
                processedList.clear();
            }
            boolean forceInit = true;
            while (!stopRequested) {
                AVBeans.AecDataBox dataBox = null;
                try {
                    // The 1 ms timeout keeps the loop checking stopRequested while no blocks
                    // arrive.
                    dataBox = processQueue.poll(1, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    Logger.logException(TAG, e);
                }
                if (stopRequested) {
                    break;
                }
                if (dataBox != null) {
                    if (aecSupported && GlobalDataManager.getInstance().isAecEnabled() && shouldAec) {
                        // Native AEC is set up once per run with the first block's sample rate,
                        // and noise suppression too when AudioTaskDealer.enabled is set.
                        if (forceInit) {
                            int initAEC = Zaec.getInstance().InitAEC(dataBox.sampleRate);
                            Logger.log(TAG, "WebRtcInitAEC....dataBox.sample:" + dataBox.sampleRate + ",initAEC rs:" + initAEC);
                            if (AudioTaskDealer.enabled) {
                                //WebRtcInitNs
                                Zaec.getInstance().InitNs(dataBox.sampleRate, 2);
                            }
                            forceInit = false;
                        }
                        // Resampling writes into a 3200-byte buffer, of which only the first 1600
                        // bytes (5 × 320, the size of a 16 kHz chunk) become micData; the captured
                        // bytes stay in extraData.
                        if (needResample) {
                            //重采样
                            byte[] target = new byte[320 * 10];
                            int[] tempSampleLen = new int[1];

                            dataBox.extraData = new byte[dataBox.micData.length];
                            System.arraycopy(dataBox.micData, 0, dataBox.extraData, 0, dataBox.extraData.length);
                            Zaec.getInstance().ResampleProc(target, channelCount, tempSampleLen, dataBox.micData, channelCount, dataBox.micData.length);
                            byte[] temp = new byte[320 * 5];
                            System.arraycopy(target, 0, temp, 0, temp.length);
                            dataBox.micData = temp;
                        }
                        int aecDelay = GlobalDataManager.getInstance().getAecDelay();
                        // With noise suppression on, extraData is replaced by the pre-suppression
                        // bytes and micData by the suppressed output.
                        if (AudioTaskDealer.enabled) {
                            byte[] out = new byte[dataBox.micData.length];
                            dataBox.extraData = dataBox.micData;
                            Zaec.getInstance().ProcNs(dataBox.micData, out, out.length);
                            dataBox.micData = out;
                        }
                        byte[] aecOutTemp = new byte[dataBox.micData.length];
                        // The played audio in audioData is the echo reference for micData, and the
                        // output has micData's length.
                        Zaec.getInstance().ProcAEC(dataBox.audioData, dataBox.micData, aecOutTemp, channelCount, dataBox.micData.length, 160, aecDelay);
                        dataSource.sendMicData(aecOutTemp);
                        // While locked, the box keeps its AEC output in auxData and is stored
                        // unless 1000 boxes are already kept.
                        if (GlobalDataManager.getInstance().isScreenLocked()) {
                            dataBox.auxData = aecOutTemp;
                            if (processedList.size() < 1000) {
                                processedList.add(dataBox);
                            }
                        }
                    } else {
                        // Without AEC support, with AEC disabled, or for a non-16 kHz request, the
                        // mic bytes are sent as captured.
                        dataSource.sendMicData(dataBox.micData);
                    }
                }
            }
            // The native state is freed only when this thread initialized it.
            if (!forceInit) {
                Zaec.getInstance().DelAEC();
                if (AudioTaskDealer.enabled) {
                    Zaec.getInstance().DelNs();
                }
            }
            // The resampler is closed whenever resampling was chosen, since MicThread opened it in
            // that same case.
            if (aecSupported && needResample) {
                Zaec.getInstance().ResampleClose();
            }
            // Blocks still queued at stop are discarded.
            processQueue.clear();
            Logger.log(TAG, "Zaec Thread exit..");
        }
    }

    /**
     * 麦克主线程, 录制麦克音频
     */
    class MicThread extends Thread {
        /**
         * The nested format fields hold the requested format. They start at 0, so the first
         * request counts as a change and opens the recorder.
         */
        private boolean running = true;
        private int sampleRate;
        private int channelCount;
        private int sampleBits;
        private int bufferSize;

        @Override
        public void run() {
            super.run();
            Logger.log(TAG, "MicThread....run");
            // step is the number of mic bytes read per pass, and rawDataLen is five steps, one
            // chunk; both are rescaled when resampling.
            int step = 320;
            int microNotified = 0;
            int rawDataLen = 1600;
            // The loop ends when getMicRequest returns null or a read fails; release and onStop
            // then run.
            while (running) {
                AVBeans.MicReqMsg request = dataSource.getMicRequest();
                if (request == null) {
                    running = false;
                    break;
                }
                boolean changed = checkFormatChanged(request.sampleRate, request.channels, request.bits);
                if (changed) {
                    prepareRecord();
                    AudioRecorder.this.sampleRate = audioRecord.getSampleRate();
                    AudioRecorder.this.channelCount = audioRecord.getChannelCount();
                    Logger.log(TAG, "mic Thread init RATE_CHANNEL:" + AudioRecorder.this.sampleRate + "_" + AudioRecorder.this.channelCount);
                }
                // Runs once per thread run: rawQueue is emptied, and the decoder starts copying
                // into it the played frames that match the request.
                if (microNotified == 0) {
                    rawQueue.clear();
                    audioDecoder.setMicTarget(request, rawQueue);
                    Logger.log(TAG, " notifyToCopyAudio +++++++++++++++++++++micReq:" + request);
                    microNotified = 1;
                }
                if (!running) {
                    break;
                }
                // Built on the first pass only, so needResample, step and rawDataLen are fixed by
                // the first request of the run.
                if (currentChunk == null) {
                    currentChunk = new AVBeans.AecDataBox();
                    currentChunk.audioData = new byte[320 * 5];
                    shouldAec = request.sampleRate == 16000;
                    if (aecSupported && (request.sampleRate == 16000 && AudioRecorder.this.sampleRate != 16000)) {
                        needResample = true;
                        Logger.log(TAG, "========Sample not 16K...micOutputRate:" + AudioRecorder.this.sampleRate);
                        // For example, a recorder at 48000 Hz gives step = 3.0 × 320 = 960 and
                        // rawDataLen = 4800, which ZaecThread resamples back to 1600 bytes.
                        step = (int) ((AudioRecorder.this.sampleRate * 1.0f / 16000 * 320));
                        rawDataLen = step * 5;
                        Zaec.getInstance().ResampleOpen(AudioRecorder.this.channelCount, AudioRecorder.this.channelCount, 16000, AudioRecorder.this.sampleRate);
                        Logger.log(TAG, "=======micRawDataLen:" + rawDataLen + ",micRawStepDataLen:" + step);
                    }
                    Logger.log(TAG, "micReq:" + request + ",ifShouldAEC:" + shouldAec + ",ifReSampleTo16K:" + needResample);
                    currentChunk.micData = new byte[rawDataLen];
                }
                // Fills one chunk, then breaks so the outer loop fetches the request again; format
                // changes take effect only between chunks.
                while (running) {
                    byte[] dataTemp;
                    // While isMicActive is set, twice step is read and extractEvenChunks derives
                    // the bytes that are kept.
                    if (GlobalDataManager.getInstance().isMicActive()) {
                        dataTemp = new byte[step * 2];
                    } else {
                        dataTemp = new byte[step];
                    }
                    int read = 0;
                    // Blocks until the whole buffer is read, so every pass adds a full step. A read
                    // error ends the mic thread, as a missing request does.
                    while (running && read < dataTemp.length) {
                        int len = audioRecord.read(dataTemp, read, dataTemp.length - read);
                        if (len < 0) {
                            running = false;
                            break;
                        }
                        read += len;
                    }
                    byte[] readTemp = dataTemp;
                    if (GlobalDataManager.getInstance().isMicActive()) {
                        int divSize = sampleBits == 2 ? 2 : 1;
                        readTemp = ContextUtils.extractEvenChunks(dataTemp, divSize);
                    }
                    // Each pass takes 320 bytes of played audio. Whatever the queue cannot supply
                    // stays zero, so five passes fill audioData's 1600 bytes.
                    byte[] micData = new byte[320];
                    try {
                        fillFromPending(micData);
                    } catch (InterruptedException e) {
                        Logger.logException(TAG, e);
                    }
                    // On the plain path each pass adds step bytes, so a chunk of 5 × step
                    // completes after five passes; the test below needs micDataCnt to hit
                    // micData.length exactly.
                    System.arraycopy(readTemp, 0, currentChunk.micData, currentChunk.micDataCnt, readTemp.length);
                    currentChunk.micDataCnt += readTemp.length;
                    System.arraycopy(micData, 0, currentChunk.audioData, currentChunk.audioDataCnt, micData.length);
                    currentChunk.audioDataCnt += micData.length;
                    if (currentChunk.micData.length == currentChunk.micDataCnt) {
                        // The box gets its own copies, so currentChunk can go on being filled; it
                        // carries the requested format, not the recorder's.
                        AVBeans.AecDataBox dataBox = new AVBeans.AecDataBox();
                        dataBox.audioData = new byte[320 * 5];
                        dataBox.micData = new byte[currentChunk.micData.length];
                        dataBox.sampleRate = request.sampleRate;
                        dataBox.channel = request.channels;
                        dataBox.bits = request.bits;

                        System.arraycopy(currentChunk.micData, 0, dataBox.micData, 0, currentChunk.micData.length);
                        System.arraycopy(currentChunk.audioData, 0, dataBox.audioData, 0, (320 * 5));
                        // offer drops the box when ZaecThread is 100 blocks behind.
                        processQueue.offer(dataBox);
                        currentChunk.allocate(320 * 5, rawDataLen);
                        break;
                    }
                }
            }
            release();
            if (recordCallback != null) {
                recordCallback.onStop();
            }
            Logger.log(TAG, "MicThread....exit");
        }

        /**
         * Stores the new values and returns true on any difference in rate, channel value or bits.
         */
        private boolean checkFormatChanged(int mFrequency, int mChannel, int mSampleBit) {
            boolean changed = false;
            if (mFrequency != sampleRate || mChannel != channelCount || mSampleBit != sampleBits) {
                sampleRate = mFrequency;
                channelCount = mChannel;
                sampleBits = mSampleBit;
                changed = true;
            }
            return changed;
        }

        // Copies queued playback audio into the buffer; returns the number of bytes filled
        private int fillFromPending(byte[] micData) throws InterruptedException {
            // For example, with 500 bytes left in pendingChunk and a 320-byte buffer, 320 are
            // copied and 180 stay for the next call. That call copies them and polls the next
            // frame for the remaining 140.
            int remain = micData.length;
            if (pendingChunk == null) {
                // Each poll waits at most 1 ms, so an empty queue leaves the buffer partly or
                // fully zero instead of stalling the mic.
                pendingChunk = rawQueue.poll(1, TimeUnit.MILLISECONDS);
            }
            if (pendingChunk != null) {
                while (true) {
                    if (pendingChunk == null) {
                        pendingChunk = rawQueue.poll(1, TimeUnit.MILLISECONDS);
                        if (pendingChunk == null) {
                            break;
                        }
                    }
                    int left = pendingChunk.data.length - pendingChunk.offset;
                    if (left == 0)
                        continue;
                    if (left > remain) {
                        System.arraycopy(pendingChunk.data, pendingChunk.offset, micData, micData.length - remain, remain);
                        pendingChunk.offset = pendingChunk.offset + remain;
                        remain = remain - remain;
                    } else {
                        System.arraycopy(pendingChunk.data, pendingChunk.offset, micData, micData.length - remain, left);
                        pendingChunk.offset = pendingChunk.offset + left;
                        remain = remain - left;
                    }
                    // A used-up frame is dropped, so the next round polls a new one.
                    if (pendingChunk.offset == pendingChunk.data.length) {
                        pendingChunk = null;
                    }
                    if (remain == 0)
                        break;
                }
            }
            return micData.length - remain;
        }

        /**
         * Stops the decoder's copying and asks ZaecThread to stop before freeing the recorder;
         * ZaecThread frees its native state itself.
         */
        private void release() {
            Logger.log(TAG, "release.....start");
            currentChunk = null;
            if (audioDecoder != null) {
                audioDecoder.stopMic();
            }
            zaecThread.requestStop();
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
            }
            Logger.log(TAG, "release.....end");
        }

        private void prepareRecord() {
            // Any earlier recorder is stopped and released before a new one opens with the new
            // format.
            if (audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.stop();
            }
            if (audioRecord != null) {
                audioRecord.release();
            }
            // Uses twice the minimum buffer, so a minimum of 1280 bytes gives 2560. Recording
            // starts at once, and run() reads back the rate and channel count actually obtained.
            bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelCount, sampleBits) * 2;
            Logger.log(TAG, "prepare....f:" + sampleRate + ",c:" + channelCount + ",bits:" + sampleBits);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelCount, sampleBits, bufferSize);
            audioRecord.startRecording();
        }
    }
}
