/*
 * Serves the bundled firmware image to the box in chunks and drives the update pages.
 * startFirmwareUpdate opens the image and records its size, and isUpdateAllowed then reports
 * whether unread bytes remain. Each data request returns the next slice through the daemon, while
 * an optional progress listener hears start, progress and done. The U-disk done and fail events
 * both reset the counters, and only done also closes the stream.
 */
package com.cyvivik.zbox.uptservice.tasks;

import android.app.Activity;

import com.cyvivik.zbox.R;
import com.cyvivik.zbox.application.AppApplication;
import com.cyvivik.zbox.config2.ToastRunnable;
import com.cyvivik.zbox.deamonservice.bean.AVBeans;
import com.cyvivik.zbox.deamonservice.callback.DaemonCallback;
import com.cyvivik.zbox.main.view.MainActivity;
import com.cyvivik.zbox.uptservice.StateManager;
import com.cyvivik.zbox.view.ZboxUpdatingActivity;
import com.obsalix.commonlib.utils.log.Logger;

import java.io.IOException;
import java.io.InputStream;

public class FirmwareUpdateTask implements StateManager.FirmwareUpdateListener {
    /**
     * Must be set through setDaemonCallback before any data request, since onUpdateRequest calls
     * it without a null check.
     */
    DaemonCallback daemon;
    FirmwareProgressListener progressListener;
    private static FirmwareUpdateTask instance;

    static {
        instance = new FirmwareUpdateTask();
    }

    private InputStream firmwareStream;

    public static FirmwareUpdateTask getInstance() {
        return instance;
    }

    private FirmwareUpdateTask() {
    }

    @Override
    public void startFirmwareUpdate(String extra) {
        // Opens the stream at its first byte, closing one that a failed update left open, and takes
        // its size as the total for progress. The extra argument is not used.
        try {
            if (firmwareStream != null) {
                firmwareStream.close();
            }
            firmwareStream = AppApplication.getInstance().getResources().openRawResource(R.raw.firmware_bin);
            totalSize = firmwareStream.available();
        } catch (IOException e) {
            Logger.logError("FirmwareUpdateTask", e);
        }
    }

    @Override
    public void setDaemonCallback(DaemonCallback drv) {
        this.daemon = drv;
    }

    @Override
    public void onUpdateRequest(AVBeans.UpdateDataReqMsg msg) {
        // With no open stream, as before the first start or after a finished update, the request
        // is handled as a failed update.
        if (firmwareStream != null) {
            // readChunk returns null only when available() throws before an array is made.
            byte[] data = readChunk(msg.length);
            daemon.sendFirmwareUpdateData(data);
        } else {
            onUdiskUpdateFail();
        }
    }

    @Override
    public void onUdiskUpdate() {
        Activity activity = AppApplication.getCurrentActivity();
        // Only the current activity is finished, and the main screen is kept under the updating
        // page.
        if (activity != null && !(activity instanceof MainActivity)) {
            Logger.log("FirmwareUpdateTask", "updating page show, close:" + activity);
            activity.finish();
        }
        ZboxUpdatingActivity.launch(AppApplication.getInstance(), "updating");
    }

    @Override
    public void onUdiskUpdateDone() {
        Activity activity = AppApplication.getCurrentActivity();
        if (activity != null && !(activity instanceof MainActivity)) {
            Logger.log("FirmwareUpdateTask", "update done page show, close:" + activity);
            activity.finish();
        }
        ZboxUpdatingActivity.launch(AppApplication.getInstance(), "update done");
        // Resets progress, then closes and drops the stream. After this, isUpdateAllowed returns
        // false until startFirmwareUpdate runs again.
        totalSize = 0;
        done = 0;
        try {
            if (firmwareStream != null) {
                firmwareStream.close();
            }
            firmwareStream = null;
        } catch (IOException e) {
            Logger.logError("FirmwareUpdateTask", e);
        }
    }

    @Override
    public void onUdiskUpdateFail() {
        // The stream is left open and keeps its read position. This runs on the packet dispatcher,
        // so the toast is shown from the main thread.
        AppApplication.mainHandler.post(new ToastRunnable(" update fail!"));
        totalSize = 0;
        done = 0;
    }

    @Override
    public boolean isUpdateAllowed() {
        // False when there is no stream, nothing is left to read, or available() throws.
        boolean ifShouldUpdate = false;
        try {
            if (firmwareStream != null && firmwareStream.available() > 0) {
                ifShouldUpdate = true;
            }
        } catch (IOException e) {
            Logger.logError("FirmwareUpdateTask", e);
        }
        Logger.log("FirmwareUpdateTask", " ifUpdateFirmWare,  ifShouldUpdate:" + ifShouldUpdate);
        return ifShouldUpdate;
    }


    /**
     * Size of the image when it was opened, and bytes handed out since, as reported to the
     * progress listener.
     */
    private int totalSize = 0;
    private int done = 0;

    /**
     * Returns the next slice of at most max bytes. With 10000 bytes and max 4096, the calls give
     * 4096, 4096 and 1808 bytes, then an empty array that also fires onDone. onStart fires while
     * the remaining count still equals the opened size, that is before the first slice.
     */
    private byte[] readChunk(int max) {
        byte[] mCurrentData = null;
        try {
            int ins = firmwareStream.available();
            if (ins == totalSize && progressListener != null) {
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
            firmwareStream.read(mCurrentData);
            if (progressListener != null) {
                // The done count only advances while a listener is set.
                done += mCurrentData.length;
                progressListener.onProgress(totalSize, done);
            }
        } catch (IOException e) {
            Logger.logError("FirmwareUpdateTask", e);
        }
        return mCurrentData;
    }

    /**
     * Both counts are in bytes of the firmware image.
     */
    public interface FirmwareProgressListener {
        void onStart();

        void onProgress(int total, int done);

        void onDone();
    }

}
