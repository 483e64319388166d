/*
 * Runs an Android service that finds a supported USB device by vendor and product ID, opens its
 * bulk endpoints and links it to the StateManager singleton. StateManager calls back through the
 * CommandSender methods; each one builds a "#"-delimited text command, sometimes followed by raw
 * bytes, and passes it to UsbDataSender. A ReadDataThread reads frames that begin with a "UPT"
 * header and a nine-digit length, then queues them on UptDataReceiver. The static endpoint and
 * connection fields are shared by the connect path, the reader thread and the release paths.
 * Main-looper handler tasks watch for a stalled attach or init state and tear down and reconnect
 * the link.
 */
package com.cyvivik.zbox.uptservice;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.cyvivik.zbox.R;
import com.cyvivik.zbox.application.AppApplication;
import com.cyvivik.zbox.config2.GlobalDataManager;
import com.cyvivik.zbox.deamonservice.callback.ServiceControl;
import com.cyvivik.zbox.settings.ContextUtils;
import com.cyvivik.zbox.uptservice.tasks.AudioTaskDealer;
import com.cyvivik.zbox.uptservice.tasks.FirmwareUpdateTask;
import com.cyvivik.zbox.uptservice.tasks.IconTransferTask;
import com.cyvivik.zbox.uptservice.tasks.RomTransferTask;
import com.cyvivik.zbox.uptservice.tasks.ZloaderUpdateTask;
import com.obsalix.commonlib.utils.log.Logger;

import java.util.HashMap;

@SuppressWarnings("deprecation")
public class UPTDataService extends Service implements StateManager.CommandSender {
    /**
     * Set in onCreate and cleared in onDestroy, so other code can check whether the service is
     * alive without binding to it.
     */
    public static boolean isRunning = false;
    private LocalBinder binder;
    private StateManager stateManager = null;
    private StateManager.FirmwareUpdateListener firmwareUpdateTask;
    private StateManager.RomTransferListener romTransferTask;
    private StateManager.IconTransferListener iconTransferTask;
    private StateManager.ZloaderUpdateListener zloaderUpdateTask;
    private AudioTaskDealer audioTaskDealer;
    Handler handler;
    UsbDataSender dataSender;
    ReadDataThread readThread;
    /**
     * Passed to UsbDataSender.configure in startReceiving together with the endpoints, so send
     * errors are reported back through this service.
     */
    UsbDataSender.SendErrorCallback usbCallback = new ReconnectListener(this);

    /**
     * A single instance is reused so that handler.removeCallbacks can cancel the pending check
     * before a new one is posted, which keeps at most one check queued.
     */
    StateCheckTask stateCheckTask = new StateCheckTask();
    /**
     * Used after a device is found and while waiting to leave usb_attach; initTimeoutMs is used
     * after INIT is sent and while waiting to leave usb_to_init.
     */
    private int attachTimeoutMs = 10000;
    private int initTimeoutMs = 2000;

    VersionCheckTask versionCheckTask = new VersionCheckTask();

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        Logger.info("UPTDataService", "onCreate....");
        ContextUtils.sendMode(AppApplication.getInstance().getApplicationContext(), "com.cyvivik.zbox.MODE_CHANGE", "MODE_APP_STARTED");

        // Bound to the main looper, so timeout checks, reconnects and permission requests all run
        // on the main thread and not on the reader thread.
        handler = new Handler(Looper.getMainLooper());
        stateManager = StateManager.getInstance();
        stateManager.setHandler(handler);
        stateManager.setCommandSender(this);
        binder = new LocalBinder();

        audioTaskDealer = AudioTaskDealer.getInstance();
        audioTaskDealer.init(stateManager);
        stateManager.setAudioTaskListener(audioTaskDealer);

        zloaderUpdateTask = ZloaderUpdateTask.getInstance();
        zloaderUpdateTask.setDaemonCallback(stateManager);
        stateManager.setZloaderUpdateListener(zloaderUpdateTask);

        firmwareUpdateTask = FirmwareUpdateTask.getInstance();
        firmwareUpdateTask.setDaemonCallback(stateManager);
        stateManager.setFirmwareUpdateListener(firmwareUpdateTask);

        romTransferTask = RomTransferTask.getInstance();
        romTransferTask.setDaemonCallback(stateManager);
        stateManager.setRomTransferListener(romTransferTask);

        iconTransferTask = IconTransferTask.getInstance();
        iconTransferTask.setDaemonCallback(stateManager);
        stateManager.setIconTransferListener(iconTransferTask);

        // Must be assigned before checkUsbList, because a device that already has permission goes
        // straight into startReceiving, which calls dispatcher.start().
        dispatcher = UptDataReceiver.getInstance();
        dispatcher.setCallback(stateManager);

        // registerUsbReceiver assigns usbManager, which checkUsbList reads, so these two calls
        // must stay in this order.
        registerUsbReceiver();
        checkUsbList();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void requestZboxState() {
        // Like every command method below, this drops the message silently while dataSender is
        // null, that is, until startReceiving has run once after a successful interface claim.
        Logger.info("UPTDataService", "reqZboxState...uptDataSender?null:" + (dataSender == null));
        if (dataSender != null) {
            dataSender.send("REQUEST ZBOX STATE", false);
        }
    }

    @Override
    public void restart() {
        Logger.info("UPTDataService", "sendRestart...");
        if (dataSender != null) {
            dataSender.send("REQUEST ZBOX RESTART", false);
        }
    }

    @Override
    public void initZbox(int width, int height, int rate, String format, String display_for,
                         String day_night_mode, String android_type,
                         String update_mode) {
        // Example: width 800, height 480, rate 30, format "H264" gives
        // "INIT#WIDTH:800#HEIGHT:480#RATE:30#FORMAT:H264#DISPLAY:..." and ends with the fixed
        // IPHONETYPE field and the UPDATEMODE field, each followed by "#".
        String initMsg = "INIT#WIDTH:" + width
                + "#HEIGHT:" + height
                + "#RATE:" + rate
                + "#FORMAT:" + format
                + "#DISPLAY:" + display_for
                + "#NIGHTMODE:" + day_night_mode
                + "#ANDROIDTYPE:" + android_type
                + "#IPHONETYPE:CARPLAY#UPDATEMODE:" + update_mode + "#";
        Logger.info("UPTDataService", "sendInitMsg str:" + initMsg);
        if (dataSender != null) {
            dataSender.send(initMsg, false);
        }

        // Armed even when dataSender is null; while the state stays usb_to_init, StateCheckTask
        // then re-requests the state every initTimeoutMs.
        scheduleInitTimeout();
    }

    @Override
    public void requestVideoFrame() {
        if (dataSender != null) {
            // The request counter in GlobalDataManager.stats is incremented only when the request
            // is actually handed to the sender.
            GlobalDataManager.stats.reqVideo += 1;
            dataSender.send("REQUEST VIDEO FRAME", false);
        }
    }

    @Override
    public void pauseStream() {
        Logger.info("UPTDataService", " sendVideoHide, ");
        if (dataSender != null) {
            dataSender.send("VIDEO HIDE", false);
        }
    }

    @Override
    public void requestAudioFrame() {
        if (dataSender != null) {
            GlobalDataManager.stats.reqAudio += 1;
            dataSender.send("REQUEST AUDIO FRAME", false);
        }
    }

    @Override
    public void requestAltAudioFrame() {
        if (dataSender != null) {
            dataSender.send("REQUEST AUDIO ALT FRAME", false);
        }
    }

    @Override
    public void sendHeartbeat() {
        if (dataSender != null) {
            dataSender.send("VIDEO HEARTBEAT", false);
        }
    }

    @Override
    public void requestVersion() {
        Logger.info("UPTDataService", " reqZboxVer, uptDataSender:" + (dataSender == null));
        if (dataSender != null) {
            dataSender.send("REQUEST ZBOX VERSION", false);
        }
    }

    @Override
    public void sendZloaderUpdateFileInfo(String fileName, int total, String md5) {
        // Example: fileName "a.bin" with total 1024 gives
        // "UPDATE#FILENAME:a.bin#TOTAL:1024#MD5:<md5>#".
        String msg = "UPDATE#FILENAME:" + fileName
                + "#TOTAL:" + String.valueOf(total)
                + "#MD5:" + md5 + "#";
        Logger.info("UPTDataService", " sendZloaderUpdateFileInfo, msg:" + msg);
        if (dataSender != null) {
            dataSender.send(msg, false);
        }
    }

    @Override
    public void sendZloaderUpdateData(byte[] buffer) {
        if (dataSender != null) {
            // The text prefix carries the payload length in front of the raw bytes; a 4096-byte
            // buffer goes out as "UPDATE#LEN:4096#" followed by the buffer.
            String str = "UPDATE#LEN:" + buffer.length + "#";
            dataSender.sendWithBytes(str, buffer, false);
        }
    }

    @Override
    public void sendZloaderUpdateDone() {
        String msg = "UPDATE#ALL FILE SEND DONE#";
        Logger.info("UPTDataService", " sendZloaderUpdateDataDone, msg:" + msg);
        if (dataSender != null) {
            dataSender.send(msg, false);
        }
    }

    @Override
    public void sendFirmwareUpdateData(byte[] buffer) {
        if (dataSender != null) {
            // Uses the same "UPDATE#LEN:" framing as sendZloaderUpdateData, so both update paths
            // look identical on the wire.
            String str = "UPDATE#LEN:" + buffer.length + "#";
            dataSender.sendWithBytes(str, buffer, false);
        }
    }

    @Override
    public void sendRomFileInfo(String fileName, int fileSize, String md5) {
        Logger.info("UPTDataService", " sendImgFileInfo, fileName:" + fileName + ",fileSize:" + fileSize + ",md5:" + md5);
        if (dataSender != null) {
            String msg = "ROM#FILENAME:" + fileName
                    + "#TOTAL:" + String.valueOf(fileSize)
                    + "#MD5:" + md5 + "#";
            dataSender.send(msg, false);
        }
    }

    @Override
    public void sendRomData(byte[] data) {
        if (dataSender != null) {
            Logger.info("UPTDataService", " sendImgData, data:" + data.length);
            String str = "ROM#LEN:" + data.length + "#";
            dataSender.sendWithBytes(str, data, false);
        }
    }

    @Override
    public void sendMicData(byte[] data) {
        if (dataSender != null) {
            String str = "MIC#LEN:" + data.length + "#";
            dataSender.sendWithBytes(str, data, false);
        }
    }

    @Override
    public void sendTouch(int action, int x, int y) {
        // Action codes 0, 1 and 2 map to UP, DOWN and MOVE; any other code leaves the state field
        // empty, so action 3 at (10, 20) gives "TOUCH#STATE:#10:20#".
        String actionStr = (action == 0) ? "UP" :
                (action == 1) ? "DOWN" :
                        (action == 2) ? "MOVE" : "";
        String msg = "TOUCH#STATE:" + actionStr + "#"
                + x + ":" + y + "#";

        if (dataSender != null) {
            // Touch and hard-key messages pass true as the second send argument; every other
            // command passes false.
            dataSender.send(msg, true);
        }
    }

    @Override
    public void sendHardKey(String state, int keyCode) {
        // Example: state "DOWN" with keyCode 4 gives "HARD KEY#STATE:DOWN#KEY VALUE:4#".
        String str = "HARD KEY#STATE:" + state + "#KEY VALUE:" + keyCode + "#";

        if (dataSender != null) {
            dataSender.send(str, true);
        }
    }

    @Override
    public void requestZboxInfo() {
        if (dataSender != null) {
            dataSender.send("REQUEST ZBOX INFO", false);
        }
    }

    @Override
    public void sendOemIconInfo(String fileName, int fileSize) {
        String msg = "OEMICON#OEMICON_NAME:" + fileName + "#TOTAL:" + fileSize + "#";
        if (dataSender != null) {
            dataSender.send(msg, false);
        }
    }

    @Override
    public void sendOemIconData(byte[] data) {
        String str = "OEMICON#LEN:" + data.length + "#";
        if (dataSender != null) {
            dataSender.sendWithBytes(str, data, false);
        }
    }

    @Override
    public void sendAudioFocus(boolean focusGained) {
        // true gives "NOTICE#AUDIO FOCUS ON#" and false gives "NOTICE#AUDIO FOCUS OFF#".
        String msg = "NOTICE#AUDIO FOCUS " + (focusGained ? "ON" : "OFF") + "#";
        Logger.info("UPTDataService", "onAudioFocusChange gain:" + focusGained + ",msg:" + msg);
        if (dataSender != null) {
            dataSender.send(msg, false);
        }
    }

//========================================================================================================================
//===========================================other methods================================================================
//========================================================================================================================

    private synchronized void startReceiving() {
        Logger.info("UPTDataService", "startLoopToReceiveData...");
        // The readThread null check makes repeated calls harmless until releaseUsb clears
        // readThread. The sender is configured with the static endpoints and connection, so this
        // must only run after openDeviceConnection has filled them. The dispatcher is started
        // before the reader so that enqueued frames have a consumer.
        if (readThread == null) {
            dataSender = UsbDataSender.getInstance();
            dataSender.configure(writeEndpoint, usbConnection, usbCallback);
            dataSender.start();
            dispatcher.start();

            readThread = new ReadDataThread();
            readThread.start();
        }
    }

    //=============read from the usb===================================================================
    class StopFlag {
        /**
         * volatile so that stopReading, called from the main thread, is seen by the reader loop on
         * its next check.
         */
        public volatile boolean stopped = false;
    }
    class ReadState {
        /**
         * Set to false when a body read runs into a new "UPT" header; the array returned in that
         * case is the new header block, not body data.
         */
        public boolean bodyValid = true;
    }
    //===================from usb to rec===================
    class ReadDataThread extends Thread {
        private StopFlag stopFlag = new StopFlag();

        public ReadDataThread() {
        }

        /**
         * Only raises the flag; the loop notices it within one 300 ms bulkTransfer timeout, and
         * the thread then closes the connection itself.
         */
        public void stopReading() {
            Logger.info("UPTDataService", "ReadDataThread...exit!!!");
            stopFlag.stopped = true;
        }

        @Override
        public void run() {
            super.run();
            Logger.info("UPTDataService", "ReadDataThread...run...tid:" + Thread.currentThread().getId());

            // Mode is set by setDeviceMode from the product ID before the connection is opened;
            // mode 0, the value after releaseUsb, makes the thread exit without reading.
            int mode = GlobalDataManager.getInstance().getMode();
            if (mode == 0) {
                Logger.info("UPTDataService", " ReadDataThread, uptVer Unknown!!");
                return;
            }
            // State and version requests are queued before the read loop starts, so the first
            // replies are read by the loop below.
            requestZboxState();
            GlobalDataManager.getInstance().setPaused(false);
            requestVersion();

            // Mode 1 reads in 2048-byte units through readLargeFrames; any other non-zero mode
            // reads in 512-byte units.
            if (mode == 1) {
                readLargeFrames(stopFlag);
            } else {
                readSmallFrames(stopFlag);
            }
            // The connection is closed here on the reader thread, after the last bulkTransfer has
            // returned.
            releaseUsbConnection();
            Logger.info("UPTDataService", "ReadDataThread....exit");
        }
    }

    /**
     * Discards 2048-byte blocks until one starts with the header, then reads the body. If the body
     * read runs into another header, that block becomes the new header and reading restarts, so a
     * cut-off frame is dropped in favour of the next one. The enqueued array holds only the blocks
     * read after the header block. A parse error is logged and the loop goes on.
     */
    private void readLargeFrames(StopFlag stopFlag) {
        ReadState readState = new ReadState();
        byte[] dataBuffer = null, dataHead = null;
        while (!stopFlag.stopped) {
            try {
                // A new array is needed on each pass, because earlier buffers have been handed to
                // the dispatcher and may still be in use.
                dataHead = new byte[2048];
                bulkRead(dataHead, stopFlag);
                if (stopFlag.stopped) {
                    return;
                }
                if (!isUptHeader(dataHead)) {
                    Logger.info("UPTDataService", "\t\tnot the UPT head =======================");
                    continue;
                }
                readState.bodyValid = true;
                dataBuffer = null;
                while (!stopFlag.stopped) {
                    dataBuffer = readLargeBody(dataHead, stopFlag, readState);
                    if (readState.bodyValid) {
                        break;
                    } else {
                        Logger.info("UPTDataService", " not UPT body data!! continue to get body");
                        dataHead = dataBuffer;
                    }
                }
                if (stopFlag.stopped) {
                    return;
                }
                if (dataBuffer == null) {
                    Logger.info("UPTDataService", "upt body data get faild");
                    continue;
                }

                dispatcher.enqueue(dataBuffer);
            } catch (Exception e) {
                Logger.error("UPTDataService", e);
            }
        }
    }

    /**
     * Works in 512-byte blocks, and the header block is part of the frame that gets enqueued. A
     * length of 512 or less enqueues the single 512-byte block as it is. A larger length allocates
     * a buffer of that length, copies the header block to its front and fills the rest through
     * readSmallBody.
     */
    private void readSmallFrames(StopFlag stopFlag) {
        ReadState readState = new ReadState();
        byte[] dataBuffer = null;
        while (!stopFlag.stopped) {
            try {
                dataBuffer = new byte[512];
                bulkRead(dataBuffer, stopFlag);
                if (stopFlag.stopped) {
                    return;
                }
                if (!isUptHeader(dataBuffer)) {
                    // Logs the first 40 characters of the discarded block as text.
                    Logger.info("UPTDataService", "\t\tnot the UPT head =======================headtmp:" + new String(dataBuffer).substring(0, 40));
                    continue;
                }
                readState.bodyValid = true;
                //the length of data in the data portion of the data package to read
                int bodyLen = parseBodyLength(dataBuffer);
                // Example: a length of 1536 allocates 1536 bytes with the header block at offset
                // 0; readSmallBody then reads two more blocks into offsets 512 and 1024.
                if (bodyLen > 512) {
                    //if the data size gt 512, need to read multiple times
                    byte[] dataHead = new byte[bodyLen];
                    System.arraycopy(dataBuffer, 0, dataHead, 0, dataBuffer.length);
                    dataBuffer = dataHead;
                    while (!stopFlag.stopped) {
                        dataBuffer = readSmallBody(dataBuffer, stopFlag, readState);
                        if (readState.bodyValid) {
                            break;
                        } else {
                            Logger.info("UPTDataService", " not UPT body data!! continue to get body");
                            // The interrupting block is itself a header: if its length fits in 512
                            // bytes, that block is a whole frame and is enqueued as it is; if not,
                            // a larger buffer is built around it and the body read is retried.
                            int totalLen = parseBodyLength(dataBuffer);
                            if (totalLen <= 512) {
                                break;
                            } else {
                                byte[] dataHeadTmp = new byte[totalLen];
                                System.arraycopy(dataBuffer, 0, dataHeadTmp, 0, dataBuffer.length);
                                dataBuffer = dataHeadTmp;
                            }
                        }
                    }
                }

                if (stopFlag.stopped) {
                    return;
                }

                if (dataBuffer == null) {
                    Logger.info("UPTDataService", "upt body data get faild");
                    continue;
                }

                dispatcher.enqueue(dataBuffer);
            } catch (Exception e) {
                Logger.error("UPTDataService", e);
            }
        }
    }

    // the 9 ASCII digits after the "UPT" header hold the total package length
    private int parseBodyLength(byte[] dataBuffer) {
        // Example: a block starting "UPT000001536" gives 1536. Non-digit bytes make
        // Integer.parseInt throw NumberFormatException, which the read loops catch and log before
        // reading the next block.
        byte[] lenTmp = new byte[9];
        System.arraycopy(dataBuffer, 3, lenTmp, 0, lenTmp.length);
        int bodyLen = Integer.parseInt(new String(lenTmp));
        return bodyLen;
    }

    /**
     * Retries 300 ms bulk transfers until one returns a non-negative count, the stop flag is set
     * or the connection or read endpoint is null. In the null case the buffer stays all zeros,
     * fails the header check and is skipped.
     */
    private boolean bulkRead(byte[] dataBuffer, StopFlag stopFlag) {
        while (!stopFlag.stopped && usbConnection != null && readEndpoint != null) {
            boolean ret = usbConnection.bulkTransfer(readEndpoint, dataBuffer, dataBuffer.length, 300) >= 0;
            if (ret) break;
        }
        return true;
    }

    /**
     * Reads the ceiling of bodyLen / 2048 blocks. Example: a length of 5000 gives 3 reads, and the
     * last copy takes min(2048, 5000 - 4096) = 904 bytes. If the loop is stopped part way, the
     * partial buffer comes back with bodyValid true, and the caller's stop check returns before it
     * is enqueued.
     */
    private byte[] readLargeBody(byte[] dataHead, StopFlag stopFlag, ReadState readState) {
        // process the body data
        // 1. get body length
        byte[] totalLengthTmp = new byte[9];
        System.arraycopy(dataHead, 3, totalLengthTmp, 0, totalLengthTmp.length);
        int bodyLen = Integer.parseInt(
                new String(totalLengthTmp)
        );

        // 2. to read the data multiple times
        int readTimes = (bodyLen + 2047) / 2048;
        byte[] dataBuffer = new byte[bodyLen];
        for (int i = 0; i < readTimes; i++) {
            if (stopFlag.stopped) {
                break;
            }
            byte[] dataTmp = new byte[2048];
            bulkRead(dataTmp, stopFlag);

            if (isUptHeader(dataTmp)) {
                Logger.info("UPTDataService", " not UPT body data!!");
                readState.bodyValid = false;
                return dataTmp;
            }

            System.arraycopy(
                    dataTmp,
                    0,
                    dataBuffer,
                    i * 2048,
                    Math.min(dataTmp.length, bodyLen - i * 2048)
            );
        }

        readState.bodyValid = true;

        return dataBuffer;
    }

    /**
     * The buffer already holds the header block at offset 0, so only readTimes - 1 further blocks
     * are read, each copied to offset (i + 1) * 512.
     */
    private byte[] readSmallBody(byte[] dataBuffer, StopFlag stopFlag, ReadState readState) {

        // 2. to read the data multiple times
        int readTimes = dataBuffer.length / 512;
        for (int i = 0; i < readTimes - 1; i++) {
            if (stopFlag.stopped) {
                break;
            }
            byte[] dataTmp = new byte[512];
            bulkRead(dataTmp, stopFlag);

            if (isUptHeader(dataTmp)) {
                Logger.info("UPTDataService", " not UPT body data!!");
                readState.bodyValid = false;
                return dataTmp;
            }

            System.arraycopy(
                    dataTmp,
                    0,
                    dataBuffer,
                    (i + 1) * 512,
                    dataTmp.length
            );
        }

        readState.bodyValid = true;

        return dataBuffer;
    }

    // header starts with "UPT"
    private boolean isUptHeader(byte[] data) {
        // Only the first three bytes are compared, so every caller's buffer must hold at least
        // three bytes; the 512- and 2048-byte blocks always do.
        return data[0] == 85
                && data[1] == 80
                && data[2] == 84;
    }

    //======dispatch====================================================================================
    private UptDataReceiver dispatcher;

    private void scheduleInitTimeout() {
        // The current state is recorded so that StateCheckTask can tell whether it changed during
        // the timeout; removeCallbacks drops any earlier pending check first.
        stateCheckTask.lastState = stateManager.getState();
        handler.removeCallbacks(stateCheckTask);
        handler.postDelayed(stateCheckTask, initTimeoutMs);
    }

    private void scheduleAttachTimeout() {
        stateCheckTask.lastState = stateManager.getState();
        handler.removeCallbacks(stateCheckTask);
        handler.postDelayed(stateCheckTask, attachTimeoutMs);
    }

    /**
     * Fires once per timeout. If the state is unchanged and still usb_attach, it clears the
     * outgoing queue, re-arms itself and restarts USB. If it is unchanged and still usb_to_init,
     * it asks for the state again and re-arms with initTimeoutMs. Any other or changed state ends
     * the chain. lastState is not updated when re-arming, so later runs compare against the first
     * snapshot.
     */
    class StateCheckTask implements Runnable {
        int lastState = 0;
        @Override
        public void run() {
            int currentState = stateManager.getState();
            Logger.info("UPTDataService", "StateCheckTask run...lastState:" + lastState + ",currState:" + currentState);
            if (lastState == currentState && lastState == StateManager.state.usb_attach.ordinal()) {
                Logger.info("UPTDataService", "StateCheckTask timeout wait attach_res...");
                if (dataSender != null) {
                    dataSender.clearQueue();
                }

                // Re-armed before restartUsb, so another attach check still follows the release
                // and reconnect.
                handler.removeCallbacks(stateCheckTask);
                handler.postDelayed(stateCheckTask, attachTimeoutMs);
                restartUsb();
            } else if (lastState == currentState && lastState == StateManager.state.usb_to_init.ordinal()) {
                Logger.info("UPTDataService", "StateCheckTask timeout wait init_res...");
                if (dataSender != null) {
                    dataSender.clearQueue();
                }

                requestZboxState();
                handler.removeCallbacks(stateCheckTask);
                handler.postDelayed(stateCheckTask, initTimeoutMs);
            }
        }
    }

    /**
     * releaseUsb stops the reader, sender and dispatcher and resets the mode; ReconnectUsbTask is
     * posted 3 seconds later through the main handler.
     */
    final void restartUsb() {
        releaseUsb();
        handler.postDelayed(new ReconnectUsbTask(this), 3000);
    }

//===========usb==========================================================================================================

    //two product here
    private static final int UPTDevice_VID = 0x0525;
    /**
     * setDeviceMode maps the first product ID to mode 1 (2048-byte reads) and the second to mode 2
     * (512-byte reads).
     */
    private static final int[] UPTDevice_PIDs = {0xA4A5, 0xA4A6};

    UsbManager usbManager;
    /**
     * These static fields are filled by openDeviceConnection, read by the reader thread and
     * UsbDataSender, and the connection is cleared by releaseUsbConnection on the reader thread.
     * checkUsbList treats a non-null usbConnection as already connected.
     */
    private static UsbEndpoint readEndpoint;
    private static UsbEndpoint writeEndpoint;
    private static UsbInterface claimedInterface;
    private static UsbDeviceConnection usbConnection;

    /**
     * The same action string is used for the PendingIntent and the receiver filter, so the
     * permission result broadcast reaches permissionReceiver.
     */
    static final String ACTION_USB_PERMISSION = "com.cyvivik.zbox.USB_PERMISSION";
    PendingIntent permissionIntent;

    /**
     * Tracks registration so that unregisterPermissionReceiver never unregisters twice; Android
     * throws IllegalArgumentException for a receiver that is not registered.
     */
    private boolean permissionRegistered = false;

    private final BroadcastReceiver usbAttachReceiver = new UsbStateReceiver(this);

    private Object usbCheckLock = new Object();
    /**
     * Read and set under usbCheckLock on entry, so only one scan runs at a time.
     */
    private boolean usbChecking = false;

    /**
     * Synchronized and guarded by the flag, so calling it repeatedly, as releaseUsb does on every
     * release, is harmless.
     */
    final synchronized void unregisterPermissionReceiver() {
        if (permissionRegistered) {
            permissionRegistered = false;
            Logger.info("UPTDataService", "unRegPermissionReciever...");
            unregisterReceiver(permissionReceiver);
        }
    }

    private void registerPermissionReceiver() {
        Logger.info("UPTDataService", "regUsbPermissionRec...");
        permissionRegistered = true;
        // permissionIntent is created here, so requestUsbPermission must call this method before
        // handing the intent to UsbManager.
        permissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0);
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        registerReceiver(permissionReceiver, filter);
    }

    private final BroadcastReceiver permissionReceiver = new UsbPermissionReceiver(this);

    private void registerUsbReceiver() {
        Logger.info("UPTDataService", "initUsbReceiver....");
        // usbManager is assigned here and nowhere else in this class, so every method that uses it
        // depends on onCreate having run this first.
        usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        registerReceiver(usbAttachReceiver, filter);
    }

    @Override
    public void checkUsbList() {
        Logger.info("UPTDataService", "toCheckUsbList...start");
        //avoid entering this method multiple times
        synchronized (usbCheckLock) {
            if (usbChecking || usbConnection != null) {
                Logger.info("UPTDataService", "usb already check or connected. ");
                return;
            }
            usbChecking = true;
        }

        HashMap<String, UsbDevice> usbDeviceList = usbManager.getDeviceList();
        Logger.info("UPTDataService", "toCheckUsbList..usbCnt:" + usbDeviceList.size());
        UsbDevice device = null;
        for (UsbDevice dev : usbDeviceList.values()) {
            Logger.info("UPTDataService", dev.getDeviceName() + ",d_" + dev.getDeviceId() + ",p_" + dev.getProductId());
            if(isSupportedDevice(dev)) {
                device = dev;
                handleDeviceFound(device);
            }
        }

        usbChecking = false;
        Logger.info("UPTDataService", "toCheckUsbList...end");
    }

    boolean isSupportedDevice(UsbDevice dev) {
        // Both conditions must hold: the vendor ID must match, and the product ID must be one of
        // the two listed.
        return UPTDevice_VID == dev.getVendorId()
                && (UPTDevice_PIDs[0] == dev.getProductId() || UPTDevice_PIDs[1] == dev.getProductId());
    }

    /**
     * With permission, the mode is set first because the reader thread needs it; then StateManager
     * is told of the insert, the attach timeout is armed and the connection is opened, which
     * starts reading. Without permission, UsbPermissionRequestTask is posted to the handler after
     * 3000 ms.
     */
    void handleDeviceFound(UsbDevice device) {
        Logger.info("UPTDataService", "box is found...");
        if (usbManager.hasPermission(device)) {
            Logger.info("UPTDataService", " HAS_Permission_ACCESS_ZBOX...");
            setDeviceMode(device);
            stateManager.onUsbInsert();
            scheduleAttachTimeout();
            openDeviceConnection(device);
        } else {
            Logger.info("UPTDataService", "NO_Permission_ACCESS_ZBOX");
            handler.postDelayed(new UsbPermissionRequestTask(this, device), 3000);
        }
    }

    void setDeviceMode(UsbDevice device) {
        // Product IDs outside these two cases leave the current mode unchanged.
        switch (device.getProductId()) {
            case 0xA4A5:
                GlobalDataManager.getInstance().setMode(1);
                break;
            case 0xA4A6:
                GlobalDataManager.getInstance().setMode(2);
                break;
        }
    }

    /**
     * An interface is skipped only when its class is not vendor-specific and its subclass is not
     * 240. Bulk endpoints are collected from it, with OUT going to writeEndpoint and the other
     * direction to readEndpoint. When both exist, the device is opened and the interface claimed
     * with force true, and reading starts. Missing endpoints are reset before the next interface
     * is tried.
     */
    void openDeviceConnection(UsbDevice device) {
        Logger.debug("UPTDataService", "initCommunication...");

        int interfaceCount = device.getInterfaceCount();
        Logger.info("UPTDataService", "interfaceCount..." + interfaceCount);
        if (interfaceCount == 0) {
            // With no interfaces only a toast is shown; the loop below does not run and no
            // connection is opened.
            com.obsalix.commonlib.utils.ContextUtils.showShortToast(this, getResources().getString(R.string.usb_err_notice));
        }

        for (int i = 0; i < interfaceCount; i++) {
            UsbInterface intf = device.getInterface(i);
            if (UsbConstants.USB_CLASS_VENDOR_SPEC != intf.getInterfaceClass()
                    && 240 != intf.getInterfaceSubclass()) {
                Logger.info("UPTDataService", "continue...");
                continue;
            }
            for (int n = 0; n < intf.getEndpointCount(); n++) {
                UsbEndpoint ep = intf.getEndpoint(n);
                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                        writeEndpoint = ep;
                    } else {
                        readEndpoint = ep;
                    }
                }
            }

            if (readEndpoint != null && writeEndpoint != null) {

                usbConnection = usbManager.openDevice(device);
                if (usbConnection == null) {
                    // A failed openDevice ends the search without trying the remaining interfaces.
                    break;
                }

                boolean claimed = usbConnection.claimInterface(intf, true);
                if (claimed) {

                    Logger.debug("UPTDataService", "initCommunication: open设备成功");
                    startReceiving();
                    break;
                } else {
                    Logger.warn("UPTDataService", "无法打开连接通道!!!");
                    // A failed claim closes the connection and nulls it, so a later checkUsbList
                    // can try again.
                    usbConnection.close();
                    usbConnection = null;
                    break;
                }
            } else {
                readEndpoint = null;
                writeEndpoint = null;
            }
        }
    }

    void requestUsbPermission(UsbDevice usbDevice) {
        // The receiver is registered, which also creates permissionIntent, before the request is
        // made, so the result broadcast is not missed.
        registerPermissionReceiver();
        usbManager.requestPermission(usbDevice, permissionIntent);
    }

    /**
     * The reader, sender and dispatcher are stopped only when a reader exists; the reader closes
     * the connection itself on exit. StateManager is always notified, the permission receiver
     * unregistered, the request tag cleared and the mode reset to 0, so a reader that starts
     * afterwards exits at once.
     */
    final void releaseUsb() {
        Logger.info("UPTDataService", "++++++++++++++++++++++++++++++++++++++++++++++++++++" +
                "releaseUsb...start.");

        if (readThread != null) {
            readThread.stopReading();
            readThread = null;
            dataSender.stop();
            dispatcher.stop();
        }

        stateManager.onUsbDetach();
        unregisterPermissionReceiver();

        // global data manager
        GlobalDataManager.getInstance().setRequestTag("");
        GlobalDataManager.getInstance().setMode(0);

        Logger.info("UPTDataService", "+++++++++++++++++++++++++++++++++++++++++++++++++++++" +
                "releaseUsb...end.");
    }

    private void releaseUsbConnection() {

        Logger.info("UPTDataService", "+++++++++++++++++++++++++++++" +
                "releaseUsbConn ...start.");

        if (usbConnection != null) {
            if (claimedInterface != null) {
                usbConnection.releaseInterface(claimedInterface);
                claimedInterface = null;
            }
            usbConnection.close(); //close会尝试释放所有资源
            usbConnection = null;
        }

        Logger.info("UPTDataService", "+++++++++++++++++++++++++++++" +
                "releaseUsbConn ...end.");
    }

    @Override
    public void onDestroy() {
        // The attach receiver is unregistered before the release so no new attach event can
        // reconnect during teardown; removeCallbacksAndMessages(null) then drops pending state
        // checks, reconnects and permission requests.
        super.onDestroy();
        unregisterReceiver(usbAttachReceiver);
        releaseUsb();
        handler.removeCallbacksAndMessages(null);
        isRunning = false;
        ContextUtils.sendMode(AppApplication.getInstance().getApplicationContext(), "com.cyvivik.zbox.MODE_CHANGE", "MODE_APP_STOPED");
    }

    /**
     * Bound clients receive the StateManager as a ServiceControl, not the service itself.
     */
    public class LocalBinder extends Binder {
        public ServiceControl getStateManager() {
            return stateManager;
        }
    }

    /**
     * Polls every 2 seconds, re-requesting the version until GlobalDataManager reports a non-empty
     * device name, then stops re-posting itself.
     */
    class VersionCheckTask implements Runnable {
        @Override
        public void run() {
            Logger.info("UPTDataService", "GetVerTask...check...ver:" + GlobalDataManager.getInstance().getDeviceName());
            if (TextUtils.isEmpty(GlobalDataManager.getInstance().getDeviceName())) {
                requestVersion();
                handler.postDelayed(versionCheckTask, 2000);
            } else {
                Logger.info("UPTDataService", "getVerTask complete....");
            }
        }
    }

}
