/*
 * Connects the token request to the upload: an error goes to the caller's UploadCallback, while
 * received credentials become a GetTokenRes, stage 1 is reported and a new UploadThread runs the
 * upload.
 */
package com.cyvivik.zbox.config2;

import com.obsalix.commonlib.utils.FileUtil;
import com.obsalix.commonlib.utils.log.Logger;

class DefaultTokenCallback implements UploadLogManager.TokenCallback {

    final UploadLogManager manager;
    DefaultTokenCallback(UploadLogManager manager){
        this.manager = manager;
    }

    @Override
    public void onTokenError(String err) {
        Logger.log("UploadLogManager", " onFaild, ");
        if(manager.uploadCallback != null)
            manager.uploadCallback.onUploadFailed(err);
    }

    @Override
    public void onTokenReceived(String sessionToken, String tmpSecretKey, String tmpSecretId, long expiredTime) {

        // GetTokenRes is an inner class, so creating one needs the manager instance.
        UploadLogManager.GetTokenRes tokenRes = manager.new GetTokenRes();
        tokenRes.sessionToken = sessionToken;
        tokenRes.tmpSecretKey = tmpSecretKey;
        tokenRes.tmpSecretId = tmpSecretId;
        tokenRes.expiredTime = expiredTime;
        if(manager.uploadCallback != null)
            manager.uploadCallback.onStageChanged(1);
        // The log is sized to 4 MiB (4,194,304 bytes) and the logger flushed before the thread
        // reads the file.
        FileUtil.resizeFile(UploadLogManager.logFilePath, 1024 * 1024 * 4);
        Logger.flush();
        Thread uploadThread = new UploadThread(this, tokenRes);
        uploadThread.start();
    }
}
