/*
 * Singleton front for the data service's ServiceControl. startService binds UPTDataService, and
 * LogicServiceConnection stores the returned control in remote. Every ServiceControl call is then
 * forwarded to remote; until binding completes, calls do nothing and getVideoFrame returns null.
 * Service state callbacks go through logicStateListener, which posts them onto the main-looper
 * handler.
 */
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
    StateManager.LinkStateListener stateListener;
    StateManager.LinkStateListener logicStateListener = new LogicStateListener(this);

    private LogicManager(Context context) {
        this.context = context;
        initHandler();
    }

    /**
     * Only the first caller's context is kept; later calls return the existing instance and ignore
     * their argument.
     */
    public static LogicManager getInstance(Context context) {
        if (instance == null) {
            instance = new LogicManager(context);
        }
        return instance;
    }

    private void initHandler() {
        // Using the main looper makes posted state callbacks run on the UI thread, whatever thread
        // the service calls from.
        handler = new Handler(context.getMainLooper());
    }

    public void startService() {
        Logger.log("LogicManager", "startService...");
        Intent intent = new Intent();
        //绑定数据服务
        intent.setClass(context, UPTDataService.class);
        // BIND_AUTO_CREATE creates the service if it is not running. The connection result arrives
        // later in LogicServiceConnection.onServiceConnected.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Holds one UI-side listener; clearStateListener drops it by setting it to null.
     */
    public void setStateListener(StateManager.LinkStateListener listener) {
        this.stateListener = listener;
    }

    public void clearStateListener() {
        stateListener = null;
    }

    public ServiceControl getRemote() {
        return remote;
    }

    @Override
    public void restartZbox() {
        Logger.log("LogicManager", "toRestartZbox");
        if (remote != null) {
            remote.restartZbox();
        }
    }

    @Override
    public void onScreenSizeKnown() {
        Logger.log("LogicManager", "onScreenSizeFirstGet");
        if (remote != null) {
            remote.onScreenSizeKnown();
        }
    }

    @Override
    public void onSvReady() {
        if (remote != null) {
            remote.onSvReady();
        }
    }

    @Override
    public void onPageHide() {
        if (remote != null) {
            remote.onPageHide();
        }
    }

    @Override
    public void setListener(StateManager.LinkStateListener listener) {
        if (remote != null) {
            remote.setListener(logicStateListener);
        }
    }

    @Override
    public AVBeans.VideoDataMsg getVideoFrame() {
        // Callers get null while the service is not yet bound.
        if (remote != null) {
            return remote.getVideoFrame();
        }
        return null;
    }

    @Override
    public void sendTouch(int action, int x, int y) {
        if (remote != null) {
            remote.sendTouch(action, x, y);
        }
    }

    @Override
    public void sendHardKey(String state, int keyCode) {
        if (remote != null) {
            remote.sendHardKey(state, keyCode);
        }
    }
}
