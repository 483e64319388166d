/*
 * Delivers one progress update to a snapshot of the task's progress listeners.
 */
package com.tencent.qcloud.core.task;

import com.tencent.qcloud.core.common.QCloudProgressListener;

import java.util.ArrayList;

class ProgressNotifier implements Runnable {
    final BaseTask task;
    final long complete;
    final long target;

    ProgressNotifier(BaseTask task, long complete, long target) {
        this.task = task;
        // The counts are fixed when the notifier is built, so a delayed run still reports the
        // values from that moment.
        this.complete = complete;
        this.target = target;
    }

    @Override
    public void run() {
        ArrayList<QCloudProgressListener> executes = new ArrayList<QCloudProgressListener>(task.progressListeners);
        for (QCloudProgressListener listener : executes) {
            listener.onProgress(complete, target);
        }
    }
}
