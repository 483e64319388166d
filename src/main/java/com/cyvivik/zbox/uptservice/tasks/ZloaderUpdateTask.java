/*
 * Sends a list of bundled zloader files to the box one after another. onZloaderUpdating copies
 * queuedFiles into pendingFiles, opens the first file and announces its name, size and MD5. Data
 * requests then read slices of the current file. Each onUpdateDone closes that file and either
 * announces the next one or tells the daemon all files are done. currentFile, currentStream,
 * currentSize and bytesRead describe the file in transfer, are set together by prepareNextFile and
 * are cleared by onUpdateFail.
 */
package com.cyvivik.zbox.uptservice.tasks;

import android.app.Activity;

import com.cyvivik.zbox.application.AppApplication;
import com.cyvivik.zbox.deamonservice.bean.AVBeans;
import com.cyvivik.zbox.deamonservice.callback.DaemonCallback;
import com.cyvivik.zbox.main.view.MainActivity;
import com.cyvivik.zbox.uptservice.StateManager;
import com.cyvivik.zbox.view.ZboxUpdatingActivity;
import com.obsalix.commonlib.utils.ContextUtils;
import com.obsalix.commonlib.utils.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ZloaderUpdateTask implements StateManager.ZloaderUpdateListener {
    DaemonCallback daemon;

    public ZloaderProgressListener progressListener;

    /**
     * Pairs a raw resource with the file name sent to the box. computeMd5 opens its own stream of
     * the resource, so hashing does not move currentStream.
     */
    class ZloaderFile {
        int rawResId;
        String fileName;

        public String computeMd5() {
            InputStream ins = AppApplication.getInstance().getResources().openRawResource(rawResId);
            String md5 = ContextUtils.getStreamMd5(ins);
            try {
                ins.close();
            } catch (IOException e) {
                Logger.logError("UpdateZloaderTask", e);
            }
            Logger.log("UpdateZloaderTask", " beginToTransfer, md5:" + md5);
            return md5;
        }
    }

    private ZloaderFile currentFile;
    private InputStream currentStream;
    private List<ZloaderFile> pendingFiles;
    /**
     * Source list copied at each onZloaderUpdating; only the copy in pendingFiles is consumed, so
     * this list stays whole for a later run.
     */
    private List<ZloaderFile> queuedFiles = new ArrayList<>();

    /**
     * Size of the current file when it was opened, and bytes of it sent so far; both restart at
     * each new file.
     */
    private int currentSize = 0;
    private int bytesRead = 0;

    private static ZloaderUpdateTask instance;

    static {
        instance = new ZloaderUpdateTask();
    }

    private ZloaderUpdateTask() {
    }

    public static ZloaderUpdateTask getInstance() {
        return instance;
    }

    @Override
    public void setDaemonCallback(DaemonCallback drv) {
        this.daemon = drv;
    }

    /**
     * 接收文件传输数据请求
     */
    @Override
    public void onUpdateRequest(AVBeans.UpdateDataReqMsg msg) {
        Logger.log("UpdateZloaderTask", " onGetZloaderImgReq, msg" + msg);
        // Needs a file opened by prepareNextFile first, since readChunk reads currentStream
        // without a null check.
        byte[] data = readChunk(msg.length);
        daemon.sendZloaderUpdateData(data);
    }

    /**
     * 显示升级页面并开始传输第一个文件
     */
    @Override
    public void onZloaderUpdating() {
        Logger.log("UpdateZloaderTask", " onUpdating, ");
        Activity activity = AppApplication.getCurrentActivity();
        // An open ZboxUpdatingActivity is also kept here, unlike in onUpdateAllDone.
        if (activity != null && !(activity instanceof MainActivity) && !(activity instanceof ZboxUpdatingActivity)) {
            Logger.log("UpdateZloaderTask", "updating page show, close:" + activity);
            activity.finish();
        }
        ZboxUpdatingActivity.launch(AppApplication.getInstance(), "updating");
        // With nothing queued the page is still shown, but no file is announced.
        if (queuedFiles != null && queuedFiles.size() > 0) {
            pendingFiles = new ArrayList<ZloaderFile>();
            pendingFiles.addAll(queuedFiles);
            // If the first file cannot be opened, nothing is announced.
            if (prepareNextFile()) {
                String md5 = currentFile.computeMd5();
                daemon.sendZloaderUpdateFileInfo(currentFile.fileName, currentSize, md5);
            }
        }
    }


    /**
     * 当前文件传输完成，继续传输下一个文件
     */
    @Override
    public void onUpdateDone() {
        Logger.log("UpdateZloaderTask", " onUpdateDone, ");
        try {
            if (currentStream != null) currentStream.close();
        } catch (Exception e) {
            Logger.logError("UpdateZloaderTask", e);
        }
        // Once the last file is done, the all-done message is sent instead of another command.
        if (prepareNextFile()) {
            String md5 = currentFile.computeMd5();
            daemon.sendZloaderUpdateFileInfo(currentFile.fileName, currentSize, md5);
        } else {
            daemon.sendZloaderUpdateDone();
        }
    }

    /**
     * 关闭其他页面并显示升级完成页面
     */
    @Override
    public void onUpdateAllDone() {
        Activity activity = AppApplication.getCurrentActivity();
        if (activity != null && !(activity instanceof MainActivity)) {
            Logger.log("UpdateZloaderTask", "update done page show, close:" + activity);
            activity.finish();
        }
        ZboxUpdatingActivity.launch(AppApplication.getInstance(), "update done");
        // Only the remaining copy is cleared; queuedFiles keeps its entries.
        if (pendingFiles != null) pendingFiles.clear();
    }

    /**
     * 升级失败，重置状态
     */
    @Override
    public void onUpdateFail(boolean needRestart) {
        Logger.log("UpdateZloaderTask", " onUpdateFail, needRestart:" + needRestart);
        // Clears progress and the remaining files. Only needRestart also restarts the box.
        currentFile = null;
        currentSize = 0;
        bytesRead = 0;
        if (pendingFiles != null) pendingFiles.clear();
        if (needRestart) {
            daemon.restartZbox();
        }
    }

    /**
     * Takes the head of pendingFiles and opens it. Returns true only on a successful open, and
     * false for a null or empty list, a null entry or a failed open. The entry is removed before
     * opening, so after a failure the next call moves on to the file after it.
     */
    private boolean prepareNextFile() {
        Logger.log("UpdateZloaderTask", " checkIfHasNextFile, ");
        if (pendingFiles != null && pendingFiles.size() > 0) {
            currentFile = pendingFiles.remove(0);
            if (currentFile != null) {
                boolean ret = false;
                try {
                    // A stream that a failed update left open is closed first.
                    if (currentStream != null) {
                        currentStream.close();
                    }
                    currentStream = AppApplication.getInstance().getResources().openRawResource(currentFile.rawResId);
                    bytesRead = 0;
                    currentSize = currentStream.available();
                    ret = true;
                    Logger.log("UpdateZloaderTask", " checkIfHasNextFile, fileName:" + currentFile.fileName + ",size:" + currentSize);
                    return ret;
                } catch (Exception e) {
                    Logger.logError("UpdateZloaderTask", e);
                }
            }
        }
        return false;
    }

    /**
     * Returns the next slice of at most max bytes. For a 5000-byte file and max 2048, the calls
     * give 2048 (2048/5000), 2048 (4096/5000) and 904 (5000/5000), then an empty array with
     * onDone. onStart fires while the remaining count still equals the file size. Unlike
     * FirmwareUpdateTask, bytesRead advances whether or not a listener is set.
     */
    private byte[] readChunk(int max) {
        byte[] mCurrentData = null;
        try {
            int ins = currentStream.available();
            if (ins == currentSize && progressListener != null) {
                progressListener.onStart();
            }
            if (ins == 0) {
                mCurrentData = new byte[0];
                if (progressListener != null) {
                    progressListener.onDone();
                }
                return mCurrentData;
            } else if (ins > max) {
                mCurrentData = new byte[max];
            } else {
                mCurrentData = new byte[ins];
            }
            currentStream.read(mCurrentData);
            bytesRead += mCurrentData.length;
            Logger.log("UpdateZloaderTask", " readData, process: " + bytesRead + "/" + currentSize);
            if (progressListener != null) {
                progressListener.onProgress(currentSize, bytesRead);
            }
        } catch (IOException e) {
            Logger.logError("UpdateZloaderTask", e);
        }
        return mCurrentData;
    }


    /**
     * Counts are in bytes of the current file and restart for each file.
     */
    public interface ZloaderProgressListener {
        void onStart();

        void onProgress(int total, int done);

        void onDone();
    }


}
