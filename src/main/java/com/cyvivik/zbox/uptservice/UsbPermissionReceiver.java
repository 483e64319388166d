/*
 * Handles the USB permission result broadcast. It always unregisters itself through the service,
 * so it handles one result per registration. If permission was granted and the intent carries a
 * device, it sets the device mode and then opens the connection.
 */
package com.cyvivik.zbox.uptservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.obsalix.commonlib.utils.log.Logger;

/**
 * 接收action=com.cyvivik.zbox.USB_PERMISSION消息
 *
 */
class UsbPermissionReceiver extends BroadcastReceiver {
    final UPTDataService service;

    UsbPermissionReceiver(UPTDataService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("UPTDataService", "onReceive: mUsbPermissionReceiver...");
        String action = intent.getAction();
        if (UPTDataService.ACTION_USB_PERMISSION.equals(action)) {
            synchronized (this) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // Unregistering comes before the grant check, so a denied request also ends this
                // registration.
                service.unregisterPermissionReceiver();
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    if (device != null) {
                        Logger.info("UPTDataService", "onReceive: usb EXTRA_PERMISSION_GRANTED...");
                        service.setDeviceMode(device);
                        service.openDeviceConnection(device);
                    }
                }
            }
        }
    }
}
