package com.cyvivik.zbox.deamonservice.callback;

import com.cyvivik.zbox.deamonservice.bean.AVBeans;

/**
 * Zbox的回调
 */
public interface DaemonCallback {

    void onMicState(boolean isMicOpen);

    void onCommand(String cmd, int cmdLen, String devId);

    void onDataCommand(String s1, int dataSize, String s2);

    void onNotice(String content, int tvNoticeHandle);

    void onOemIcon(byte[] imageData);

    void onImageData(byte[] imageData);

    void onReset();

    void onStart();

    void onStop();

    void onVideoData(byte[] fdata);

    void onAudioData(byte[] mData);

    void onMicData(byte[] data);


    /**
     * 获取当前AUDIO的数据帧
     */
    AVBeans.AudioDataMsg getAudioFrame();


    /**
     * 获取当前MIC的数据帧
     */
    AVBeans.AudioDataMsg getMicFrame();

    /**
     * MicReqMsg carries format fields and a length but no sample bytes, unlike the frames from
     * getAudioFrame and getMicFrame.
     */
    AVBeans.MicReqMsg getMicRequest();
}
