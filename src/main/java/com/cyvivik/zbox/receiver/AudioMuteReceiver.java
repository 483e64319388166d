/*
 * When a broadcast arrives and the application reports no current activity, reports an audio focus
 * loss to the shared AudioTaskDealer and then abandons focus; otherwise nothing happens.
 */
package com.cyvivik.zbox.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvivik.zbox.application.AppApplication;
import com.cyvivik.zbox.uptservice.tasks.AudioTaskDealer;

public class AudioMuteReceiver extends BroadcastReceiver {
    public AudioMuteReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Focus is left alone while an activity of the app is current.
        if (AppApplication.getCurrentActivity() == null) {
            AudioTaskDealer.getInstance().notifyFocusLoss();
            AudioTaskDealer.getInstance().abandonFocus();
        }
    }
}
