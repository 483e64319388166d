/*
 * Decodes H.264 frames pulled from the remote service onto a SurfaceView, using a hardware
 * MediaCodec on a background thread. start() creates a DecodeThread when none is tracked. The
 * thread reads a first frame to learn the video size and builds the codec through initMediaCodec.
 * It then loops, filling codec input buffers with frames and releasing output buffers to the
 * surface, until stop() sets its volatile flag or an exception ends it. setSurfaceView and
 * setSource must be called before start(), because the thread uses surfaceView and source without
 * checking them.
 */
package com.cyvivik.zbox.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.view.SurfaceView;

import com.cyvivik.zbox.config2.GlobalDataManager;
import com.cyvivik.zbox.deamonservice.bean.AVBeans;
import com.cyvivik.zbox.deamonservice.callback.ServiceControl;
import com.cyvivik.zbox.logic.LogicManager;
import com.obsalix.commonlib.utils.log.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoDecoder {
    /**
     * Codec output target and the view that RedrawTask and HideTask are posted to.
     */
    SurfaceView surfaceView;
    /**
     * Running decode thread, or null when none is tracked; cleared by stop() and by the thread
     * itself on exit, the latter only while it still points at that thread.
     */
    DecodeThread decodeThread;
    /**
     * Supplies the remote that frames are read from; read by the thread once, at the start of
     * run().
     */
    LogicManager source;
    /**
     * Optional; every call site checks for null. Callbacks arrive on the decode thread, not the UI
     * thread.
     */
    DecodeListener listener;

    /**
     * Rejects null with a RuntimeException, so that initMediaCodec can take the holder's surface
     * without a check.
     */
    public void setSurfaceView(SurfaceView surfaceView) {
        if (surfaceView == null) {
            throw new RuntimeException("surfaceView is null...");
        }
        this.surfaceView = surfaceView;
    }

    public void setSource(LogicManager source) {
        this.source = source;
    }

    public void setListener(DecodeListener listener) {
        this.listener = listener;
    }

    public interface DecodeListener {
        void onSizeChanged(int width, int height);

        void onDecodeFailed();
    }

    /**
     * Calling this while a thread is tracked does nothing. After stop(), the old thread may still
     * be finishing, and a new one can run beside it.
     */
    public void start() {
        Logger.debug("VideoDecoder", "startDecode....mDecodeThread null" + (decodeThread == null));
        if (decodeThread == null) {
            decodeThread = new DecodeThread();
            decodeThread.start();
        }
    }

    /**
     * Only raises the flag and does not wait. The thread notices it at its next check, after the
     * current getVideoFrame or dequeue call returns, which for a dequeue is at most about
     * timeoutUs.
     */
    public void stop() {
        Logger.debug("VideoDecoder", "stop....");
        if (decodeThread != null) {
            decodeThread.requestStop();
            decodeThread = null;
        }
    }

    /**
     * False right after stop(), because decodeThread is nulled, and false once the thread has set
     * stopped on its own exit.
     */
    public boolean isDecoding() {
        return decodeThread != null && !decodeThread.stopped;
    }


    /**
     * Filled by each dequeueOutputBuffer call; a new one is made for every codec.
     */
    MediaCodec.BufferInfo bufferInfo;
    /**
     * Used only below API 21; see getInputBuffer.
     */
    private ByteBuffer[] inputBuffers;
    /**
     * Kept across loop passes so that an input buffer already dequeued stays held while no frame
     * is available; -1 means none is held.
     */
    private int inputIndex;
    /**
     * Every dequeue waits up to 10000 microseconds, that is 10 ms, before returning -1 or another
     * negative status.
     */
    int timeoutUs = 10000;

    /**
     * Tells the listener the size before the codec exists. An IOException from
     * createDecoderByType, or a configure or start failure, reaches run(), which ends the thread
     * without a restart request.
     */
    private MediaCodec initMediaCodec(int width, int height) throws IOException {
        if (listener != null) {
            listener.onSizeChanged(width, height);
        }
        Logger.debug("VideoDecoder", "initMediaCodec...");
        bufferInfo = new MediaCodec.BufferInfo();
        Logger.debug("VideoDecoder", "initMediaCodec...1");
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        Logger.debug("VideoDecoder", "initMediaCodec...2");
        MediaCodec mediaCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        // Output goes to the surface, so output buffers are never read, only released with render
        // set. A codec that fails to configure or start is released here.
        try {
            mediaCodec.configure(mediaFormat, surfaceView.getHolder().getSurface(), null, 0);
            Logger.debug("VideoDecoder", "initMediaCodec...3");
            mediaCodec.start();
        } catch (RuntimeException e) {
            mediaCodec.release();
            throw e;
        }
        Logger.debug("VideoDecoder", "initMediaCodec...4");
        inputBuffers = mediaCodec.getInputBuffers();
        // Reset so that no index from an earlier codec is reused.
        inputIndex = -1;
        Logger.debug("VideoDecoder", "initMediaCodec...5");
        // Redraw is asked on the view's own thread once the codec is feeding the surface.
        surfaceView.post(new RedrawTask(this));
        return mediaCodec;
    }

    class DecodeThread extends Thread {
        // 外部解码器引用
        final VideoDecoder videoDecoder = VideoDecoder.this;
        /**
         * Volatile so that a requestStop() from another thread is seen by the loop checks.
         */
        private volatile boolean stopped;

        public void requestStop() {
            stopped = true;
        }

        @Override
        public void run() {
            Logger.debug("VideoDecoder", "DecodeThread begin run...");
            MediaCodec mediaCodec;

            // Reset at the start of each run; it turns true again on every exit path.
            stopped = false;
            // Set only in the two catch blocks, and decides whether restartZbox is called.
            boolean needStop = false;
            ServiceControl remote = source.getRemote();
            // 获取第一帧数据
            AVBeans.VideoDataMsg firstFrame = remote.getVideoFrame();
            // With no first frame there is no size, so the thread ends before any codec is made.
            // HideTask is not posted on this path.
            if (firstFrame == null) {
                Logger.debug("VideoDecoder", "firstFrame is null");
                stopped = true;
                if (decodeThread == this) decodeThread = null;
                return;
            } else {
                // The first frame's size is published before the codec is built.
                GlobalDataManager.getInstance().setVideoWidth(firstFrame.width);
                GlobalDataManager.getInstance().setVideoHeight(firstFrame.height);
            }
            Logger.debug("VideoDecoder", "firstFrame:" + firstFrame.toString());
            try {
                // 根据第一帧数据编码配置编码器
                mediaCodec = initMediaCodec(firstFrame.width, firstFrame.height);
            } catch (Exception e) {
                Logger.exception("VideoDecoder", e);
                stopped = true;
                if (decodeThread == this) decodeThread = null;
                return;
            }

            // True means a new input buffer must be dequeued; false means the held inputIndex is
            // reused.
            boolean requestInput = true;
            // 统计
            GlobalDataManager.stats.videoH = firstFrame.height;
            GlobalDataManager.stats.videoW = firstFrame.width;
            // Counts output buffers rendered, capped at 100; only the comparison against 5 below
            // uses it.
            int hardDecodeCnt = 0;
            Logger.debug("VideoDecoder", "DecodeThread begin ...");
            try {
                while (!stopped) {
                    if (requestInput) {
                        // 取编码输入缓存index
                        // timeoutUs > 0:超过timeoutUs 时间无可用缓存则返回-1
                        inputIndex = mediaCodec.dequeueInputBuffer(timeoutUs);
                    }
                    // When the dequeue timed out (-1), filling is skipped and the pass goes
                    // straight to draining output.
                    if (inputIndex >= 0) {  // 当有可用的输入缓冲区时  执行填充

                        // 第一帧数据已经获取到了，直接使用，之后再从remote获取
                        AVBeans.VideoDataMsg frame = firstFrame;
                        // The first frame is used exactly once, on the first free input buffer;
                        // later passes read from the remote.
                        if(frame!=null){
                            firstFrame = null;
                        }else{
                            frame = remote.getVideoFrame();
                        }

                        // Checked again because getVideoFrame may block while stop() is called.
                        if (stopped) {
                            Logger.debug("VideoDecoder", "++++++++exit1.....");
                            break;
                        }

                        if (frame == null) {
                            // 无数据时保留当前输入缓冲区，重新取帧
                            requestInput = false;
                            // continue also skips output draining for this pass, so output is
                            // drained again only once a frame arrives.
                            continue;
                        } else {
                            // Frames with length 0 are not queued.
                            if (frame.length > 0) {
                                // 当前解码待填充的缓冲区
                                ByteBuffer buffer = getInputBuffer(mediaCodec, inputBuffers, inputIndex);

                                // The first clear() sets position 0 so that put writes from the
                                // start. The second clear() rewinds, and limit then bounds just
                                // the written bytes: a 1500-byte frame leaves position 0 and limit
                                // 1500. A frame larger than the buffer makes put throw, which ends
                                // the loop through the generic catch.
                                buffer.clear();
                                buffer.put(frame.data, 0, frame.length);
                                buffer.clear();
                                // Every frame is queued with timestamp 0 as a key frame.
                                buffer.limit(frame.length);
                                // 需要解码的缓冲区提交给解码器
                                mediaCodec.queueInputBuffer(inputIndex, 0, frame.length, 0,
                                        MediaCodec.BUFFER_FLAG_KEY_FRAME);
                            }
                            // An empty frame keeps the input buffer for the next frame.
                            requestInput = frame.length > 0;
                        }
                    }
                    // 取解码输出缓存
                    int outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, timeoutUs);

                    if (stopped) {
                        Logger.debug("VideoDecoder", "++++++++exit2.....");
                        break;
                    }

                    // Drains every ready output in one pass; each releaseOutputBuffer with true
                    // sends that buffer to the surface.
                    while (outputBufferIndex >= 0 && !stopped) {
                        // 输出缓冲区直接渲染到surface
                        mediaCodec.releaseOutputBuffer(outputBufferIndex, true);
                        outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, timeoutUs);

                        // 统计硬解码成功次数
                        if (hardDecodeCnt < 100) {
                            hardDecodeCnt++;
                        }
                    }
                }
            } catch (IllegalStateException e) {
                // With fewer than 5 rendered outputs the listener gets onDecodeFailed: a codec
                // that fails after 3 outputs reports it, one that fails after 20 does not.
                Logger.debug("VideoDecoder", " run, IllegalStateException.. hardDecodeCnt:" + hardDecodeCnt);
                // 硬解码几乎未成功时通知监听器
                if (hardDecodeCnt < 5 && listener != null) {
                    listener.onDecodeFailed();
                }
                Logger.exception("VideoDecoder", e);
                needStop = true;
            } catch (Exception e) {
                Logger.exception("VideoDecoder", e);
                needStop = true;
            } finally {
                // stopped and decodeThread are cleared before the codec calls, so isDecoding()
                // turns false and start() can make a new thread even if stop() or release()
                // throws. decodeThread is cleared only while it still names this thread, not a
                // newer one that start() made after a stop().
                try {
                    stopped = true;
                    if (decodeThread == this) decodeThread = null;
                    mediaCodec.stop();
                    mediaCodec.release();
                } catch (Exception e) {
                    Logger.exception("VideoDecoder", e);
                }
            }
            Logger.debug("VideoDecoder", "DecodeThread stop1");
            // remote.restartZbox() runs only when the loop ended by an exception, not when stop()
            // was requested.
            if (needStop) {
                remote.restartZbox();
            }
            // Posted on every exit after the codec was built, whether stop() was called or an
            // exception occurred.
            surfaceView.post(new HideTask(this));
            Logger.debug("VideoDecoder", "DecodeThread stop2");
        }

        /**
         * API 21 and above asks the codec for the buffer by index; older versions index the array
         * taken in initMediaCodec.
         */
        private ByteBuffer getInputBuffer(MediaCodec mediaCodec, ByteBuffer[] inputBuffers, int inputBufferId) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return mediaCodec.getInputBuffer(inputBufferId);
            } else {
                return inputBuffers[inputBufferId];
            }
        }
    }

}
