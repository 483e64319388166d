/*
 * Exercises the box link's protocol layer under Robolectric: the USB sender's restart, the
 * receiver's dispatch of box-to-app packets to a MessageHandler, and StateManager's video queue
 * flow control. Collaborator interfaces are replaced by recorder proxies that log each method name
 * in call order, so a test compares that list against the sequence it expects. Packets come from
 * small, which lays them out the way the receiver reads them. The sender, receiver and state
 * manager are all reached through getInstance, so their state carries from one step of a test to
 * the next.
 */
package com.cyvivik.zbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.cyvivik.zbox.box.ShadowZboxConnection;
import com.cyvivik.zbox.box.ZboxStandIn;
import com.cyvivik.zbox.config2.ConfigManager;
import com.cyvivik.zbox.config2.GlobalDataManager;
import com.cyvivik.zbox.deamonservice.bean.AVBeans;
import com.cyvivik.zbox.deamonservice.callback.MessageHandler;
import com.cyvivik.zbox.main.view.MainActivity;
import com.cyvivik.zbox.uptservice.StateManager;
import com.cyvivik.zbox.uptservice.UptDataReceiver;
import com.cyvivik.zbox.uptservice.UsbDataSender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = ShadowZboxConnection.class)
public class ProtocolTest {

    /** records the names of the calls made on an interface */
    @SuppressWarnings("unchecked")
    static <T> T recorder(Class<T> type, List<String> calls, List<Object> args) {
        // Every call on the interface goes through this one handler; callers pass thread-safe
        // lists because the receiver calls back from its own thread.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, a) -> {
            calls.add(method.getName());
            // Only the first argument is kept, and calls without arguments add nothing, so args
            // does not line up with calls: in the receiver test the state message is args.get(2),
            // because the heartbeat and frame-lost calls carry no argument.
            if (a != null && a.length > 0) {
                args.add(a[0]);
            }
            // A boolean method gets false, because a null returned for a primitive boolean would
            // fail when unboxed; every other method gets null.
            return method.getReturnType() == boolean.class ? false : null;
        });
    }

    /** a box-to-app packet as the 512-byte reader hands it on: UPT prefix, header at 12, data at 140 */
    static byte[] small(String header, int dataLen, int packetLen) {
        byte[] p = new byte[packetLen];
        // The prefix is UPT plus the packet length padded to nine digits, exactly 12 ASCII bytes;
        // for 512 that is UPT000000512.
        System.arraycopy(String.format("UPT%09d", packetLen).getBytes(StandardCharsets.US_ASCII), 0, p, 0, 12);
        // The header must stay within 128 bytes, or it runs into the data area that starts at 140.
        System.arraycopy(header.getBytes(StandardCharsets.US_ASCII), 0, p, 12, header.length());
        // Data byte i holds i, wrapping past 255, and writing stops at the packet's end: with LEN
        // 400 in a 512-byte packet only 372 bytes are written, so the header claims more than the
        // packet carries.
        for (int i = 0; i < dataLen && 140 + i < packetLen; i++) {
            p[140 + i] = (byte) i;
        }
        return p;
    }

    @Test
    public void senderStoppedAndStartedAgainLeavesOneSenderThread() throws Exception {
        UsbDataSender sender = UsbDataSender.getInstance();
        sender.start();
        sender.stop();
        sender.start();
        // The pause lets the restarted thread come up; the count is taken before the final stop,
        // so exactly one live sender thread is expected, not one for each start.
        Thread.sleep(300);
        long senders = Host.threadCount("UsbMsgSenderThread");
        sender.stop();
        assertEquals(1, senders);
    }

    @Test
    public void receiverDispatchesByTypeAndDropsShortContent() throws Exception {
        GlobalDataManager.getInstance().setMode(2);
        List<String> calls = new CopyOnWriteArrayList<>();
        List<Object> args = new CopyOnWriteArrayList<>();
        UptDataReceiver receiver = UptDataReceiver.getInstance();
        // The recorder is installed before start so no dispatched packet misses it.
        receiver.setCallback(recorder(MessageHandler.class, calls, args));
        receiver.start();
        Thread.sleep(200); // the dispatcher empties the queue when it starts
        // Six packets go in but only five calls are expected, because this first one is dropped.
        receiver.enqueue(small("VIDEO#TYPE:H264#WIDTH:8#HEIGHT:4#LEN:400#", 400, 512));
        receiver.enqueue(small("VIDEO#TYPE:H264#WIDTH:8#HEIGHT:4#LEN:300#", 300, 512));
        receiver.enqueue(small("AUDIO ALT#TYPE:PCM#SAMPLE:16000#CHANNELS:1#BITS:16#LEN:10#", 10, 512));
        receiver.enqueue(small("VIDEO HEARTBEAT#", 0, 512));
        receiver.enqueue(small("VIDEO FRAME LOST#", 0, 512));
        receiver.enqueue(small("STATE#WAITING PHONE#", 0, 512));
        assertTrue(Host.waitFor(() -> calls.size() >= 5, 5));
        receiver.stop();
        // the 400-byte video does not fit behind the 140-byte head of a 512-byte packet
        assertEquals(List.of("handleVideo", "handleAltAudio", "handleHeartbeat", "onVideoLost", "handleState"), calls);
        // The 300-byte video fits, since 140 plus 300 is 440 of 512 bytes; its last byte is 299
        // mod 256, which is 43.
        AVBeans.VideoDataMsg video = (AVBeans.VideoDataMsg) args.get(0);
        assertEquals(300, video.data.length);
        assertEquals(299 % 256, video.data[299] & 0xff);
        assertEquals("WAITING PHONE", ((AVBeans.StateMsg) args.get(2)).state);
    }

    @Test
    public void videoQueueDefersRequestsWhenFullAndResumesBelowHalf() {
        List<String> calls = new CopyOnWriteArrayList<>();
        StateManager sm = StateManager.getInstance();
        // Requests the state manager sends out are recorded; the listener's calls go to lists that
        // are never read.
        sm.setCommandSender(recorder(StateManager.CommandSender.class, calls, new CopyOnWriteArrayList<>()));
        sm.setListener(recorder(StateManager.LinkStateListener.class, new CopyOnWriteArrayList<>(), new CopyOnWriteArrayList<>()));
        sm.markSvReady();
        sm.setState(10); // wait_first_frame
        // All 100 frames are queued, since 48 remain after 52 are taken; every frame but the 100th
        // sends a request at once, and the 100th's request is held back, hence 99.
        for (int i = 0; i < 100; i++) {
            sm.handleVideo(new AVBeans.VideoDataMsg());
        }
        assertEquals(11, sm.getState()); // got_first_Frame
        assertEquals(99, calls.stream().filter("requestVideoFrame"::equals).count());
        // Taking 51 frames leaves 49 in the queue and the held request stays back; the next take,
        // leaving 48, releases it.
        for (int i = 0; i < 51; i++) {
            sm.getVideoFrame();
        }
        assertEquals(99, calls.stream().filter("requestVideoFrame"::equals).count());
        sm.getVideoFrame(); // more than 50 free now: the deferred request goes out
        assertEquals(100, calls.stream().filter("requestVideoFrame"::equals).count());

        // frames are dropped before wait_first_frame
        sm.setState(9);
        // At state 9 the frame is not queued, so the size stays at the 48 left above.
        sm.handleVideo(new AVBeans.VideoDataMsg());
        assertEquals(48, sm.videoQueue.size());

        // heartbeat and frame lost are answered only while the video surface is ready
        calls.clear();
        // After markSvReady and before any hide, a heartbeat is answered with sendHeartbeat and a
        // lost frame with a new frame request.
        sm.handleHeartbeat();
        sm.onVideoLost();
        assertEquals(List.of("sendHeartbeat", "requestVideoFrame"), calls);
        sm.onPageHide(); // the page is hidden: an Android phone's stream pauses
        sm.handleHeartbeat();
        sm.onVideoLost();
        // The hide itself sends pauseStream; after it, neither the heartbeat nor the lost frame
        // adds a call.
        assertEquals(List.of("sendHeartbeat", "requestVideoFrame", "pauseStream"), calls);
    }
}
