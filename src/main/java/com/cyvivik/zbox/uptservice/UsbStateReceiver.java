/*
 * Handles USB attach and detach broadcasts. It passes the intent's device to isSupportedDevice
 * first. For a supported device, attach calls handleDeviceFound and detach calls releaseUsb; other
 * actions and unsupported devices are only logged or ignored.
 */
package com.cyvivik.zbox.uptservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.obsalix.commonlib.utils.log.Logger;

/**
 * 接收UsbManager.ACTION_USB_DEVICE_ATTACHED/ACTION_USB_DEVICE_DETACHED消息
 * */
class UsbStateReceiver extends BroadcastReceiver {
    final UPTDataService service;

    UsbStateReceiver(UPTDataService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.debug("UPTDataService", "onReceive....action:" + action);
        UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        // The filter runs before the action is checked, so an unsupported device is ignored on
        // both attach and detach.
        if (service.isSupportedDevice(usbDevice)) {
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                service.handleDeviceFound(usbDevice);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                service.releaseUsb();
            }
        } else {
            Logger.debug("UPTDataService", "not the zbox....");
        }
    }

}
