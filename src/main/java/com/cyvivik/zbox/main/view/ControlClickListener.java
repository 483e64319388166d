/*
 * Click handler for the echo-cancellation delay panel and the audio focus test buttons. The seek
 * bar writes its value live into GlobalDataManager. Closing or cancelling puts back the delay
 * stored in ConfigManager, so unsaved drags are discarded. Saving persists the current progress.
 */
package com.cyvivik.zbox.main.view;

import android.view.View;

import com.cyvivik.zbox.R;
import com.cyvivik.zbox.config2.ConfigManager;
import com.cyvivik.zbox.config2.GlobalDataManager;
import com.cyvivik.zbox.uptservice.tasks.AudioTaskDealer;

class ControlClickListener implements View.OnClickListener {
    final MainActivity activity;

    ControlClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.v_close_aec:
                // Restores the live delay from the stored value, undoing any change that was not
                // saved.
                GlobalDataManager.getInstance().setAecDelay(ConfigManager.getAecDelay());
                activity.hideAceConfig();
                break;
            case R.id.v_minus:
                activity.stepSeekBar(-1);
                break;
            case R.id.v_add:
                activity.stepSeekBar(1);
                break;
            case R.id.request_focus:
                AudioTaskDealer.getInstance().requestFocus();
                break;
            case R.id.abandomFocus:
                AudioTaskDealer.getInstance().abandonFocus();
                break;
            case R.id.v_cancel:

                GlobalDataManager.getInstance().setAecDelay(ConfigManager.getAecDelay());
                activity.hideAceConfig();

                break;
            case R.id.v_save:

                // Only this case writes the stored delay. The live value already matches it,
                // because the seek bar listener updates it on every change.
                ConfigManager.setAecDelay(activity.aceSeekBar.getProgress());
                activity.hideAceConfig();

                break;
        }
    }
}
