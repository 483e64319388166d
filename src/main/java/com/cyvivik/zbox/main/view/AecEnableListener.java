/*
 * Checkbox listener that copies each new checked state straight into GlobalDataManager's AEC flag,
 * so the flag always matches the last state the user chose.
 */
package com.cyvivik.zbox.main.view;

import android.widget.CompoundButton;

import com.cyvivik.zbox.config2.GlobalDataManager;

class AecEnableListener implements CompoundButton.OnCheckedChangeListener {
    final MainActivity activity;

    AecEnableListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Toggles AEC in global data at once. Nothing is written to config here.
        GlobalDataManager.getInstance().setAecEnabled(isChecked);
    }
}
