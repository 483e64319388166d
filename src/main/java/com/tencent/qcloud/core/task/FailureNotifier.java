/*
 * Delivers a task's failure to each of its successListeners with both stored exceptions;
 * BaseTask.run sets only the one it caught.
 */
package com.tencent.qcloud.core.task;

import com.tencent.qcloud.core.common.QCloudResultListener;

import java.util.ArrayList;

class FailureNotifier implements Runnable {
    final BaseTask task;

    FailureNotifier(BaseTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Iterates over a copy so listeners that change the set during callbacks don't break the
        // loop.
        ArrayList<QCloudResultListener> executes = new ArrayList<QCloudResultListener>(task.successListeners);
        for (QCloudResultListener listener : executes) {
            listener.onFailure(task.clientException, task.serviceException);
        }
    }
}
