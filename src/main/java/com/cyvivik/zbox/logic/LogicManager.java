package com.cyvivik.zbox.logic;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;

import com.cyvivik.zbox.deamonservice.bean.AVBeans;
import com.cyvivik.zbox.deamonservice.callback.ServiceControl;
import com.cyvivik.zbox.uptservice.StateManager;
import com.cyvivik.zbox.uptservice.UPTDataService;
import com.obsalix.commonlib.utils.log.Logger;

/**
 * 后台数据获取管理者
 */
public class LogicManager
        implements ServiceControl {
    private ServiceConnection serviceConnection = new LogicServiceConnection(this);
    private static LogicManager instance;

    ServiceControl remote;
    private Context context;
    Handler handler;
    StateManager.StateListener2 stateListener;
    StateManager.StateListener2 logicStateListener = new LogicStateListener(this);

    private LogicManager(Context context) {
        this.context = context;
        initHandler();
    }

    public static LogicManager getInstance(Context context) {
        if (instance == null) {
            instance = new LogicManager(context);
        }
        return instance;
    }

    private void initHandler() {
        handler = new Handler(context.getMainLooper());
    }

    public void startService() {
        Logger.log("LogicManager", "startService...");
        Intent intent = new Intent();
        //绑定数据服务
        intent.setClass(context, UPTDataService.class);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void setStateListener(StateManager.StateListener2 listener) {
        this.stateListener = listener;
    }

    public void clearStateListener() {
        stateListener = null;
    }

    public ServiceControl getRemote() {
        return remote;
    }

    @Override
    public void onStop() {
        Logger.log("LogicManager", "toRestartZbox");
        if (remote != null) {
            remote.onStop();
        }
    }

    @Override
    public void onConnected() {
        Logger.log("LogicManager", "onScreenSizeFirstGet");
        if (remote != null) {
            remote.onConnected();
        }
    }

    @Override
    public void onDisconnected() {
        if (remote != null) {
            remote.onDisconnected();
        }
    }

    @Override
    public void onError() {
        if (remote != null) {
            remote.onError();
        }
    }

    @Override
    public void setListener(StateManager.StateListener2 listener) {
        if (remote != null) {
            remote.setListener(logicStateListener);
        }
    }

    @Override
    public AVBeans.VideoDataMsg getVideoFrame() {
        if (remote != null) {
            return remote.getVideoFrame();
        }
        return null;
    }

    @Override
    public void configure(int volume, int w, int h) {
        if (remote != null) {
            remote.configure(volume, w, h);
        }
    }

    @Override
    public void onRequest(String state, int delay) {
        if (remote != null) {
            remote.onRequest(state, delay);
        }
    }
}
