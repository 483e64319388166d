/*
 * Static access point for persisted settings kept in two stores: most values go to the private
 * SharedPreferences file "user_domain" through PrefsWrapper, while the log-to-SD flag lives in a
 * JSON file at StoragePaths.configFilePath, read once into configCache and rewritten whole on
 * every change. init must run before any preferences-backed method, since they all dereference the
 * prefs field that init creates. Integer key-code maps are stored as a JSON string inside the
 * preferences.
 */
package com.cyvivik.zbox.config2;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.cyvivik.zbox.R;
import com.cyvivik.zbox.application.AppApplication;
import com.cyvivik.zbox.config.AppConfig;
import com.obsalix.commonlib.StoragePaths;
import com.obsalix.commonlib.utils.ContextUtils;
import com.obsalix.commonlib.utils.StringUtils;
import com.obsalix.commonlib.utils.log.Logger;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;

/**
 * 功能描述：配置管理类
 */
public class ConfigManager {

	/**
	 * Null until first read, and again if that read found no file or failed, so getConfig retries
	 * the load on later calls.
	 */
	private static HashMap<String, String> configCache = null;
	private static ConfigManager instance = null;
	private static PrefsWrapper prefs;
	private static Context appContext;

	/**
	 * Stores into static fields, so the instance itself serves only as the marker that init has
	 * run.
	 */
	private ConfigManager(Context ctx) {
		appContext = ctx;
		prefs = new PrefsWrapper(ctx, "user_domain");
	}

	/**
	 * 功能：初始化配置类
	 */
	public static void init(Context app) {
		// Double-checked so that only the first call builds the instance; later calls with another
		// context are ignored.
		if (instance == null) {
			synchronized (ConfigManager.class) {
				if (instance == null) {
					instance = new ConfigManager(app);
				}
			}
		}
	}

	/**
	 * 应用默认设置
	 */
	public static void applyDefaultSettings() {
		setSettingValue("type_driver_pos_setting", 0);
		setSettingValue("type_daily_state_setting", 0);
		setSettingValue("type_auto_launch_setting", 1);
		// 设置默认 android 类型
		String oem = ContextUtils.getStringById(AppApplication.getInstance(),
				R.string.phone_sup_opt);
		// Android type default: "cp" gives -1, "cp_cl" or isMainlandChinese() gives 0, anything
		// else gives 1; the comparisons ignore case.
		if ("cp".equalsIgnoreCase(oem)) {
			setSettingValue("type_android_type_setting", -1);
		}
		else {
			if ("cp_cl".equalsIgnoreCase(oem)) {
				setSettingValue("type_android_type_setting", 0);
			}
			else if (ContextUtils.isMainlandChinese()) {
				setSettingValue("type_android_type_setting", 0);
			}
			else {
				setSettingValue("type_android_type_setting", 1);
			}
		}
	}

	public static int getSettingValue(String key) {
		return prefs.getInt(key, 0);
	}

	public static void setSettingValue(String type, int value) {
		Logger.debug("ConfigManager", "setSettingValue... " + "type:" + type
				+ ",value:" + value);
		prefs.putInt(type, value);
	}

	public static boolean isFirstStart() {
		return prefs.getBoolean("is_first_start", true);
	}

	public static void setFirstStart(boolean val) {
		prefs.putBoolean("is_first_start", val);
	}

	/**
	 * 0 means never stored; BaseActivity treats a zero height as unset and falls back to 800x480.
	 */
	public static int getScreenW() {
		return prefs.getInt("screenW", 0);
	}

	public static int getScreenH() {
		return prefs.getInt("screenH", 0);
	}

	public static void setScreenW(int screenW) {
		prefs.putInt("screenW", screenW);
	}

	public static void setScreenH(int screenH) {
		prefs.putInt("screenH", screenH);
	}

	public static void setAecDelay(int aecDelay) {
		prefs.putInt("aecdelay", aecDelay);
	}

	public static int getAecDelay() {
		return prefs.getInt("aecdelay", AppConfig.defaultLevel);
	}

	public static void setOnlySoftVDecode(boolean onlySoftVDecode) {
		prefs.putBoolean("onlySoftVDecode", onlySoftVDecode);
	}

	public static boolean isOnlySoftVDecode() {
		return prefs.getBoolean("onlySoftVDecode", false);
	}

	public static String getOemIconName() {
		// The stored key spelling "oemIcomName" must stay as is to read values already saved.
		return prefs.getString("oemIcomName", "");
	}

	public static void setOemIconName(String oemIconName) {
		prefs.putString("oemIcomName", oemIconName);
	}

	public static String getOemIconPath() {
		return prefs.getString("oemIcomPath", "");
	}

	public static void setOemIconPath(String oemIconPath) {
		prefs.putString("oemIcomPath", oemIconPath);
	}

	public static void setLogToSd(boolean log2sd) {
		setConfig("ifLog2SD", String.valueOf(log2sd));
	}

	public static boolean isLogToSd() {
		// Boolean.valueOf yields true only for "true" in any case, so any other stored text reads
		// as false; with no stored value the default follows StoragePaths.isTestMode.
		return Boolean.valueOf(getConfig("ifLog2SD",
				String.valueOf(StoragePaths.isTestMode)));
	}

	private static void setConfig(String key, String val) {
		if (configCache == null) {
			configCache = loadConfigMap();
		}
		// A missing or unreadable file leaves the cache null, so a fresh map is started and the
		// new key is the only one saved.
		if (configCache == null) {
			configCache = new HashMap<>();
		}
		configCache.put(key, val);
		Logger.debug("ConfigManager", "setConfig..." + "key:" + key + ",value:"
				+ val + ",map:" + configCache.toString());
		saveConfigMap(configCache);
	}

	private static String getConfig(String key, String defaultVal) {
		String value = defaultVal;
		if (configCache == null) {
			configCache = loadConfigMap();
		}
		// Missing keys, and a still-null cache after a failed load, fall back to defaultVal.
		if (configCache != null && configCache.get(key) != null) {
			value = configCache.get(key);
		}
		Logger.debug("ConfigManager", "getConfig..." + "key:" + key + ",value:"
				+ value);
		return value;
	}

	private static HashMap<String, String> loadConfigMap() {
		File cfgFile = new File(StoragePaths.configFilePath);
		HashMap<String, String> map = null;
		if (!cfgFile.exists()) {
			return null;
		}

		try (FileReader reader = new FileReader(cfgFile)) {
			StringBuilder sb = new StringBuilder();
			char[] buffer = new char[200];
			int len = reader.read(buffer);
			// read returns -1 at end of file, ending the loop; each chunk holds at most 200 chars.
			while (len > 0) {
				sb.append(buffer, 0, len);
				len = reader.read(buffer);
			}
			Logger.debug("ConfigManager", "getCfgMap..." + "content:" + sb);
			map = JSON.parseObject(sb.toString(), HashMap.class);
		}
		catch (Exception e) {
			// Read or parse errors are logged and return null, the same result as a missing file.
			Logger.error("ConfigManager", e);
		}
		return map;
	}

	private static void saveConfigMap(HashMap<String, String> map) {
		// An empty map is never written, so the file keeps its previous contents.
		if (map == null || map.size() == 0) {
			return;
		}
		String content = JSON.toJSONString(map);
		Logger.debug("ConfigManager", "saveCfgMap..." + "content:" + content);

		File logCfg = new File(StoragePaths.configFilePath);
		if (!logCfg.exists()) {
			logCfg.getParentFile().mkdirs();
		}

		try {
			// Deleting and recreating the file makes the written JSON replace all previous
			// content.
			logCfg.delete();
			logCfg.createNewFile();
			FileWriter writer = new FileWriter(logCfg);
			writer.write(content);
			writer.flush();
			writer.close();
		}
		catch (Exception e) {
			Logger.error("ConfigManager", e);
		}
	}

	public static void saveKeyCodeMap(HashMap<Integer, Integer> map) {
		// Null or empty maps are ignored, so saving an empty map does not clear a stored one.
		if (map == null || map.size() == 0) {
			return;
		}
		String content = JSON.toJSONString(map);
		Logger.debug("ConfigManager", "saveKeyCodeMap..." + "content:" + content);
		prefs.putString("keycode_map", content);
	}

	public static HashMap<Integer, Integer> loadKeyCodeMap() {
		String keyCodeContent = prefs.getString("keycode_map", "");
		HashMap<Integer, Integer> result = null;
		// Returns null, not an empty map, when nothing has been saved.
		if (!StringUtils.isNullOrEmptyString(keyCodeContent)) {
			result = JSON.parseObject(keyCodeContent, HashMap.class);
		}
		return result;
	}
}
