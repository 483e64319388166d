/*
 * Static storage paths under an app folder in the directory ContextUtils reports, plus the public
 * DCIM directory. They are all computed once, in declaration order, when the class loads.
 * Assigning rootDir or appFolderName later does not update the paths already built from them.
 */
package com.obsalix.commonlib;

import android.os.Environment;

import com.obsalix.commonlib.utils.ContextUtils;

import java.io.File;

public class StoragePaths {

    public static boolean isDebug = false;
    public static boolean isTestMode = false;
    public static String rootDir = ContextUtils.getSdCardPath();
    public static String appFolderName = "Zbox";

    /**
     * With rootDir "/sdcard" this is "/sdcard/Zbox/logs/log.txt".
     */
    public static String logFilePath = rootDir + File.separator + appFolderName + File.separator + "logs"
            + File.separator + "log.txt";

    public static String cacheDir = rootDir + File.separator + appFolderName + File.separator + "cache";

    /**
     * Unlike the other directories, this one ends with a separator, so a file name can be appended
     * directly.
     */
    public static String logDir = rootDir + File.separator + appFolderName + File.separator + "logs" + File.separator;

    public static String dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            .getAbsolutePath();

    public static String imageDir = rootDir + File.separator + appFolderName + File.separator + "images";

    public static String configFilePath = rootDir + File.separator + appFolderName + File.separator + "cfg.json";

    public static String tmpDir = rootDir + File.separator + appFolderName + File.separator + "tmp";

}
