/*
 * Runs UploadLogManager.uploadFile with the received token on its own thread, started by
 * DefaultTokenCallback.
 */
package com.cyvivik.zbox.config2;

class UploadThread extends Thread {

    final DefaultTokenCallback callback;
    final UploadLogManager.GetTokenRes tokenRes;

    UploadThread(DefaultTokenCallback callback, UploadLogManager.GetTokenRes tokenRes) {
        this.callback = callback;
        this.tokenRes = tokenRes;
    }

    @Override
    public void run() {
        // Thread.run does nothing here, as no Runnable was given.
        super.run();
        callback.manager.uploadFile(tokenRes);
    }
}
