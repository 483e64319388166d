/*
 * Hidden debug trigger that counts taps.
 */
package com.cyvivik.zbox.main.view;

import android.view.View;

import com.cyvivik.zbox.R;
import com.cyvivik.zbox.config2.GlobalDataManager;

class SecretClickListener implements View.OnClickListener {
    final MainActivity activity;

    SecretClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.secretClickCount += 1;
        // The tenth tap locks the screen flag, shows the debug box and starts the refresh loop.
        // The counter then resets, so another ten taps trigger it again.
        if (activity.secretClickCount == 10) {
            activity.secretClickCount = 0;
            GlobalDataManager.getInstance().setScreenLocked(true);
            activity.findViewById(R.id.box_test2).setVisibility(View.VISIBLE);
            activity.handler.post(activity.refreshTask);
        }
    }
}
