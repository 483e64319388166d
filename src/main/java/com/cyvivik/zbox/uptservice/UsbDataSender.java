/*
 * Frames outgoing protocol messages into fixed-size blocks and writes them to a USB bulk endpoint
 * from a background thread. send and sendWithBytes build a packet for the current mode and queue
 * it: 2048-byte blocks in mode 1, 512-byte blocks in other nonzero modes. UsbMsgSenderThread polls
 * the queue and writes each packet one block per bulkTransfer. configure must supply the endpoint,
 * connection and error callback, and start must run first. A failed transfer calls the error
 * callback and blocks further writes until the next start.
 */
package com.cyvivik.zbox.uptservice;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import com.cyvivik.zbox.config2.GlobalDataManager;
import com.obsalix.commonlib.utils.log.Logger;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 字节数据发送器 单例
 */
public class UsbDataSender {

    /**
     * Usb数据消息
     */
    public static class UsbMessage {
        /**
         * The framed packet; both builders make its length a whole multiple of blockSize.
         */
        byte[] data;
        int blockSize;
        /**
         * A droppable message may be refused when the queue is full and skipped when the backlog
         * reaches 30.
         */
        boolean droppable = false;
        String header;
    }

    // 是否禁止写入
    private volatile boolean writeBlocked = false;

    /**
     * 发送失败回调
     */
    public interface SendErrorCallback {
        void onSendFailed();
    }

    private static String TAG = "UptDataSender";

    /**
     * Capacity 100, set in the constructor; it is shared by the callers of send and the sender
     * thread.
     */
    private ArrayBlockingQueue<UsbMessage> msgQueue = null;
    /**
     * A new instance is made on each start; stop clears running only on the current one.
     */
    volatile SenderState senderState = null;

    private static UsbDataSender INSTANCE = new UsbDataSender();

    SendErrorCallback errorCallback = null;

    private UsbDeviceConnection connection;
    private UsbEndpoint endpoint;

    private UsbDataSender() {
        msgQueue = new ArrayBlockingQueue<>(100);
    }

    /**
     * The instance is created when the class loads, so every caller shares one queue and one
     * connection.
     */
    public static UsbDataSender getInstance() {
        return INSTANCE;
    }

    public void clearQueue() {
        msgQueue.clear();
    }

    public int queueSize() {
        return msgQueue.size();
    }

    /**
     * The sender thread reads these fields again for every write, so a new configuration applies
     * from the next block.
     */
    public void configure(UsbEndpoint ep, UsbDeviceConnection conn, SendErrorCallback cb) {
        this.endpoint = ep;
        this.connection = conn;
        this.errorCallback = cb;
    }

    /**
     * Mode 0 queues nothing. A droppable message uses offer and is lost if 100 are already queued.
     * Other messages use put and block the caller until there is room. Any exception while
     * framing, such as a length too long for nine digits, is logged and the message is not queued.
     */
    public void send(String content, boolean dropable) {
        int uptVer = GlobalDataManager.getInstance().getMode();
        if (uptVer == 0) {
            Logger.debug(TAG, " sendStr, uptVer unKnown!! return.");
            return;
        }
        try {
            UsbMessage msg;
            if (uptVer == 1) {
                msg = buildPacket2048(content, null, dropable);
            } else {
                msg = buildPacket512(content, null, dropable);
            }

            if (dropable) {
                msgQueue.offer(msg);
            } else {
                msgQueue.put(msg);
            }

        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Same as send but with a payload; a null or empty payload produces the same packet as send.
     */
    public void sendWithBytes(String header, byte[] data, boolean droppable) {
        int uptVer = GlobalDataManager.getInstance().getMode();
        if (uptVer == 0) {
            Logger.debug(TAG, " sendBytes, uptVer unKnown!! return.");
            return;
        }

        try {
            UsbMessage msg;
            if (uptVer == 1) {
                msg = buildPacket2048(header, data, droppable);
            } else {
                msg = buildPacket512(header, data, droppable);
            }

            if (droppable) {
                msgQueue.offer(msg);
            } else {
                msgQueue.put(msg);
            }

        } catch (Exception e) {
            Logger.error(TAG, e);
        }

    }

    private UsbMessage buildPacket2048(String header, byte[] data, boolean droppable)
            throws UnsupportedEncodingException {
        UsbMessage msg = new UsbMessage();
        msg.blockSize = 2048;
        byte[] temp;
        if (data == null || data.length == 0) {
            // A header longer than 2048 bytes makes the arraycopy below throw, and send or
            // sendWithBytes catch and log it.
            byte[] headBytes = header.getBytes("utf-8");

            byte[] bytes = new byte[2048];
            System.arraycopy(headBytes, 0, bytes, 0, headBytes.length);

            // calc length
            int msgLength = 4096;

            // The length field here is 2048, the size of the header block, giving "UPT000002048".
            // The packet is 4096 bytes: the prefix block, then the header block.
            String strlen = String.valueOf(bytes.length);
            final String strformat = "000000000";
            // Left-pads the length to nine digits with zeros.
            strlen = strformat.substring(0, strformat.length() - strlen.length()) + strlen;

            String sLength = "UPT" + strlen;
            byte[] bytesLen = sLength.getBytes("utf-8");

            temp = new byte[msgLength];
            System.arraycopy(bytesLen, 0, temp, 0, bytesLen.length);
            System.arraycopy(bytes, 0, temp, 2048, bytes.length);

        } else {
            // calc length
            int msgLength = 2048 + (2048 * (data.length % 2048 == 0 ? data.length / 2048 : (data.length / 2048 + 1)))
                    + 2048;

            // 长度字段不含首个2048字节的UPT头块
            String strlen = String.valueOf(msgLength - 2048);
            final String strformat = "000000000";
            String sLength = strformat.substring(0, strformat.length() - strlen.length()) + strlen;

            String lengthHeader = "UPT" + sLength;
            byte[] bytes = lengthHeader.getBytes("utf-8");

            // Layout: the prefix block at 0, the header block at 2048 and the payload from 4096,
            // padded to whole 2048-byte blocks. For 3000 payload bytes there are 2 blocks,
            // msgLength is 8192 and the length field is 6144, giving "UPT000006144".
            temp = new byte[msgLength];
            System.arraycopy(bytes, 0, temp, 0, bytes.length);

            byte[] head = header.getBytes("utf-8");
            System.arraycopy(head, 0, temp, 2048, head.length);

            System.arraycopy(data, 0, temp, 4096, data.length);

        }

        msg.data = temp;
        msg.droppable = droppable;
        msg.header = header;

        return msg;
    }

    private UsbMessage buildPacket512(String header, byte[] data, boolean droppable)
            throws UnsupportedEncodingException {
        UsbMessage msg = new UsbMessage();
        msg.blockSize = 512;
        byte[] temp;
        // With no payload the packet is a single 512-byte block: the 12-byte prefix
        // "UPT000000512", then the header text.
        if (data == null || data.length == 0) {
            temp = new byte[512];
            byte[] nilByte = "UPT000000512".getBytes("UTF-8");
            byte[] headBytes = header.getBytes("UTF-8");
            System.arraycopy(nilByte, 0, temp, 0, nilByte.length);
            System.arraycopy(headBytes, 0, temp, nilByte.length, headBytes.length);
        } else {
            // 140字节头部后接数据，总长度按512对齐
            int msgLength = ((data.length + 140) % 512 == 0 ? (data.length + 140) / 512
                    : ((data.length + 140) / 512 + 1)) * 512;
            // Here the length field counts the whole packet, prefix included. For 1000 payload
            // bytes, 1140 rounds up to 1536, giving "UPT000001536".
            String strlen = String.valueOf(msgLength);
            final String strformat = "000000000";
            String sLength = strformat.substring(0, strformat.length() - strlen.length()) + strlen;

            String strheader = "UPT" + sLength;

            byte[] headerSend = strheader.getBytes("utf-8");
            byte[] bytes = header.getBytes("utf-8");
            temp = new byte[msgLength];

            System.arraycopy(headerSend, 0, temp, 0, headerSend.length);
            // The header text starts at byte 12, right after the prefix, and the payload starts at
            // 140, leaving 128 bytes for the header; the receiver reads at the same offsets.
            System.arraycopy(bytes, 0, temp, headerSend.length, bytes.length);
            System.arraycopy(data, 0, temp, 140, data.length);
        }

        msg.data = temp;
        msg.droppable = droppable;
        msg.header = header;

        return msg;
    }

    class SenderState {
        volatile boolean running = false;
    }

    /**
     * The order matters: a fresh state, an empty queue and cleared write blocking must all be in
     * place before the new thread starts polling. Messages queued before start are discarded.
     */
    public void start() {
        Logger.debug(TAG, "startSender....start");
        senderState = new SenderState();
        senderState.running = true;

        // clear queue
        clearQueue();

        writeBlocked = false;
        // process send msg queue
        UsbMsgSenderThread senderThread = new UsbMsgSenderThread();
        senderThread.start();

        Logger.debug(TAG, "startSender....end");
    }

    public void stop() {
        Logger.debug(TAG, "stopSender....");

        // Only clears the flag. The thread exits at its next check, which comes within about 10 ms
        // of an idle poll, or after the packet being written. The queue is left as is.
        this.senderState.running = false;
    }

    private void writeBytes(final byte[] data, UsbEndpoint endPoint, UsbDeviceConnection connection,
                            SenderState state) {
        // With no endpoint or connection, or after a failure, the data is discarded without any
        // error.
        if (endPoint != null && connection != null && !writeBlocked) {

            // A timeout of 0 makes bulkTransfer wait without limit; a negative result means the
            // transfer failed.
            int transfer = connection.bulkTransfer(endPoint, data, data.length, 0);
            // nBytes is -1 , transfer failed ,so usb disconnect.
            if (transfer < 0) {
                Logger.debug(TAG, "+++++++++++++++++++++++++++++++writeUsbBytesData err sendRes:" + transfer);
                errorCallback.onSendFailed();
                // Blocking after the first failure means the callback fires once; only start
                // clears it.
                writeBlocked = true;
            }
        }
    }

    class UsbMsgSenderThread extends Thread {
        // The state of the start call that made this thread: a later start cannot revive it.
        final SenderState state = senderState;

        @Override
        public void run() {
            Logger.debug(TAG, "MsgSender... run.");

            while (state.running) {

                UsbMessage msg = null;
                try {
                    msg = msgQueue.poll(10, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    Logger.error(TAG, e);
                }

                if (!state.running) {
                    break;
                }

                if (msg != null) {
                    // The backlog is checked after this message is taken off the queue. Droppable
                    // messages are discarded while 30 or more wait, so non-droppable ones keep
                    // flowing under load.
                    if (msgQueue.size() >= 30 && msg.droppable) {
                        Logger.debug(TAG, "throw msg...");
                        continue;
                    }

                    // A packet of exactly one block is written in one call; larger packets are
                    // split into blocks.
                    if (msg.data.length == msg.blockSize) {
                        writeBytes(msg.data, endpoint, connection, state);
                    } else {
                        int pos = 0;

                        while (pos < msg.data.length) {
                            byte[] buffer = new byte[msg.blockSize];
                            // The builders make lengths whole multiples of blockSize, so every
                            // chunk is full. For example, 8192 bytes in 2048-byte blocks are
                            // written at 0, 2048, 4096 and 6144. A shorter tail would be sent
                            // zero-padded to the full block size.
                            int length = (buffer.length + pos) > msg.data.length ? (msg.data.length - pos)
                                    : buffer.length;
                            System.arraycopy(msg.data, pos, buffer, 0, length);
                            pos += buffer.length;

                            // After a failed write, writeBytes skips the remaining chunks of the
                            // same packet and every later packet.
                            writeBytes(buffer, endpoint, connection, state);
                        }
                    }
                }

            }
            Logger.debug(TAG, "MsgSender... exit.");
        }

    }
}
