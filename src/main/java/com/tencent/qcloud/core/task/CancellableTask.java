/*
 * Wraps BaseTask so that, while the paused flag reads true under the task's lock, run does nothing
 * and no progress, success or failure listener is notified; notifyProgress is also widened to
 * public.
 */
package com.tencent.qcloud.core.task;

/**
 * 可以暂停的Task
 */

public abstract class CancellableTask<TResult> extends BaseTask<TResult> {

    private boolean paused;

    public CancellableTask(String taskName, Object tag) {
        super(taskName, tag);
    }

    @Override
    public void run() {
        if (!isPaused())
            super.run();
    }

    @Override
    public void notifyProgress(long complete, long target) {
        if (!isPaused())
            super.notifyProgress(complete, target);
    }

    @Override
    protected void notifySuccess() {
        if (!isPaused())
            super.notifySuccess();
    }

    @Override
    protected void notifyFailure() {
        if (!isPaused())
            super.notifyFailure();
    }

    public synchronized boolean isPaused() {
        return paused;
    }
}
