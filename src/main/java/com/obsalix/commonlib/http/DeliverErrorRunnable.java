/*
 * Runnable that hands a failed request and its exception to the callback's onFailure on whichever
 * thread runs it. This lets the failure be posted to a handler's thread.
 */
package com.obsalix.commonlib.http;

import okhttp3.Request;

class DeliverErrorRunnable implements Runnable {
    final HttpManager manager;
    final HttpManager.Callback callback;
    final Request request;

    final Exception error;

    DeliverErrorRunnable(HttpManager manager, HttpManager.Callback callback, Request request, Exception error) {
        this.manager = manager;
        this.callback = callback;
        this.request = request;
        this.error = error;
    }

    @Override
    public void run() {
        callback.onFailure(request, error);
    }
}
