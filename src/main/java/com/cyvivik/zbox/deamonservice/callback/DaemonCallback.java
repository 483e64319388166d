package com.cyvivik.zbox.deamonservice.callback;

import com.cyvivik.zbox.deamonservice.bean.AVBeans;

/**
 * Zbox的回调
 */
public interface DaemonCallback {

    void sendAudioFocus(boolean focusGained);

    void sendZloaderUpdateFileInfo(String fileName, int fileSize, String md5);

    void sendRomFileInfo(String fileName, int fileSize, String md5);

    void sendOemIconInfo(String fileName, int fileSize);

    void sendFirmwareUpdateData(byte[] data);

    void sendOemIconData(byte[] data);

    void onOemIconDone();

    void sendZloaderUpdateDone();

    void restartZbox();

    void sendRomData(byte[] data);

    void sendMicData(byte[] data);

    void sendZloaderUpdateData(byte[] data);


    /**
     * 获取当前AUDIO的数据帧
     */
    AVBeans.AudioDataMsg getAudioFrame();


    /**
     * 获取当前AUDIO ALT的数据帧
     */
    AVBeans.AudioDataMsg getAltAudioFrame();

    /**
     * MicReqMsg carries format fields and a length but no sample bytes, unlike the frames from
     * getAudioFrame and getAltAudioFrame.
     */
    AVBeans.MicReqMsg getMicRequest();
}
