/*
 * Sends the OEM icon from the app's assets to the box. needsOemIcon decides whether a custom icon
 * exists, and startIconSend opens the asset and announces its name and size. Each data request
 * then gets the next slice of up to the requested length, and a request after the last byte gets
 * an empty array. Done and fail both hand control back through daemon.onOemIconDone.
 */
package com.cyvivik.zbox.uptservice.tasks;

import android.text.TextUtils;

import com.cyvivik.zbox.application.AppApplication;
import com.cyvivik.zbox.config2.ConfigManager;
import com.cyvivik.zbox.deamonservice.bean.AVBeans;
import com.cyvivik.zbox.deamonservice.callback.DaemonCallback;
import com.cyvivik.zbox.uptservice.StateManager;
import com.obsalix.commonlib.utils.log.Logger;

import java.io.IOException;
import java.io.InputStream;

public class IconTransferTask implements StateManager.IconTransferListener {
    DaemonCallback daemon;
    /**
     * Keeps its read position between data requests, so each request continues where the last one
     * stopped.
     */
    InputStream iconStream = null;
    private static IconTransferTask instance;

    static {
        instance = new IconTransferTask();
    }

    private IconTransferTask() {
    }

    public static IconTransferTask getInstance() {
        return instance;
    }

    /**
     * On success, iconStream is replaced by a new stream at the start of the asset and the previous
     * one is closed. If opening fails, the previous value is kept.
     */
    public void openIcon() {
        try {
            String path = ConfigManager.getOemIconPath();
            Logger.log("IconTransferTask", " initIconData, icon-path:" + path);
            InputStream opened = AppApplication.getInstance().getAssets().open(path);
            if (iconStream != null) {
                iconStream.close();
            }
            iconStream = opened;
        } catch (IOException e) {
            Logger.logError("IconTransferTask", e);
        }
    }

    @Override
    public boolean needsOemIcon() {
        // False when the configured name is "deficon" in any case, when the path is empty, or when
        // the asset cannot be opened. The probe opens and closes its own stream and leaves
        // iconStream untouched.
        boolean ifShouldUpdate = false;
        String name = ConfigManager.getOemIconName();
        if (!"deficon".equalsIgnoreCase(name)) {
            String path = ConfigManager.getOemIconPath();
            if (!TextUtils.isEmpty(path)) {
                try {
                    InputStream iconStream = AppApplication.getInstance().getAssets().open(path);
                    ifShouldUpdate = true;
                    iconStream.close();
                } catch (IOException e) {
                    Logger.logError("IconTransferTask", e);
                    ifShouldUpdate = false;
                }
            } else {
                ifShouldUpdate = false;
            }
            Logger.log("IconTransferTask", " ifShouldTransfer, rs:" + ifShouldUpdate + ",path:" + path);
        }
        return ifShouldUpdate;
    }

    @Override
    public void setDaemonCallback(DaemonCallback drv) {
        this.daemon = drv;
    }

    @Override
    public void startIconSend() {
        Logger.log("IconTransferTask", " beginToTransfer, ");
        // A fresh stream is opened each time, so a repeated start sends from the first byte.
        openIcon();
        String name = ConfigManager.getOemIconName();
        try {
            // Requires setDaemonCallback to have been called and iconStream to be open. The name
            // and total size are sent before any data request.
            daemon.sendOemIconInfo(name, iconStream.available());
        } catch (IOException e) {
            Logger.logError("IconTransferTask", e);
        }
    }

    @Override
    public void onOemIconRequest(AVBeans.OemIconDataReqMsg msg) {
        // Requests that arrive before the daemon is set or the stream is open get no reply.
        if (daemon != null && iconStream != null) {
            try {
                byte[] data = null;
                if (iconStream.available() > 0) {
                    Logger.log("IconTransferTask", " onGetIconDataReq msg:" + msg + "，mIns.available()：" + iconStream.available());
                    // With a 2500-byte icon and 1024-byte requests, the replies are 1024, 1024 and
                    // 452 bytes, then an empty array.
                    if (iconStream.available() > msg.length) {
                        data = new byte[msg.length];
                    } else {
                        //最后一条略短消息
                        data = new byte[iconStream.available()];
                    }
                    iconStream.read(data);
                    daemon.sendOemIconData(data);
                } else {
                    //最后一条消息 长度为0
                    daemon.sendOemIconData(new byte[0]);
                }
            } catch (IOException e) {
                Logger.logError("IconTransferTask", e);
            }
        }
    }

    @Override
    public void onIconReceiveDone() {
        Logger.log("IconTransferTask", " onTransferDone, ");
        // Success and failure end the same way: init goes on.
        daemon.onOemIconDone();
    }

    @Override
    public void onIconReceiveFail() {
        // Like onIconReceiveDone, this needs the daemon set, since it is used without a null
        // check.
        Logger.log("IconTransferTask", " onTransferFail, ");
        daemon.onOemIconDone();
    }

}
