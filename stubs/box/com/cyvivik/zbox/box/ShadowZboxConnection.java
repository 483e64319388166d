/*
 * Part of the zBox stand-in: the USB connection to the box under Robolectric. Bulk OUT transfers
 * reach ZboxStandIn.write and bulk IN transfers take the box's next block (Robolectric's own
 * connection shadow never returns device data).
 */
package com.cyvivik.zbox.box;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Always succeeds here, while Android's claimInterface returns false when the interface can't be
 * claimed.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowZboxConnection {

    @Implementation
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        return true;
    }

    @Implementation
    protected boolean releaseInterface(UsbInterface intf) {
        return true;
    }

    @Implementation
    protected void close() {
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        ZboxStandIn box = ZboxStandIn.current;
        if (box == null) {
            return -1;
        }
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            return box.write(buffer, length);
        }
        return box.read(buffer, length, timeout);
    }
}
