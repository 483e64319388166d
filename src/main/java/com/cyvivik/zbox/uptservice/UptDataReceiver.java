/*
 * Receives raw protocol packets through a bounded queue and decodes them on a background thread.
 * Producers call enqueue, and start launches a UptBodyDispatcher that drains the queue until stop.
 * For each packet the dispatcher decodes a text header, maps its first '#'-separated field to an
 * internal message id, parses the matching AVBeans message and calls the registered
 * MessageHandler. The protocol mode from GlobalDataManager sets the offsets. Mode 1 uses a
 * 2048-byte header block, and any other nonzero mode uses a 12-byte prefix, 128 header bytes and a
 * payload at 140. Mode 0 drops packets. setCallback should run before packets arrive, as dispatch
 * calls the handler directly.
 */
package com.cyvivik.zbox.uptservice;

import com.cyvivik.zbox.config2.GlobalDataManager;
import com.cyvivik.zbox.deamonservice.bean.AVBeans;
import com.cyvivik.zbox.deamonservice.callback.MessageHandler;
import com.obsalix.commonlib.utils.log.Logger;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 数据接收器
 * */
public class UptDataReceiver {

    /**
     * Receives every decoded message; it is read on the dispatcher thread for each packet.
     */
    private MessageHandler callback;
    /**
     * Created with capacity 100 in the constructor, so enqueue blocks once 100 packets are
     * waiting.
     */
    private ArrayBlockingQueue<byte[]> byteQueue = null;
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static UptDataReceiver instance;
    /**
     * Replaced by each start; stop reaches only the dispatcher from the most recent start.
     */
    UptBodyDispatcher dispatcher;

    private UptDataReceiver() {
        byteQueue = new ArrayBlockingQueue<>(100);
    }

    public static UptDataReceiver getInstance() {
        if (instance == null) {
            instance = new UptDataReceiver();
        }
        return instance;
    }

    public void setCallback(MessageHandler callback) {
        this.callback = callback;
    }

    public int queueSize() {
        return byteQueue.size();
    }

    /**
     * put blocks the producer while the queue is full, so a slow dispatcher holds back the reader
     * instead of dropping packets; an interrupt while waiting propagates as InterruptedException.
     */
    public void enqueue(byte[] value) throws InterruptedException {
        byteQueue.put(value);
    }

    /**
     * Each call starts a new thread, so start and stop must alternate: a second start without stop
     * leaves the earlier thread running with no reference to stop it.
     */
    public void start() {
        dispatcher = new UptBodyDispatcher();
        dispatcher.start();
    }

    public void stop() {
        dispatcher.requestStop();
    }

    class UptBodyDispatcher extends Thread {

        /**
         * Volatile so that a requestStop from another thread is seen by the loop in run.
         */
        volatile boolean stopRequested = false;

        public void requestStop() {
            this.stopRequested = true;
        }

        @Override
        public void run() {
            Logger.debug("UptDataReceiver", "UptBodyDispatch run...");
            stopRequested = false;
            // Packets left from before this thread began are discarded, so only packets queued
            // after start are dispatched.
            byteQueue.clear();

            while (!stopRequested) {
                try {
                    // The 10 ms timeout returns null on an empty queue, so the stop flag is
                    // rechecked at least every 10 ms.
                    byte[] data = byteQueue.poll(10, TimeUnit.MILLISECONDS);
                    // fetch data from queue
                    if (stopRequested) {
                        // A packet taken in the same pass as a stop request is dropped, not
                        // dispatched.
                        break;
                    }
                    if (data != null) {
                        dispatch(data);
                    }

                } catch (InterruptedException e) {
                    // An interrupt is only logged and the loop continues; only stopRequested ends
                    // the thread.
                    Logger.error("UptDataReceiver", e);
                }
            }

            // Clearing again on exit means a later start does not dispatch stale packets.
            byteQueue.clear();
            Logger.debug("UptDataReceiver", "UptBodyDispatch exit...");
        }

        /**
         * The first switch maps the header type text to an internal id, and the second switch
         * parses the header and calls the handler for that id. The ids exist only to link the two
         * switches, so a new message type needs a case in both.
         */
        private void dispatch(byte[] data) {
            int msgId = 0;
            int uptVer = GlobalDataManager.getInstance().getMode();
            // The mode is read again for every packet, so a mode change takes effect on the next
            // packet; in mode 0 the handler is never called.
            if (uptVer == 0) {
                Logger.debug("UptDataReceiver", " dealUptBody, uptVer unKnown!!");
            } else {
                // get type
                String head = decodeHeader(data);

                // For example, a header "VIDEO#..." yields "VIDEO". A header without '#' keeps its
                // trailing zero characters and matches no case.
                String strtype = head.split("#")[0];

                switch (strtype) {
                    case "AUDIO":
                        msgId = 4;
                        break;
                    case "MIC":
                        msgId = 6;
                        break;
                    case "STATE":
                        msgId = 1;
                        break;
                    case "NOTICE":
                        msgId = 2;
                        break;
                    case "VIDEO":
                        msgId = 3;
                        break;
                    case "AUDIO ALT":
                        msgId = 5;
                        break;
                    case "OEMICON":
                        msgId = 14;
                        break;
                    case "ROM":
                        msgId = 13;
                        break;
                    case "UPDATE":
                        msgId = 11;
                        break;
                    case "ZBOX INFO":
                        msgId = 12;
                        break;
                    case "VERSION":
                        msgId = 7;
                        break;
                    case "AUDIO FRAME LOST":
                        msgId = 8;
                        break;
                    case "VIDEO HEARTBEAT":
                        // Leaves msgId at 0, which the second switch routes to handleHeartbeat.
                        break;
                    case "VIDEO FRAME LOST":
                        msgId = 10;
                        break;
                    case "AUDIO ALT FRAME LOST":
                        msgId = 9;
                        break;
                    default:
                        // Unknown types get -1, and the default branch of the second switch
                        // ignores them.
                        msgId = -1;
                }

                switch (msgId) {
                    default:
                        break;
                    case 2:
                    {
                        AVBeans.NoticeMsg msg = AVBeans.NoticeMsg.parse(head);
                        callback.handleNotice(msg);
                        break;
                    }
                    case 3:
                    {
                        // rspVideo counts packets, videoBytes their payload.
                        GlobalDataManager.stats.rspVideo++;
                        AVBeans.VideoDataMsg msg = AVBeans.VideoDataMsg.parse(head);
                        // The declared length is added to videoBytes before hasContent checks it,
                        // so rejected packets still count.
                        GlobalDataManager.stats.videoBytes += msg.length;
                        // Rejects negative lengths and lengths beyond the bytes after the payload
                        // offset. For a 1536-byte packet outside mode 1, the offset is 140 and the
                        // largest accepted length is 1396. This keeps copyContent inside the
                        // array.
                        if (!hasContent(data, msg.length)) {
                            Logger.debug("UptDataReceiver", " dispatch, invalid video length: " + msg.length);
                            break;
                        }
                        // The payload array is sized to the declared length, so the block padding
                        // after it is not copied.
                        msg.data = new byte[msg.length];
                        copyContent(data, msg.data);
                        callback.handleVideo(msg);
                        break;
                    }
                    case 4:
                    {
                        GlobalDataManager.stats.rspAudio++;
                        GlobalDataManager.stats.audioBytes++;
                        AVBeans.AudioDataMsg msg = AVBeans.AudioDataMsg.parse(head);
                        if (!hasContent(data, msg.length)) {
                            Logger.debug("UptDataReceiver", " dispatch, invalid audio length: " + msg.length);
                            break;
                        }
                        // As with video, payload bytes are copied only after hasContent accepts
                        // the length, and the handler gets only the declared bytes.
                        msg.data = new byte[msg.length];
                        copyContent(data, msg.data);

                        callback.handleAudio(msg);
                        break;
                    }
                    case 5:
                    {
                        GlobalDataManager.stats.audioAacBytes++;
                        AVBeans.AudioDataMsg msg = AVBeans.AudioDataMsg.parse(head);
                        if (!hasContent(data, msg.length)) {
                            Logger.debug("UptDataReceiver", " dispatch, invalid audio alt length: " + msg.length);
                            break;
                        }
                        msg.data = new byte[msg.length];
                        copyContent(data, msg.data);

                        callback.handleAltAudio(msg);
                        break;
                    }
                    case 6:
                    {
                        AVBeans.MicReqMsg msg = AVBeans.MicReqMsg.parse(head);
                        callback.handleMicRequest(msg);

                        break;
                    }
                    case 7:
                    {
                        AVBeans.VersionMsg msg = AVBeans.VersionMsg.parse(head);
                        callback.handleVersion(msg);
                        break;
                    }
                    // Frame-lost notices map to callbacks: audio to onAudioLost, video to
                    // onVideoLost, alt audio to onAltAudioLost.
                    case 8:
                        // The lost-frame counters are bumped before the handler runs; case 9 below
                        // calls its handler without a counter.
                        GlobalDataManager.stats.lastAudioReq++;
                        callback.onAudioLost();
                        break;
                    case 10:
                        GlobalDataManager.stats.lastVideoReq++;
                        callback.onVideoLost();
                        break;
                    case 1:
                    {
                        AVBeans.StateMsg msg = AVBeans.StateMsg.parse(head);
                        callback.handleState(msg);
                        break;
                    }
                    case 0:
                        callback.handleHeartbeat();
                        break;
                    case 9:
                        callback.onAltAudioLost();
                        break;
                    // Cases 11 to 14 carry no payload; the parsed header alone goes to the
                    // handler.
                    case 11:
                    {
                        AVBeans.UpdateDataReqMsg msg = AVBeans.UpdateDataReqMsg.parse(head);
                        callback.handleUpdate(msg);
                        break;
                    }
                    case 13:
                    {
                        AVBeans.ImgDataReqMsg msg = AVBeans.ImgDataReqMsg.parse(head);
                        callback.handleImageRequest(msg);
                        break;
                    }
                    case 14:
                    {
                        AVBeans.OemIconDataReqMsg msg = AVBeans.OemIconDataReqMsg.parse(head);
                        callback.handleOemIcon(msg);
                        break;
                    }
                    case 12:
                    {
                        AVBeans.ZBoxInfoMsg msg = AVBeans.ZBoxInfoMsg.parse(head);
                        callback.handleZBoxInfo(msg);
                        break;
                    }
                }
            }
        }

        /**
         * 从数据包中取出消息头字符串
         */
        private String decodeHeader(byte[] data) {
            int uptVer = GlobalDataManager.getInstance().getMode();

            String head = "";
            if (uptVer == 0) {
                Logger.debug("UptDataReceiver", " getHeadStr, unKnown!! return.");
                return "";
            } else if (uptVer == 1) {
                // In mode 1 the first 2048 bytes form the header. A shorter packet is zero-filled,
                // and the zeros become characters in the decoded string.
                byte[] bytes = new byte[2048];
                System.arraycopy(data, 0, bytes, 0, Math.min(data.length, bytes.length));

                // new String(byte[]) decodes with the platform default charset.
                head = new String(bytes);
            } else {
                byte[] bytes = new byte[128];
                // Takes the 128 header bytes after the 12-byte prefix. For a 100-byte packet,
                // available is 88; for a packet of 12 bytes or fewer it is 0, and the header stays
                // all zeros, so no type matches.
                int available = Math.max(0, Math.min(data.length - 12, bytes.length));
                if (available > 0) {
                    System.arraycopy(data, 12, bytes, 0, available);
                }
                head = new String(bytes);
            }

            return head;
        }

        private boolean hasContent(byte[] src, long length) {
            // The payload starts at 2048 in mode 1 and otherwise at 140, which is the 12-byte
            // prefix plus the 128-byte header; these match the offsets used by decodeHeader and
            // copyContent.
            int offset = GlobalDataManager.getInstance().getMode() == 1 ? 2048 : 140;
            return length >= 0 && length <= (long) src.length - offset;
        }

        private void copyContent(byte[] src, byte[] content) {
            // Copies exactly content.length bytes from the mode's payload offset; the caller sizes
            // content and checks hasContent first.
            int uptVer = GlobalDataManager.getInstance().getMode();
            if (uptVer == 0) {
                Logger.debug("UptDataReceiver", " getContentBytes, unKnown!! return.");
            } else {
                if (uptVer == 1) {
                    System.arraycopy(src, 2048, content, 0, content.length);
                } else {
                    System.arraycopy(src, 140, content, 0, content.length);
                }
            }
        }
    }
}
