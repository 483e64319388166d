package com.obsalix.commonlib.http;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import com.obsalix.commonlib.utils.log.Logger;

/**
 * Implementation of {@link Callback} that forwards results to a {@link HttpManager.Callback}
 */
class RequestCallback implements Callback {
    final HttpManager manager;
    final Request request;

    final HttpManager.Callback callback;

    RequestCallback(HttpManager manager, Request request, HttpManager.Callback callback) {
        this.manager = manager;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Logger.log(request.url().toString(),"request fail " +  e);
        manager.deliverFailure(request, e, callback);
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            try {
                // OkHttp calls this for every HTTP status, so error bodies also arrive as success.
                // The body is read here and posted to manager.handler; a body that fails to arrive
                // is delivered as a failure.
                final String string = response.body().string();
                manager.handler.post(new DeliverStringRunnable(this, string));
            } catch (IOException e) {
                Logger.logError("HttpManagerNew", e);
                manager.deliverFailure(request, e, callback);
            }
        } catch (Exception e) {
            manager.deliverFailure(response.request(), e, callback);
        }
    }
}
