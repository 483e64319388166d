/*
 * Runs one second after a failed USB write, scheduled by ReconnectListener, and restarts the USB
 * link through the service that the listener holds.
 */
package com.cyvivik.zbox.uptservice;

import com.obsalix.commonlib.utils.log.Logger;

/**
 * 写入失败后重新连接usb任务
 */
class WriteFailedReconnectTask implements Runnable {
    final ReconnectListener listener;

    WriteFailedReconnectTask(ReconnectListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Logger.debug("UPTDataService", "++++++++++++++++++++++++write usb faild reConnectUsb");
        listener.service.restartUsb();
    }
}
