/*
 * Checks a server for bin and app updates and downloads them into the app cache.
 * checkRemoteVersion posts the app version, package, channel and the newest known bin version, and
 * UpdateCheckCallback reports back through the single listener; downloadFile then fetches the
 * chosen URL via DownloadCallback. Cached files are found and removed by name with
 * ContainsFileFilter and ExtensionFileFilter, and version strings of the form a.b.c are compared
 * as integers. setListener should be called first, since every callback checks the listener for
 * null and stays silent without one.
 */
package com.cyvivik.zbox.config2;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.cyvivik.zbox.application.AppApplication;
import com.obsalix.commonlib.http.HttpManager;
import com.obsalix.commonlib.utils.ContextUtils;
import com.obsalix.commonlib.utils.DownLoadUtils;
import com.obsalix.commonlib.utils.log.Logger;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateManager {

    final String TAG = UpdateManager.class.getSimpleName();
    private static UpdateManager instance = null;
    UpdateListener listener;

    /**
     * Created lazily on first call and kept for the process; all callers share its listener.
     */
    public static UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    private UpdateManager() {
    }

    public void checkRemoteVersion(Context context) {
        Logger.log(TAG, " checkRemoteVer, start.");
        // Leftover "-tmp" partial downloads are deleted before every check.
        clearTempFiles();
        UpdateCheckCallback callback = new UpdateCheckCallback(this);

        String deviceNameFbinVer = GlobalDataManager.getInstance().getDeviceName();
        // With no device name nothing is sent and the listener is never called.
        if (!TextUtils.isEmpty(deviceNameFbinVer)) {
            String fileNameFbinVer = getBinVersion();

            int deviceVer = parseVersionCode(deviceNameFbinVer);
            int fileVer = parseVersionCode(fileNameFbinVer);

            // The larger version is reported: device "X-1.2.3" (10203) and cached "fw-1.3.0.bin"
            // (10300) send "1.3.0"; with no cached bin the file code is -1, so the whole device
            // name string is sent.
            if (fileVer <= deviceVer) {
                fileNameFbinVer = deviceNameFbinVer;
            }
            String apkVer = ContextUtils.getAppVersionName(context);
            String packName = ContextUtils.getAppPackageName(context);
            JSONObject json = new JSONObject();
            json.put("apkVer", apkVer);
            json.put("fbinVer", fileNameFbinVer);
            json.put("packageName", packName);
            json.put("channel", ContextUtils.getChannelId(context));

            HttpManager.requestWithJson("updateReq", "https://act.vendor.example:9190/zboxcheckupdate", null, json, callback);

            Logger.log(TAG, " checkRemoteVer, end.");
        }
    }

    private void clearTempFiles() {
        clearFilesByType("-tmp");
    }

    public void downloadFile(String urlStr) {
        String filePath = getCachePath(urlStr);
        // The download is written under a "-tmp" name and renamed to filePath only in
        // DownloadCallback.onFinish.
        String tempPath = filePath + "-tmp";

        DownloadCallback callback = new DownloadCallback(this, tempPath, filePath);
        DownLoadUtils.downloadFile(urlStr, tempPath, callback);
    }

    public String getCachePath(String urlStr) {
        return getCacheDir() + getFileName(urlStr);
    }

    public String getFileName(String urlStr) {
        // Keeps the leading slash so the result can be appended to the cache dir: "a/b/fw.zip"
        // gives "/fw.zip"; a string with no "/" makes substring(-1) throw.
        return urlStr.substring(urlStr.lastIndexOf("/"));
    }

    public void clearFilesByType(String type) {
        File dirFile = new File(getCacheDir());
        ExtensionFileFilter filter = new ExtensionFileFilter(this, type);
        File[] listFile = dirFile.listFiles(filter);
        // listFiles returns null when the directory is missing or unreadable; delete results are
        // not checked.
        if (listFile == null || listFile.length == 0) return;
        for (File delFile : listFile) {
            Logger.log(TAG, " clearLastFiles, type:" + type + ", del file:" + delFile.getPath());
            delFile.delete();
        }
    }

    public String getCacheDir() {
        File cacheFile = AppApplication.getInstance().getExternalCacheDir();
        // Without external storage the app's internal cache takes its place.
        if (cacheFile == null) {
            cacheFile = AppApplication.getInstance().getCacheDir();
        }
        return cacheFile.getPath();
    }

    public String findDownloadFile(String type) {
        File dirFile = new File(getCacheDir());
        ContainsFileFilter filter = new ContainsFileFilter(this, type);
        File[] listFile = dirFile.listFiles(filter);

        String filePath = "";
        // listFiles has no guaranteed order, so with several matches any one may be returned; ""
        // means none.
        if (listFile != null && listFile.length > 0)
            filePath = listFile[0].getPath();
        Logger.log(TAG, " getDownLoadFilePath, type:" + type + ", filePath:" + filePath);
        return filePath;
    }

    public int parseVersionCode(String filePath) {
        int rs = -1;
        if (!TextUtils.isEmpty(filePath)) {
            String verStr = extractVersion(filePath);
            String[] temp = verStr.split("\\.");
            // Each part has at most two digits, so the weighting cannot overlap: "1.2.3" gives
            // 10203, "10.4.12" gives 100412; no match leaves a one-element split and -1.
            if (temp.length == 3) {
                int major = Integer.valueOf(temp[0]);
                int middle = Integer.valueOf(temp[1]);
                int minor = Integer.valueOf(temp[2]);
                rs = major * 10000 + middle * 100 + minor;
            }
            Logger.log(TAG, " getVerCodeFromString, verStr:" + filePath + ", rs:" + rs);
        }
        return rs;
    }

    public String extractVersion(String verStr) {
        String version = "";
        if (!TextUtils.isEmpty(verStr)) {
            Pattern pattern = Pattern.compile("\\d{1,2}\\.\\d{1,2}\\.\\d{1,2}");
            Matcher matcher = pattern.matcher(verStr);
            if (matcher.find()) {
                version = matcher.group(0);
            }
        }
        return version;
    }

    public String getBinVersion() {
        return extractVersion(findDownloadFile("bin"));
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    public interface UpdateListener {
        void onDownloadSuccess();

        void onDownloadFailed();

        void onDownloadProgress(int total, int downloaded);

        void onUpdateFound(String url);

        void onUpdateError(String err);
    }

    static class UpdateRes {
        public String updateDataUrl;
        public int code;
        public String msg;

        @Override
        public String toString() {
            return "UpdateRes{" +
                    "code=" + code +
                    ", msg='" + msg + '\'' +
                    ", updateDataUrl='" + updateDataUrl + '\'' +
                    '}';
        }
    }
}
