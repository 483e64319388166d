/*
 * Tests phone audio in two parts. The first drives AudioDecoder and AudioRecorder directly through
 * a DaemonCallback proxy: frames come from a queue, and the mic gets a source whose reads always
 * fail. The second runs a full Android phone session with a ZboxStandIn box. It checks that audio
 * plays through two tracks, that a heartbeat is answered, and that focus gains and losses reach
 * the box as notices. It also checks that a double back sends the app to the background and that
 * the mute broadcast acts only once no page of the app is showing. ShadowAudioTrack listeners
 * count the played bytes in both parts.
 */
package com.cyvivik.zbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.view.KeyEvent;
import android.widget.TextView;

import com.cyvivik.zbox.audio.AudioDecoder;
import com.cyvivik.zbox.audio.AudioRecorder;
import com.cyvivik.zbox.box.ShadowZboxConnection;
import com.cyvivik.zbox.box.ZboxStandIn;
import com.cyvivik.zbox.config2.ConfigManager;
import com.cyvivik.zbox.deamonservice.bean.AVBeans;
import com.cyvivik.zbox.deamonservice.callback.DaemonCallback;
import com.cyvivik.zbox.main.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.lang.reflect.Proxy;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = ShadowZboxConnection.class)
public class PhoneAudioTest {

    /** the daemon side as the audio classes see it: frames and mic requests come from the queues */
    private static DaemonCallback daemon(ConcurrentLinkedQueue<AVBeans.AudioDataMsg> frames, AVBeans.MicReqMsg micRequest) {
        // A dynamic proxy answers each DaemonCallback method by name. getAudioFrame polls the
        // queue and gets null once it is empty, getMicRequest returns the given request, and every
        // other method returns null.
        return (DaemonCallback) Proxy.newProxyInstance(DaemonCallback.class.getClassLoader(),
                new Class<?>[]{DaemonCallback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getAudioFrame")) {
                        return frames.poll();
                    }
                    return method.getName().equals("getMicRequest") ? micRequest : null;
                });
    }

    @Test
    public void audioOutlivesAnEmptyFirstFrameAndTheMicStopsOnAReadError() {
        AtomicInteger played = new AtomicInteger();
        // Counts the bytes written to any AudioTrack. With frames of 0 and 640 bytes, a total of
        // 640 shows that the empty first frame was passed over and the second one played.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
        ConcurrentLinkedQueue<AVBeans.AudioDataMsg> frames = new ConcurrentLinkedQueue<>();
        // The first frame has length 0 and an empty array; the second has 640 bytes, which is 20
        // ms of 16 kHz 16-bit mono.
        for (int length : new int[]{0, 640}) {
            AVBeans.AudioDataMsg frame = new AVBeans.AudioDataMsg();
            frame.sampleRate = 16000;
            frame.channels = AudioFormat.CHANNEL_OUT_MONO;
            frame.bits = AudioFormat.ENCODING_PCM_16BIT;
            frame.length = length;
            frame.data = new byte[length];
            frames.add(frame);
        }
        new AudioDecoder(daemon(frames, null), false, null).start();
        assertTrue(Host.waitFor(() -> played.get() == 640, 5));

        // the mic is taken away: every read fails
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                return AudioRecord.ERROR_INVALID_OPERATION;
            }
        });
        AVBeans.MicReqMsg request = new AVBeans.MicReqMsg();
        request.sampleRate = 16000;
        request.channels = AudioFormat.CHANNEL_IN_MONO;
        request.bits = AudioFormat.ENCODING_PCM_16BIT;
        // The frame queue is empty, so this callback only serves the mic request.
        DaemonCallback mic = daemon(new ConcurrentLinkedQueue<>(), request);
        AudioRecorder recorder = AudioRecorder.getInstance(mic);
        recorder.setDecoder(new AudioDecoder(mic, false, null));
        recorder.start();
        // The recorder must stop on its own once reads return the error.
        assertTrue(Host.waitFor(() -> !recorder.isMicRunning(), 5));
    }

    @Test
    public void phoneAudioPlaysAndFocusChangesReachTheBox() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAudioManager audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        AtomicInteger played = new AtomicInteger();
        // The set collects distinct tracks, so the main and alt audio show up as a count of two.
        Set<AudioTrack> tracks = ConcurrentHashMap.newKeySet();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            tracks.add(track);
            played.addAndGet(data.length);
        });
        ConfigManager.setScreenW(800);
        ConfigManager.setScreenH(480);
        Host.registerDataService();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ZboxStandIn box = new ZboxStandIn(ZboxStandIn.PRODUCT_2048, "4.3.1", "examplechannel");
        Host.plugUntilInit(box);
        box.plugPhone("ANDROID");
        TextView state = main.findViewById(R.id.tv_connect_state);
        assertTrue(Host.waitFor(() -> main.getString(R.string.android_linked).contentEquals(state.getText()), 10));
        Host.createSurface(main.findViewById(R.id.sv_video_display));

        // main and alt audio play through their own AudioTracks
        assertTrue(Host.waitFor(() -> played.get() >= 20 * 640 && tracks.size() == 2, 10));

        box.heartbeat();
        assertTrue(Host.waitFor(() -> !box.receivedStarting("VIDEO HEARTBEAT").isEmpty(), 5));

        // the page comes back: focus is taken and the box told; the system takes it away again
        controller.pause().resume();
        // Resuming the page requests focus with AUDIOFOCUS_GAIN, and the box is told with an AUDIO
        // FOCUS ON notice.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, audio.getLastAudioFocusRequest().durationHint);
        assertTrue(Host.waitFor(() -> !box.receivedStarting("NOTICE#AUDIO FOCUS ON#").isEmpty(), 5));
        // The recorded listener is called directly to act as the system taking focus away; this
        // gives the first OFF notice.
        audio.getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertTrue(Host.waitFor(() -> box.receivedStarting("NOTICE#AUDIO FOCUS OFF#").size() == 1, 5));

        // two backs within 600 ms give up focus and send the app to the background
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(main).isTaskMovedToBack());
        // The second OFF notice comes from the double back giving up focus.
        assertTrue(Host.waitFor(() -> box.receivedStarting("NOTICE#AUDIO FOCUS OFF#").size() == 2, 5));

        // the mute broadcast acts only with no page of the app showing
        app.sendBroadcast(new Intent("com.cyvivik.zbox.AUDIO_MUTE"));
        // The condition is never true, so this is a fixed pause; the OFF count must stay at 2
        // while the page is still alive.
        Host.waitFor(() -> false, 1);
        assertEquals(2, box.receivedStarting("NOTICE#AUDIO FOCUS OFF#").size());
        // Once the page is destroyed, the same broadcast gives the third OFF notice.
        controller.pause().stop().destroy();
        app.sendBroadcast(new Intent("com.cyvivik.zbox.AUDIO_MUTE"));
        assertTrue(Host.waitFor(() -> box.receivedStarting("NOTICE#AUDIO FOCUS OFF#").size() == 3, 5));
    }
}
