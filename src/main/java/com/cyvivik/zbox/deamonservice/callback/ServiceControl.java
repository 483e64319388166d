package com.cyvivik.zbox.deamonservice.callback;

import com.cyvivik.zbox.deamonservice.bean.AVBeans;
import com.cyvivik.zbox.uptservice.StateManager;

public interface ServiceControl {
    void onScreenSizeKnown();

    void onSvReady();

    void onPageHide();

    void sendHardKey(String state, int keyCode);

    void restartZbox();

    /**
     * Action 0 is UP, 1 DOWN and 2 MOVE; x and y are in the video's pixels.
     */
    void sendTouch(int action, int x, int y);

    void setListener(StateManager.LinkStateListener linkStateListener);

    /**
     * 获取当前视频帧
     */
    AVBeans.VideoDataMsg getVideoFrame();
}
