/*
 * Recorder callback for the mic sessions AudioTaskDealer starts. Start and stop each pass a mode
 * to ContextUtils.sendMode under the com.cyvivik.zbox.MODE_CHANGE action: MODE_REQUEST_MIC on
 * start and MODE_RELEASE_MIC on stop.
 */
package com.cyvivik.zbox.uptservice.tasks;

import com.cyvivik.zbox.application.AppApplication;
import com.cyvivik.zbox.audio.AudioRecorder;
import com.cyvivik.zbox.settings.ContextUtils;

class MicModeListener implements AudioRecorder.RecordCallback {
    final AudioTaskDealer dealer;

    MicModeListener(AudioTaskDealer dealer) {
        this.dealer = dealer;
    }

    @Override
    public void onStart() {
        ContextUtils.sendMode(AppApplication.getInstance().getApplicationContext()
                , "com.cyvivik.zbox.MODE_CHANGE", "MODE_REQUEST_MIC");
    }

    @Override
    public void onStop() {
        ContextUtils.sendMode(AppApplication.getInstance().getApplicationContext()
                , "com.cyvivik.zbox.MODE_CHANGE", "MODE_RELEASE_MIC");
    }
}
