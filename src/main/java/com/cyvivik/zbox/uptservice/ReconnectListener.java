/*
 * Turns a USB send failure into a USB restart: after a failed write, it schedules
 * WriteFailedReconnectTask on the service handler to run 1000 ms later.
 */
package com.cyvivik.zbox.uptservice;

import com.cyvivik.zbox.uptservice.UsbDataSender.SendErrorCallback;

/**
 * 实现写入发送失败重连的监听
 */
class ReconnectListener implements SendErrorCallback {
    final UPTDataService service;

    ReconnectListener(UPTDataService service) {
        this.service = service;
    }

    @Override
    public void onSendFailed() {
        service.handler.postDelayed(new WriteFailedReconnectTask(this), 1000);
    }
}
