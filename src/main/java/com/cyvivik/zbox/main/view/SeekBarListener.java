/*
 * Updates the echo-cancellation delay live. Every progress change shows the value as text and
 * writes it to GlobalDataManager. It is persisted only when saved in ControlClickListener.
 */
package com.cyvivik.zbox.main.view;

import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvivik.zbox.R;
import com.cyvivik.zbox.config2.GlobalDataManager;

class SeekBarListener implements android.widget.SeekBar.OnSeekBarChangeListener {

    final MainActivity activity;

    SeekBarListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        ((TextView) activity.findViewById(R.id.tv_seekbar_value)).setText(progress + "");
        GlobalDataManager.getInstance().setAecDelay(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
