/*
 * Interprets the update-check reply for UpdateManager and reports to its listener: a transport
 * failure sends the localized network error string, code 0 with a URL clears cached apk and bin
 * files and announces the URL, and every other outcome becomes onUpdateError.
 */
package com.cyvivik.zbox.config2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyvivik.zbox.R;
import com.cyvivik.zbox.application.AppApplication;
import com.obsalix.commonlib.http.HttpManager;
import com.obsalix.commonlib.utils.log.Logger;

import okhttp3.Request;

class UpdateCheckCallback extends HttpManager.Callback {

    final UpdateManager manager;

    UpdateCheckCallback(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onFailure(Request request, Exception e) {
        Logger.logException(manager.TAG, e);
        if (manager.listener != null)
            manager.listener.onUpdateError(AppApplication.getInstance().getString(R.string.netConnectErr));
    }

    @Override
    public void onSuccess(String response) {
        Logger.log(manager.TAG, " onSuccess," + response);
        // An empty or null reply is logged and dropped; the listener is not called.
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = JSON.parseObject(response);
                UpdateManager.UpdateRes updateRes = new UpdateManager.UpdateRes();
                updateRes.updateDataUrl = jsonObject.getString("updateDataUrl");
                // getInteger returns a boxed value; a missing "code" unboxes null and throws,
                // which the catch turns into "response Err!".
                updateRes.code = jsonObject.getInteger("code");
                updateRes.msg = jsonObject.getString("msg");
                Logger.log(manager.TAG, " updateRes:" + updateRes);

                if (updateRes.code == 0) {
                    if (!TextUtils.isEmpty(updateRes.updateDataUrl)) {
                        manager.clearFilesByType("apk");   //每次下载的时候可以把以前的apk文件删除掉。
                        manager.clearFilesByType("bin");   //每次下载的时候可以把以前的bin文件删除掉。
                        if (manager.listener != null)
                            manager.listener.onUpdateFound(updateRes.updateDataUrl);
                    } else {
                        // Code 0 without a URL passes msg alone, which is null if the reply has no
                        // "msg".
                        if (manager.listener != null)
                            manager.listener.onUpdateError(updateRes.msg);
                    }
                } else if (manager.listener != null) {
                    // The code is prefixed to the message, e.g. code 3 with msg "busy" gives
                    // "3:busy".
                    manager.listener.onUpdateError(updateRes.code + ":" + updateRes.msg);
                }
            } catch (Exception e) {
                Logger.logException(manager.TAG, e);
                if (manager.listener != null) manager.listener.onUpdateError("response Err!");
            }
        }
    }
}
