/*
 * Copies the stored log-to-SD setting into both the debug flag and the test-mode flag of
 * StoragePaths when syncSettings is called.
 */
package com.cyvivik.zbox.config;

import com.cyvivik.zbox.config2.ConfigManager;
import com.obsalix.commonlib.StoragePaths;

public class AppConfig {
	public static boolean debugMode = false;
	public static int defaultLevel = 25;

	public static void syncSettings() {
		StoragePaths.isDebug = ConfigManager.isLogToSd();
		StoragePaths.isTestMode = StoragePaths.isDebug;
	}
}
