/*
 * Process-wide runtime state: static key-name and key-code maps, a static TransStats of transfer
 * counters, and a lazily created singleton holding session fields such as AEC delay and flags,
 * device type and name, video size, screen-lock, sound, mic and call state, and a mode number.
 * Accessors are plain reads and writes without locking. TransStats.buildStatsReport turns the
 * counters into a one-line report and zeroes the per-interval totals, so those totals in each
 * report cover only the time since the previous report.
 */
package com.cyvivik.zbox.config2;

import com.cyvivik.zbox.uptservice.StateManager;
import com.cyvivik.zbox.uptservice.UptDataReceiver;
import com.cyvivik.zbox.uptservice.UsbDataSender;
import com.obsalix.commonlib.utils.log.Logger;

import java.util.HashMap;

/**
 * 功能描述：全局数据配置管理
 * 
 */
public class GlobalDataManager {

	public static HashMap<Integer, String> keyNameMap = new HashMap<>();
	/**
	 * Starts null, unlike keyNameMap, which starts as an empty map.
	 */
	public static HashMap<Integer, Integer> keyCodeMap;

	/**
	 * transfer statistics
	 */
	public static TransStats stats = new TransStats();

	private static HashMap<String, Object> cache;

	private static GlobalDataManager instance = null;
	/**
	 * In-memory only; nothing in this class reads or writes the AEC delay that ConfigManager
	 * persists.
	 */
	int aecDelay = 0;
	boolean aecEnabled = true;
	private boolean aecDebug = false;
	private String requestTag = "";
	private String deviceType = "";
	private String deviceName;
	private boolean screenLocked = false;
	private int videoHeight = 0;
	private int videoWidth = 0;
	private boolean paused = false;
	private boolean ready = true;
	private boolean soundOn = true;
	private boolean micActive = false;
	private boolean inPhoneCall = false;
	private int mode = 0;

	private GlobalDataManager() {
		if (cache == null) {
			cache = new HashMap<>();
		}
	}

	/**
	 * Double-checked creation; after the first call the same instance is returned and it is never
	 * null.
	 */
	public static GlobalDataManager getInstance() {
		if (instance == null) {
			synchronized (GlobalDataManager.class) {
				if (instance == null) {
					instance = new GlobalDataManager();
				}
			}
		}
		return instance;
	}

	public int getAecDelay() {
		return aecDelay;
	}

	public void setAecDelay(int aecDelay) {
		Logger.debug("GlobalDataManager", "setAecDelay:" + aecDelay);
		this.aecDelay = aecDelay;
	}

	public void setAecEnabled(boolean value) {
		aecEnabled = value;
	}

	public boolean isAecEnabled() {
		return aecEnabled;
	}

	public void setAecDebug(boolean aecDebug) {
		this.aecDebug = aecDebug;
	}

	public boolean isAecDebug() {
		return aecDebug;
	}

	public String getRequestTag() {
		return requestTag;
	}

	public void setRequestTag(String requestTag) {
		this.requestTag = requestTag;
	}

	public void setDeviceType(String type) {
		this.deviceType = type;
	}

	/**
	 * True only when the device type equals "IPHONE" ignoring case; a null or empty type gives
	 * false.
	 */
	public boolean isIphone() {
		return "IPHONE".equalsIgnoreCase(deviceType);
	}

	public String getDeviceType() {
		return this.deviceType;
	}

	public void setScreenLocked(boolean screenLocked) {
		this.screenLocked = screenLocked;
	}

	public boolean isScreenLocked() {
		return screenLocked;
	}

	public void setVideoHeight(int videoHeight) {
		this.videoHeight = videoHeight;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	public void setVideoWidth(int videoWidth) {
		this.videoWidth = videoWidth;
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public boolean isReady() {
		return ready;
	}

	public boolean isSoundOn() {
		return soundOn;
	}

	public void setSoundOn(boolean soundOn) {
		this.soundOn = soundOn;
	}

	public boolean isMicActive() {
		return micActive;
	}

	public void setMicActive(boolean micActive) {
		this.micActive = micActive;
	}

	public boolean isInPhoneCall() {
		return inPhoneCall;
	}

	public void setInPhoneCall(boolean inPhoneCall) {
		this.inPhoneCall = inPhoneCall;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * 传输统计数据
	 */
	public static class TransStats {
		public long transReadBytes = 0, transWriteBytes = 0;
		public long transMRead = 0, transMWrite = 0;
		public long videoBytes, audioBytes, audioAacBytes, hbCount;
		public long reqVideo, rspVideo, lastVideoReq;
		public long lastAudioReq, reqAudio, rspAudio;
		public int pendingVideoReq = 0, pendingAudioReq = 0, pendingAacReq = 0;
		public int bufEvictVideo, bufEvictAudio, bufEvictAac;
		public long audioGap = 0;
		public long audioDataSize = 0;
		public int audioDecodeCount = 0;
		/**
		 * Epoch seconds taken when the stats object is constructed; the report's VBSec is the
		 * current second minus this.
		 */
		public long startTimeSec = System.currentTimeMillis() / 1000;
		public int surfaceW = 0, surfaceH = 0, imageW = 0, imageH = 0, videoW = 0, videoH = 0;

		/**
		 * Queue sizes come from the StateManager, UsbDataSender and UptDataReceiver singletons at
		 * call time; each segment ends with '#', so with hbCount 3 the report starts " HBc:3#".
		 */
		public String buildStatsReport() {
			StateManager sManager = StateManager.getInstance();
			UsbDataSender sender = UsbDataSender.getInstance();
			UptDataReceiver receiver = UptDataReceiver.getInstance();

			StringBuffer sb = new StringBuffer();
			sb.append(" HBc:" + hbCount).append("#");
			sb.append(" UTransb, R:" + transReadBytes).append(",W:" + transWriteBytes).append("#");
			sb.append(" UTransM, R:" + transMRead).append(",W:" + transMWrite).append("#");
			sb.append(" UMBuf, w:" + sender.queueSize()).append(", r:" + receiver.queueSize()).append("#");
			sb.append(" UTransM, V:" + videoBytes).append(", A:" + audioBytes).append(",aA:" + audioAacBytes).append("#");
			// Each direction prints request count, response count and last request, e.g. reqVideo
			// 10, rspVideo 9, lastVideoReq 5 print as "V:10-9-^5".
			sb.append(" rq_rs, V:" + reqVideo + "-" + rspVideo + "-^" + lastVideoReq).append(" , A:" + reqAudio + "-" + rspAudio + "-^" + lastAudioReq).append("#");
			sb.append(" BufS, V:" + sManager.videoQueue.size()).append(", A:" + sManager.audioQueue.size()).append(", aA:" + sManager.altAudioQueue.size()).append(", Mc:" + sManager.micRequestQueue.size()).append("#");
			sb.append(" BufECnt, v:" + bufEvictVideo).append(", A:" + bufEvictAudio).append(", aA:" + bufEvictAac).append("#");
			sb.append(" ReqP, V:" + pendingVideoReq).append(", a:" + pendingAudioReq).append(", aA:" + pendingAacReq).append("#");
			sb.append(" aGap:" + audioGap).append("#");
			// Example: startTimeSec 1000 with a current second of 1060 prints "VBSec:60".
			sb.append(" VBSec:" + (System.currentTimeMillis() / 1000 - startTimeSec)).append(", swh:" + surfaceW + "-" + surfaceH).append(", iwh:" + imageW + "-" + imageH).append(", vwh:" + videoW + "-" + videoH).append("#");
			sb.append(" aDataSize:" + audioDataSize).append("#");
			sb.append(" aDec, cnt:" + audioDecodeCount).append("#");

			// reset counters
			this.transReadBytes = 0;
			// Only the per-interval totals are zeroed; request, pending and eviction counts,
			// audioGap and startTimeSec carry over into the next report.
			this.transWriteBytes = 0;
			this.transMRead = 0;
			this.transMWrite = 0;
			this.videoBytes = 0;
			this.audioBytes = 0;
			this.audioAacBytes = 0;
			this.hbCount = 0;
			audioDecodeCount = 0;
			audioDataSize = 0;

			return sb.toString();
		}

		/**
		 * Zeroes transfer totals, request and pending counts, eviction counts, audioGap and
		 * startTimeSec, but leaves hbCount, lastAudioReq, the audio decode counters and the size
		 * fields unchanged.
		 */
		public void resetCounters() {
			this.transReadBytes = 0;
			this.transWriteBytes = 0;
			this.transMRead = 0;
			this.transMWrite = 0;
			this.videoBytes = 0;
			this.audioBytes = 0;
			this.audioAacBytes = 0;
			this.lastVideoReq = 0;
			this.reqVideo = 0;
			this.rspVideo = 0;
			this.reqAudio = 0;
			this.rspAudio = 0;
			this.pendingVideoReq = 0;
			this.pendingAudioReq = 0;
			this.pendingAacReq = 0;
			this.bufEvictVideo = 0;
			this.bufEvictAudio = 0;
			this.bufEvictAac = 0;
			this.startTimeSec = 0;
			this.audioGap = 0;
		}
	}

	/**
	 * Screen size measured at start and the time video showed, with the run report.
	 */
	public static class ScreenInfo {
		public static int screenWidth;
		public static int screenHeight;
		public static long showStartTime;

		/**
		 * Delegates to the shared stats, so each call also zeroes its per-interval counters.
		 */
		public static String getRunInfo() {
			return stats.buildStatsReport();
		}
	}
}
