/*
 * When the zboxInfoPending flag is set, runs the StateManager channel check for "apk-gen-channel"
 * and then clears the flag.
 */
package com.cyvivik.zbox.uptservice;

/**
 * 触发apk-gen-channel处理的任务
 * */
class ApkChannelTask implements Runnable {
    final StateManager manager;

    ApkChannelTask(StateManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (manager.zboxInfoPending) {
            manager.checkZboxChannel("apk-gen-channel");
            manager.zboxInfoPending = false;
        }
    }
}
