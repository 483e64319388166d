/*
 * Holds one shared, lazily created Zaec instance and declares native methods whose bodies come
 * from a native library; calling any of them before that library is loaded throws
 * UnsatisfiedLinkError.
 */
package com.cyvivik.jni;

public class Zaec {

    private static Zaec instance;

    /**
     * The outer null test skips locking once the instance exists; the inner test, run under the
     * class lock, stops two threads that both saw null from each creating an instance.
     */
    public static Zaec getInstance() {
        if (instance == null) {
            synchronized (Zaec.class) {
                if (instance == null) {
                    instance = new Zaec();
                }
            }
        }
        return instance;
    }

    public native int InitAEC(int dwSamplerate);

    public native void DelAEC();

    public native int InitNs(int nSampleRate,int nNsx);

    public native void DelNs();

    public native int ProcAEC(byte[] btMic, byte[] btSpk, byte[] btOut, int dwMicLen, int dwSpkLen, int dwOutLen, int dwSpeakerDelayMS);

    public native int ProcNs(byte[] btInput,byte[] btOutput, int dwLen);

    public native void LogOut(int nLogOut);

    public native int h264DecodeYuv(byte[] btH264Data, int dwH264Len, byte[] btYuvData, int dwYuvLen, int dwTimeStamp);

    public native int ResampleOpen(int out_sample_rate, int out_channel_layout, int out_sample_fmt,int libVersion);

    public native int ResampleProc(byte[] in,int in_size, int[] consumed_size,byte[] out, int out_size,int swr_out_size);

    public native void ResampleClose();
}
