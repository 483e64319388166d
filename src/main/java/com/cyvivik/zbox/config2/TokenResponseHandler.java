/*
 * Turns the token endpoint's JSON reply into a TokenCallback call: a network failure reports
 * "netErr", and a successful reply has its data.credentials fields and data.expiredTime passed to
 * onTokenReceived.
 */
package com.cyvivik.zbox.config2;

import com.alibaba.fastjson.JSONObject;
import com.obsalix.commonlib.http.HttpManager;
import com.obsalix.commonlib.utils.log.Logger;

import okhttp3.Request;

class TokenResponseHandler extends HttpManager.Callback {

    final UploadLogManager manager;
    final UploadLogManager.TokenCallback callback;

    TokenResponseHandler(UploadLogManager manager, UploadLogManager.TokenCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onFailure(Request request, Exception e) {
        callback.onTokenError("netErr");
    }

    @Override
    public void onSuccess(String response) {
        // the response carries temporary credentials, so it is not written to the log
        Logger.log("UploadLogManager", " res received");
        JSONObject jsonObject = JSONObject.parseObject(response);
        // A reply without a "code" key produces no callback at all, nor does one lacking data or
        // data.credentials, so the caller then hears nothing.
        if (jsonObject.containsKey("code")) {
            // A nonzero code reports "uploadKeyErr" but does not return, so credentials still
            // present in the reply are also delivered.
            if (jsonObject.getIntValue("code") != 0) {
                callback.onTokenError("uploadKeyErr");
            }
            if (jsonObject.getJSONObject("data") != null && jsonObject.getJSONObject("data").getJSONObject("credentials") != null) {
                JSONObject credentials = jsonObject.getJSONObject("data").getJSONObject("credentials");

                String sessionToken = credentials.getString("sessionToken");
                String tmpSecretId = credentials.getString("tmpSecretId");
                String tmpSecretKey = credentials.getString("tmpSecretKey");
                long expiredTime = jsonObject.getJSONObject("data").getLong("expiredTime");

                callback.onTokenReceived(sessionToken, tmpSecretKey, tmpSecretId, expiredTime);
            }
        }
    }
}
