/*
 * A long press leaves the hidden debug mode. It resets the tap counter, hides the debug box, stops
 * the refresh loop and clears the screen lock flag that the secret tap set.
 */
package com.cyvivik.zbox.main.view;

import android.view.View;

import com.cyvivik.zbox.R;
import com.cyvivik.zbox.config2.GlobalDataManager;

class ResetLongClickListener implements View.OnLongClickListener {
    final MainActivity activity;

    ResetLongClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View view) {
        activity.secretClickCount = 0;
        activity.findViewById(R.id.box_test2).setVisibility(View.GONE);
        activity.handler.removeCallbacks(activity.refreshTask);
        GlobalDataManager.getInstance().setScreenLocked(false);
        return true;
    }
}
