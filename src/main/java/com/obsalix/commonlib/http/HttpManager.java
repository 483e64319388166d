/*
 * Sends GET and JSON POST requests through one shared OkHttpClient. init builds the single
 * instance with a 10 s connect timeout, a 30 s read timeout and a Handler on the main looper.
 * request and requestWithJson build the URL with withParams and pass the call to enqueue, which
 * runs it asynchronously under a RequestCallback. Failures come back through deliverFailure, which
 * posts to the handler so that callbacks run on the main thread.
 */
package com.obsalix.commonlib.http;

import android.content.Context;
import android.os.Handler;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * HTTP on okhttp3. Answers are delivered to the callback on the main thread through handler.
 */
public class HttpManager {

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static HttpManager instance;

    final OkHttpClient client;
    final Handler handler;

    private HttpManager(Context context) {
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        handler = new Handler(context.getMainLooper());
    }

    /**
     * Must run before request or requestWithJson, because both call through instance and throw
     * NullPointerException while it is still null; calling init again replaces the client and
     * handler.
     */
    public static void init(Context context) {
        instance = new HttpManager(context);
    }

    /**
     * GET with the params as query parameters.
     */
    public static void request(String tag, String url, Map<String, String> params, Callback callback) {
        instance.enqueue(new Request.Builder().tag(tag).url(withParams(url, params)).build(), callback);
    }

    /**
     * POST of the JSON object, with the params as query parameters.
     */
    public static void requestWithJson(String tag, String url, Map<String, String> params, JSONObject json,
                                       Callback callback) {
        // A null json is sent as an empty object "{}", not as an empty body.
        RequestBody body = RequestBody.create(JSON_TYPE, json == null ? "{}" : json.toJSONString());
        instance.enqueue(new Request.Builder().tag(tag).url(withParams(url, params)).post(body).build(), callback);
    }

    private static HttpUrl withParams(String url, Map<String, String> params) {
        // HttpUrl.get throws IllegalArgumentException for a URL it cannot parse, before anything
        // is queued; addQueryParameter encodes each key and value, so {"q":"a&b"} becomes
        // ?q=a%26b.
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        return urlBuilder.build();
    }

    private void enqueue(Request request, Callback callback) {
        // A null callback is replaced by a NoopCallback, so RequestCallback always has a callback
        // to call.
        client.newCall(request).enqueue(new RequestCallback(this, request,
                callback == null ? new NoopCallback(this) : callback));
    }

    void deliverFailure(Request request, Exception e, Callback callback) {
        handler.post(new DeliverErrorRunnable(this, callback, request, e));
    }

    public abstract static class Callback {
        public abstract void onFailure(Request request, Exception e);

        public abstract void onSuccess(String string);
    }
}
