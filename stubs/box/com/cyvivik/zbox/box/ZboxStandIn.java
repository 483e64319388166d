/*
 * Stand-in for the zBox USB box (a device, not rebuilt here): a plain device on Robolectric's USB
 * bus (vendor 0x0525, product 0xA4A5 = 2048-byte blocks or 0xA4A6 = 512-byte blocks, one
 * vendor-specific interface with a bulk IN and a bulk OUT endpoint) that answers the app's UPT
 * packets through ShadowZboxConnection. It keeps what it received so that a run can show it. A phone
 * plugging in, notices, mic requests and update states are calls on it.
 */
package com.cyvivik.zbox.box;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZboxStandIn {
    public static final int VENDOR = 0x0525;
    public static final int PRODUCT_2048 = 0xA4A5;
    public static final int PRODUCT_512 = 0xA4A6;
    private static final Pattern LEN = Pattern.compile("LEN:(\\d+)#");
    private static final Pattern TOTAL = Pattern.compile("TOTAL:(\\d+)#");

    /** the box on the bus; ShadowZboxConnection talks to it */
    static volatile ZboxStandIn current;

    public final UsbDevice device;
    final int block;
    final String version;
    final String channel;
    private final LinkedBlockingQueue<byte[]> toApp = new LinkedBlockingQueue<>();
    private final ScheduledExecutorService phoneClock = Executors.newSingleThreadScheduledExecutor();
    private ByteArrayOutputStream incoming;
    private int incomingTotal;

    /** every header the box received, in order */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    public final ByteArrayOutputStream romBytes = new ByteArrayOutputStream();
    public final ByteArrayOutputStream iconBytes = new ByteArrayOutputStream();
    public final ByteArrayOutputStream updateBytes = new ByteArrayOutputStream();
    public final ByteArrayOutputStream micBytes = new ByteArrayOutputStream();
    private volatile boolean failNextWrite;
    private int romTotal;
    private int iconTotal;
    private String phone;
    private int frames;
    private volatile String videoSize = "WIDTH:800#HEIGHT:480";

    public ZboxStandIn(int productId, String version, String channel) {
        this.block = productId == PRODUCT_2048 ? 2048 : 512;
        this.version = version;
        this.channel = channel;
        UsbInterface intf = new UsbInterface(0, 0, "upt", UsbConstants.USB_CLASS_VENDOR_SPEC, 240, 0);
        intf.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, block, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, block, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "upt", 0, 50);
        config.setInterfaces(new Parcelable[]{intf});
        device = new UsbDevice.Builder("/dev/bus/usb/001/002", VENDOR, productId, 0, 0, 0, "zBox",
                "zBox", "1.0", new UsbConfiguration[]{config}, "0001", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
    }

    /** Puts the box on the bus; with attachBroadcast the system's attach broadcast goes out too. */
    public void plug(Context context, boolean permission, boolean attachBroadcast) {
        current = this;
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, permission);
        if (attachBroadcast) {
            context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                    .putExtra(UsbManager.EXTRA_DEVICE, device));
        }
    }

    /** The user answers the permission dialog: the system's permission broadcast. */
    public void grantPermission(Context context) {
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        context.sendBroadcast(new Intent("com.cyvivik.zbox.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
    }

    /** Takes the box off the bus: it loses power, and with it its phone, its ROM and what it was sending. */
    public void unplug(Context context) {
        current = null;
        synchronized (this) {
            phone = null;
            romTotal = 0;
            incoming = null;
            toApp.clear();
        }
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).removeUsbDevice(device);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    /** The phone's stream size, 800x480 unless set. */
    public void videoSize(int width, int height) {
        videoSize = "WIDTH:" + width + "#HEIGHT:" + height;
    }

    /** A phone joins: "IPHONE" or "ANDROID". */
    public void plugPhone(String type) {
        phone = type;
        state(type + " RUNNING");
    }

    public void state(String state) {
        send("STATE#" + state + "#", null);
    }

    public void notice(String notice) {
        send("NOTICE#" + notice + "#", null);
    }

    public void heartbeat() {
        send("VIDEO HEARTBEAT#", null);
    }

    public void videoFrameLost() {
        send("VIDEO FRAME LOST#", null);
    }

    /** The phone asks for the mic: 16 kHz mono 16-bit, len bytes a request. */
    public void micRequest(int len) {
        send("MIC#CMD:START#TYPE:PCM#SAMPLE:16000#CHANNELS:1#BITS:16#LEN:" + len + "#", null);
    }

    /** The box asks for len bytes of update data (loader or firmware). */
    public void updateRequest(int len) {
        send("UPDATE#CMD:REQ#LEN:" + len + "#", null);
    }

    /** The link drops one write: the app's next bulk OUT transfer fails. */
    public void failNextWrite() {
        failNextWrite = true;
    }

    public List<String> receivedStarting(String prefix) {
        List<String> list = new ArrayList<>();
        synchronized (received) {
            for (String header : received) {
                if (header.startsWith(prefix)) {
                    list.add(header);
                }
            }
        }
        return list;
    }

    // ---- the USB side, called by ShadowZboxConnection ----

    /** bulk OUT: one block of a packet from the app; -1 when the write fails */
    synchronized int write(byte[] data, int length) {
        if (failNextWrite) {
            failNextWrite = false;
            return -1;
        }
        byte[] chunk = new byte[length];
        System.arraycopy(data, 0, chunk, 0, length);
        if (startsWithUpt(chunk)) {
            int len = Integer.parseInt(new String(chunk, 3, 9, StandardCharsets.US_ASCII));
            incomingTotal = block == 2048 ? 2048 + len : len;
            incoming = new ByteArrayOutputStream();
        }
        if (incoming == null) {
            return length;
        }
        incoming.write(chunk, 0, chunk.length);
        if (incoming.size() >= incomingTotal) {
            byte[] packet = incoming.toByteArray();
            incoming = null;
            int headerAt = block == 2048 ? 2048 : 12;
            int headerEnd = block == 2048 ? 4096 : 140;
            String header = text(packet, headerAt, headerEnd);
            Matcher len = LEN.matcher(header);
            byte[] payload = new byte[0];
            if (len.find()) {
                int n = Integer.parseInt(len.group(1));
                payload = new byte[Math.min(n, packet.length - headerEnd)];
                System.arraycopy(packet, headerEnd, payload, 0, payload.length);
            } else if (block == 512) {
                // a 512-byte packet without data carries its header up to the end of the block
                header = text(packet, headerAt, packet.length);
            }
            // recorded once handled, so a test that sees the header also sees what it carried
            answer(header, payload);
            received.add(header);
        }
        return length;
    }

    private static String text(byte[] packet, int from, int to) {
        return new String(packet, from, Math.min(packet.length, to) - from, StandardCharsets.UTF_8).replace("\0", "");
    }

    /** bulk IN: the next block for the app, or -1 when none comes within the timeout */
    int read(byte[] buffer, int length, int timeoutMs) {
        try {
            byte[] next = toApp.poll(timeoutMs <= 0 ? 300 : timeoutMs, TimeUnit.MILLISECONDS);
            if (next == null) {
                return -1;
            }
            int n = Math.min(length, next.length);
            System.arraycopy(next, 0, buffer, 0, n);
            return n;
        } catch (InterruptedException e) {
            return -1;
        }
    }

    private void answer(String header, byte[] payload) {
        String type = header.split("#")[0];
        switch (type) {
            case "REQUEST ZBOX STATE":
                state(phone != null ? phone + " RUNNING" : romTotal > 0 && romBytes.size() >= romTotal
                        ? "WAITING INIT" : "ZLOADER WAITING");
                break;
            case "REQUEST ZBOX VERSION":
                send("VERSION#" + version + "#", null);
                break;
            case "REQUEST ZBOX INFO":
                send("ZBOX INFO#CHANNEL:" + channel + "#", null);
                break;
            case "REQUEST ZBOX RESTART":
                phone = null;
                romTotal = 0;
                romBytes.reset();
                state("ZLOADER WAITING");
                break;
            case "ROM":
                if (header.startsWith("ROM#FILENAME:")) {
                    romTotal = total(header);
                    romBytes.reset();
                    state("ROM RECEIVING");
                    send("ROM#CMD:REQ#LEN:4096#", null);
                } else {
                    romBytes.write(payload, 0, payload.length);
                    if (romBytes.size() >= romTotal) {
                        state("ROM RECEIVE DONE");
                        state("WAITING INIT");
                    } else if (payload.length == 0) {
                        state("ROM RECEIVE FAIL");
                    } else {
                        send("ROM#CMD:REQ#LEN:4096#", null);
                    }
                }
                break;
            case "OEMICON":
                if (header.startsWith("OEMICON#OEMICON_NAME:")) {
                    iconTotal = total(header);
                    iconBytes.reset();
                    send("OEMICON#CMD:REQ#LEN:1024#", null);
                } else {
                    iconBytes.write(payload, 0, payload.length);
                    if (iconBytes.size() >= iconTotal) {
                        notice("OEMICON RECEIVE DONE");
                    } else if (payload.length == 0) {
                        notice("OEMICON RECEIVE FAIL");
                    } else {
                        send("OEMICON#CMD:REQ#LEN:1024#", null);
                    }
                }
                break;
            case "UPDATE":
                updateBytes.write(payload, 0, payload.length);
                break;
            case "INIT":
                state(phone != null ? phone + " RUNNING" : "WAITING PHONE");
                break;
            case "REQUEST VIDEO FRAME":
                if (phone != null) {
                    later(33, "VIDEO#TYPE:H264#" + videoSize + "#LEN:64#", frame(64));
                }
                break;
            case "REQUEST AUDIO FRAME":
                if (phone != null) {
                    later(20, "AUDIO#TYPE:PCM#SAMPLE:16000#CHANNELS:1#BITS:16#LEN:640#", tone(640));
                }
                break;
            case "REQUEST AUDIO ALT FRAME":
                if (phone != null) {
                    later(20, "AUDIO ALT#TYPE:PCM#SAMPLE:16000#CHANNELS:1#BITS:16#LEN:640#", tone(640));
                }
                break;
            case "MIC":
                micBytes.write(payload, 0, payload.length);
                break;
            default:
                break;
        }
    }

    private static int total(String header) {
        Matcher m = TOTAL.matcher(header);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    /** the phone's stream runs in real time: each requested frame comes one period later */
    private void later(long ms, final String header, final byte[] payload) {
        phoneClock.schedule(new Runnable() {
            @Override
            public void run() {
                send(header, payload);
            }
        }, ms, TimeUnit.MILLISECONDS);
    }

    /** an H.264 access unit: start code, NAL header and the frame number */
    private byte[] frame(int length) {
        byte[] data = new byte[length];
        data[3] = 1;
        data[4] = 0x65;
        for (int i = 5; i < length; i++) {
            data[i] = (byte) (frames + i);
        }
        frames++;
        return data;
    }

    /** 16-bit PCM of a 500 Hz tone at 16 kHz */
    private static byte[] tone(int length) {
        byte[] data = new byte[length];
        for (int i = 0; i < length / 2; i++) {
            short s = (short) (8000 * Math.sin(2 * Math.PI * 500 * i / 16000.0));
            data[2 * i] = (byte) s;
            data[2 * i + 1] = (byte) (s >> 8);
        }
        return data;
    }

    /** Queues a packet for the app in the format UPTDataService reads, in blocks. */
    synchronized void send(String header, byte[] payload) {
        if (current != this) {
            return; // unplugged: the box has no power
        }
        byte[] head = header.getBytes(StandardCharsets.UTF_8);
        int dataLen = payload == null ? 0 : payload.length;
        byte[] packet;
        if (block == 2048) {
            int dataBlocks = (dataLen + 2047) / 2048;
            packet = new byte[2048 * (2 + dataBlocks)];
            System.arraycopy(upt(packet.length - 2048), 0, packet, 0, 12);
            System.arraycopy(head, 0, packet, 2048, head.length);
            if (dataLen > 0) {
                System.arraycopy(payload, 0, packet, 4096, dataLen);
            }
        } else {
            int total = dataLen == 0 ? 512 : (dataLen + 140 + 511) / 512 * 512;
            packet = new byte[total];
            System.arraycopy(upt(total), 0, packet, 0, 12);
            System.arraycopy(head, 0, packet, 12, head.length);
            if (dataLen > 0) {
                System.arraycopy(payload, 0, packet, 140, dataLen);
            }
        }
        for (int pos = 0; pos < packet.length; pos += block) {
            byte[] chunk = new byte[block];
            System.arraycopy(packet, pos, chunk, 0, block);
            toApp.add(chunk);
        }
    }

    private static byte[] upt(int length) {
        return String.format("UPT%09d", length).getBytes(StandardCharsets.US_ASCII);
    }

    private static boolean startsWithUpt(byte[] data) {
        return data.length >= 12 && data[0] == 'U' && data[1] == 'P' && data[2] == 'T';
    }
}
