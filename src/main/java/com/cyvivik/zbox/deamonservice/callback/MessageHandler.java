/*
 * Receives the message objects built by the AVBeans parse methods, with one callback per message
 * kind. It also has callbacks for heartbeats and for losing the video, audio and alternate audio
 * streams. Audio and alternate audio share AudioDataMsg and are told apart only by which method is
 * called.
 */
package com.cyvivik.zbox.deamonservice.callback;

import com.cyvivik.zbox.deamonservice.bean.AVBeans;

/**
 * 用来处理解析后的数据包
 */
public interface MessageHandler {
    void handleAltAudio(AVBeans.AudioDataMsg audio);

    void handleUpdate(AVBeans.UpdateDataReqMsg req);

    void handleImageRequest(AVBeans.ImgDataReqMsg req);

    void handleOemIcon(AVBeans.OemIconDataReqMsg req);

    void handleZBoxInfo(AVBeans.ZBoxInfoMsg req);

    void handleVersion(AVBeans.VersionMsg versionMsg);

    void handleNotice(AVBeans.NoticeMsg mNotice);

    void handleState(AVBeans.StateMsg mState);

    void onAltAudioLost();

    void onAudioLost();

    void onVideoLost();

    void handleHeartbeat();

    void handleMicRequest(AVBeans.MicReqMsg msg);

    void handleAudio(AVBeans.AudioDataMsg audio);

    void handleVideo(AVBeans.VideoDataMsg msg);
}
