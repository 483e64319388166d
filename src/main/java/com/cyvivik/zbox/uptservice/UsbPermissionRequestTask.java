/*
 * Requests USB permission for the given device only when an activity is current and the UsbManager
 * reports no permission. Otherwise it does nothing and does not retry.
 */
package com.cyvivik.zbox.uptservice;

import android.hardware.usb.UsbDevice;

import com.cyvivik.zbox.application.AppApplication;
import com.obsalix.commonlib.utils.log.Logger;

/**
 * 获取usb权限任务
 * */
class UsbPermissionRequestTask implements Runnable {
    final UPTDataService service;
    final UsbDevice device;

    UsbPermissionRequestTask(UPTDataService service, UsbDevice device) {
        this.service = service;
        this.device = device;
    }

    @Override
    public void run() {
        if (AppApplication.getCurrentActivity() == null) {
            // do nothing
        } else if (!service.usbManager.hasPermission(device)) {
            Logger.debug("UPTDataService", "has no promission and no dialog poping ,so req permission.");
            service.requestUsbPermission(device);
        }
    }
}
