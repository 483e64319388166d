package com.cyvivik.zbox.deamonservice.callback;

import com.cyvivik.zbox.deamonservice.bean.AVBeans;
import com.cyvivik.zbox.uptservice.StateManager;

public interface ServiceControl {
    void onConnected();

    void onDisconnected();

    void onError();

    void onRequest(String img_update, int data_len);

    void onStop();

    /**
     * Parameter order is sample rate, channel config, format. This matches the sampleRate,
     * channels and bits fields that AudioParamMapper produces.
     */
    void configure(int audioSampleRate, int audioChannelConfig, int audioFormat);

    void setListener(StateManager.StateListener2 stateListener2);

    /**
     * 获取当前视频帧
     */
    AVBeans.VideoDataMsg getVideoFrame();
}
