/*
 * Runs one unit of work, compute, and reports its outcome to registered listeners. start registers
 * the task with the shared TaskManager and hands it to TaskRunner on the given pool. run then
 * calls compute, stores the result or the caught exception, and notifies listeners before it
 * finally releases the task from the manager. Notifications go through the callback executor when
 * one is set; otherwise they run inline on the thread that called notify.
 */
package com.tencent.qcloud.core.task;

import com.tencent.qcloud.core.common.QCloudClientException;
import com.tencent.qcloud.core.common.QCloudProgressListener;
import com.tencent.qcloud.core.common.QCloudResultListener;
import com.tencent.qcloud.core.common.QCloudServiceException;
import com.tencent.qcloud.core.logger.QCloudLogger;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

public abstract class BaseTask<TResult> implements Runnable {
    /**
     * 执行结果回调
     */
    protected Set<QCloudResultListener<TResult>> successListeners;
    protected Set<QCloudProgressListener> progressListeners;
    private boolean finished;
    private final String taskName;
    private final Object tag;
    private Executor callbackExecutor;

    /**
     * 线程池
     */
    protected ThreadPoolExecutor executor;

    protected TaskManager scheduler;

    protected TResult result;

    protected QCloudClientException clientException;
    protected QCloudServiceException serviceException;

    protected boolean started;
    protected boolean succeeded;


    BaseTask(String taskName, Object tag) {
        // Using sets means a listener added twice is notified only once; the add methods ignore
        // null listeners.
        this.successListeners = new HashSet<QCloudResultListener<TResult>>(2);
        this.progressListeners = new HashSet<QCloudProgressListener>(2);
        this.taskName = taskName;
        this.tag = tag;
        this.scheduler = TaskManager.getInstance();
    }

    protected void start(ThreadPoolExecutor executor) {
        // Registering before execution means the entry already exists when markCompleted removes
        // it, even if run finishes at once.
        scheduler.add(this);
        this.executor = executor;
        TaskRunner.execute(executor, this);
    }


    public final BaseTask<TResult> addSuccessListener(QCloudResultListener<TResult> listener) {
        if (listener != null) {
            this.successListeners.add(listener);
        }
        return this;
    }

    public final BaseTask<TResult> addProgressListener(QCloudProgressListener listener) {
        if (listener != null) {
            this.progressListeners.add(listener);
        }
        return this;
    }


    protected void notifySuccess() {
        if (successListeners.size() > 0) {
            dispatch(new SuccessNotifier(this));
        }
    }

    /**
     * Failure is reported to the same successListeners set, through their onFailure callback.
     */
    protected void notifyFailure() {
        if (successListeners.size() > 0) {
            dispatch(new FailureNotifier(this));
        }
    }

    protected void notifyProgress(long complete, long target) {
        if (progressListeners.size() > 0) {
            dispatch(new ProgressNotifier(this, complete, target));
        }
    }

    private void dispatch(Runnable notifier) {

        if (this.callbackExecutor != null) {
            this.callbackExecutor.execute(notifier);
        } else {
            notifier.run();
        }
    }


    /**
     * The finished flag means the task is removed from the manager only once, even if release is
     * reached twice.
     */
    protected synchronized void release() {
        if (finished)
            return;

        finished = true;
        scheduler.remove(this);
    }

    protected synchronized void markStarted() {
        QCloudLogger.d("QCloudTask", "[Task] %s start execute", getTaskName());
        started = true;
    }

    /**
     * run calls this after both the success and the failure path; only the success path sets
     * succeeded.
     */
    protected synchronized void markCompleted() {
        QCloudLogger.d("QCloudTask", "[Task] %s complete", getTaskName());
        release();
    }

    public final String getTaskName() {
        return taskName;
    }

    @Override
    public void run() {
        markStarted();

        // Runtime exceptions from compute skip both notifications and propagate out of run, but
        // the finally block still releases the task.
        try {
            // succeeded is set only after the success listeners return, so it still reads false
            // inside those callbacks.
            result = compute();
            notifySuccess();
            succeeded = true;
        } catch (QCloudClientException clientException) {
            clientException.printStackTrace();
            this.clientException = clientException;
            notifyFailure();
        } catch (QCloudServiceException serviceException) {
            serviceException.printStackTrace();
            this.serviceException = serviceException;
            notifyFailure();
        } finally {
            markCompleted();
        }


    }

    protected abstract TResult compute() throws QCloudClientException, QCloudServiceException;

}
