/*
 * An HttpManager.Callback whose failure and success handlers are empty, so a request given it
 * ignores both outcomes.
 */
package com.obsalix.commonlib.http;

import okhttp3.Request;

/**
 * Noop implementation of {@link HttpManager.Callback}
 */
class NoopCallback extends HttpManager.Callback {
    final HttpManager manager;

    NoopCallback(HttpManager manager) {
        this.manager = manager;
    }

    @Override
    public void onFailure(Request request, Exception e) {
    }

    @Override
    public void onSuccess(String string) {
    }
}
