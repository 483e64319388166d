/*
 * Delivers the task's result to a copy of its success listeners; the result is read when run
 * executes, not when the notifier is built.
 */
package com.tencent.qcloud.core.task;

import com.tencent.qcloud.core.common.QCloudResultListener;

import java.util.ArrayList;

class SuccessNotifier implements Runnable {
    final BaseTask task;

    SuccessNotifier(BaseTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ArrayList<QCloudResultListener> executes = new ArrayList<QCloudResultListener>(task.successListeners);
        for (QCloudResultListener listener : executes) {
            listener.onSuccess(task.result);
        }
    }
}
