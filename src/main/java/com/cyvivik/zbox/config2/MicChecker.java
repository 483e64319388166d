/*
 * Checks the microphone by recording for a set time on a background thread: start stores the audio
 * parameters and launches MicCheckThread, which opens an AudioRecord, reads buffers until
 * recordTime milliseconds pass and tracks whether any non-zero byte arrived. Afterwards it marks
 * the mic active in GlobalDataManager when the measured data rate is high enough, and when only
 * silence was read it posts a toast on the main thread and calls sendPhoneType with a mic-usage
 * request. The recorder is released at the end.
 */
package com.cyvivik.zbox.config2;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.cyvivik.zbox.R;
import com.cyvivik.zbox.settings.ContextUtils;
import com.obsalix.commonlib.utils.log.Logger;

public class MicChecker {

	private static MicChecker instance;
	private AudioRecord audioRecord;
	private int bufferSize;
	private Context context;
	private Handler handler;
	/**
	 * 录音采样率
	 */
	private int sampleRate;
	/**
	 * 单双声道
	 */
	private int channelConfig;
	/**
	 * 录音16bit、8bit、32bit
	 */
	private int sampleBits;
	/**
	 * 录音的时长 单位毫秒
	 */
	private long recordTime;

	private MicCheckThread micThread;

	public static MicChecker getInstance() {
		if (instance == null) {
			instance = new MicChecker();
		}
		return instance;
	}

	/**
	 * @param sampleRate
	 *            录音采样率
	 * @param channelConfig
	 *            单双声道
	 * @param sampleBits
	 *            录音16bit、8bit、32bit
	 * @param recordTime
	 *            录音的时长 单位毫秒
	 */
	public void start(Context context, int sampleRate, int channelConfig,
			int sampleBits, long recordTime) {
		this.context = context;
		this.sampleRate = sampleRate;
		this.channelConfig = channelConfig;
		this.sampleBits = sampleBits;
		this.recordTime = recordTime;

		// A handler on the main looper lets the worker thread show toasts, which must run on the
		// UI thread.
		handler = new Handler(Looper.getMainLooper());
		micThread = new MicCheckThread();
		micThread.start();
	}

	class MicCheckThread extends Thread {
		boolean heardSound;

		@Override
		public void run() {
			prepareRecord();

			// 开始录制
			Logger.debug("CheckMicRecord", "mRecordTime: " + recordTime);
			long startTime = System.currentTimeMillis();
			int totalSize = 0;
			// Each read waits for the recorder to return data, so the loop lasts about recordTime
			// ms; elapsedTime starts at 0 for each new thread object.
			while (recordTime > elapsedTime) {
				byte[] outBuffer = new byte[bufferSize];
				int result = audioRecord.read(outBuffer, 0, outBuffer.length);
				totalSize += result;

				// heardSound becomes true as soon as one buffer holds a non-zero byte, and then stays
				// true.
				if (!heardSound && !isEmptyVoice(outBuffer)) {
					heardSound = true;
				}
				elapsedTime = System.currentTimeMillis() - startTime;
			}

			long totalTime = System.currentTimeMillis() - startTime;
			// Any encoding other than 16-bit PCM is counted as one byte per sample.
			int bw = sampleBits == AudioFormat.ENCODING_PCM_16BIT ? 2 : 1;
			// Bytes per second divided by sample rate and sample width: 16-bit at 8000 Hz reading
			// 32000 bytes in 1000 ms gives 32000/1/8000/2 = 2.0, above 1.5; 16000 bytes gives 1.0
			// and leaves the mic flag unset.
			float dr = totalSize / (1.0f * totalTime / 1000) / sampleRate / bw;
			if (dr > 1.5f) {
				GlobalDataManager.getInstance().setMicActive(true);
			}
			if (!heardSound) {
				showToast(context.getResources().getString(R.string.mic_empty_msg));
			ContextUtils.sendPhoneType(context, "com.cyvivik.zbox", 
							"REQ_MIC_USAGE", "");
			}
			releaseRecord();
		}
		long elapsedTime;

		private void showToast(final String message) {
			handler.post(new ToastRunnable(message));
		}

		/**
		 * 获得录音
		 */
		private void prepareRecord() {
			// A recorder left from an earlier check is stopped and released before a new one is
			// opened.
			if (audioRecord != null
					&& audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				audioRecord.stop();
			}
			if (audioRecord != null) {
				audioRecord.release();
			}
			// Twice the minimum buffer size; each read in the loop requests this many bytes.
			bufferSize = AudioRecord.getMinBufferSize(sampleRate,
					channelConfig, sampleBits) * 2;
			Logger.info("CheckMicRecord", "prepare AudioRecord: "
					+ "micSampleRate-" + sampleRate + ", mMicChannel-"
					+ channelConfig + ", mMicSampleBits-" + sampleBits
					+ ", mMinBufferSize-" + bufferSize);

			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
					sampleRate, channelConfig, sampleBits, bufferSize);
			// 开始录制
			audioRecord.startRecording();
		}

		private void releaseRecord() {
			if (audioRecord != null) {
				audioRecord.stop();
				audioRecord.release();
				audioRecord = null;
			}
		}

		private boolean isEmptyVoice(byte[] voice) {
			// Null, empty and all-zero buffers all count as silence.
			if (voice != null && voice.length != 0) {
				for (int i = 0; i < voice.length; i++) {
					if (voice[i] != 0) {
						return false;
					}
				}
				return true;
			}
			return true;
		}
	}
}
