/*
 * Holds one shared ROM transfer. The image is opened once to compute its MD5 and again for
 * sending. Each data request then gets the next slice up to the requested length, and a request
 * after the last byte gets an empty array. Completion closes the stream, and failure asks the
 * daemon to restart the box.
 */
package com.cyvivik.zbox.uptservice.tasks;

import com.cyvivik.zbox.R;
import com.cyvivik.zbox.application.AppApplication;
import com.cyvivik.zbox.deamonservice.bean.AVBeans;
import com.cyvivik.zbox.deamonservice.callback.DaemonCallback;
import com.cyvivik.zbox.uptservice.StateManager;
import com.obsalix.commonlib.utils.ContextUtils;
import com.obsalix.commonlib.utils.log.Logger;

import java.io.IOException;
import java.io.InputStream;

/**
 * Streams the bundled ROM image to the daemon as ROM data. Its size and MD5 are announced first.
 */
public class RomTransferTask implements StateManager.RomTransferListener {
    DaemonCallback daemon;
    InputStream romStream;
    /**
     * Used only in the log line; it is never reset, so it counts across transfers.
     */
    int chunkCount;
    private static RomTransferTask instance;

    static {
        instance = new RomTransferTask();
    }

    private RomTransferTask() {
    }

    public static RomTransferTask getInstance() {
        return instance;
    }

    @Override
    public void setDaemonCallback(DaemonCallback daemonCallback) {
        this.daemon = daemonCallback;
    }

    @Override
    public void startRomTransfer() {
        Logger.log("RTransfTask", " beginToTransfer... ");
        try {
            // A stream that a failed transfer left open is closed first.
            if (romStream != null) {
                romStream.close();
            }
            romStream = AppApplication.getInstance().getResources().openRawResource(R.raw.rom_img);
            String md5 = ContextUtils.getStreamMd5(romStream);
            // The hashed stream is closed and a fresh one opened, so data requests begin at the
            // first byte whatever the hash read.
            romStream.close();
            Logger.log("RTransfTask", " beginToTransfer, md5:" + md5);
            romStream = AppApplication.getInstance().getResources().openRawResource(R.raw.rom_img);
            // Without a daemon the stream is opened but nothing is announced.
            if (romStream != null && daemon != null) {
                daemon.sendRomFileInfo("rom.img", romStream.available(), md5);
            }
        } catch (Exception e) {
            Logger.logError("RTransfTask", e);
        }
    }

    @Override
    public void onImageRequest(AVBeans.ImgDataReqMsg msg) {
        // Requests are ignored when the daemon is unset or the stream is gone, such as after
        // onRomReceiveDone.
        if (daemon != null && romStream != null) {
            try {
                byte[] data = null;
                if (romStream.available() > 0) {
                    Logger.log("RTransfTask", " onGetAppImgReq msg:" + msg + "，mIns.available()：" + romStream.available() + ", cnt:" + chunkCount++);
                    // With 3000 bytes left and 1024-byte requests, the replies are 1024, 1024 and
                    // 952 bytes, then an empty array.
                    if (romStream.available() > msg.length) {
                        data = new byte[msg.length];
                    } else {
                        //最后一条略短消息
                        data = new byte[romStream.available()];
                    }
                    romStream.read(data);
                    daemon.sendRomData(data);
                } else {
                    //最后一条消息 长度为0
                    daemon.sendRomData(new byte[0]);
                }
            } catch (IOException e) {
                Logger.logError("RTransfTask", e);
            }
        }
    }

    @Override
    public void onRomReceiving() {
        Logger.log("RTransfTask", " onTransfering, ");
    }

    @Override
    public void onRomReceiveDone() {
        Logger.log("RTransfTask", " onTransferDone, ");
        if (romStream != null) {
            try {
                romStream.close();
            } catch (IOException e) {
                Logger.logError("RTransfTask", e);
            }
            romStream = null;
        }
    }

    @Override
    public void onRomReceiveFail() {
        Logger.log("RTransfTask", " onTransferFail, ");
        // The stream stays open; the next startRomTransfer closes it before reopening.
        daemon.restartZbox();
    }
}
