/*
 * Runnable that logs and asks UPTDataService to rescan its USB device list through checkUsbList,
 * so it can be posted to a handler.
 */
package com.cyvivik.zbox.uptservice;

import com.obsalix.commonlib.utils.log.Logger;

/**
 * 重新连接usb任务
 * */
class ReconnectUsbTask implements Runnable {
    final UPTDataService service;

    ReconnectUsbTask(UPTDataService service) {
        this.service = service;
    }

    @Override
    public void run() {
        Logger.debug("UPTDataService", "reConnect USB!!!");
        service.checkUsbList();
    }
}
