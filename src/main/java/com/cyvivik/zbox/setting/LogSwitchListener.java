/*
 * Applies the log switch the moment it flips: it logs the change, sets the StoragePaths debug and
 * test flags, hands the state to ConfigManager and restyles the switch text, with SettingActivity
 * supplying the log tag and the switch view.
 */
package com.cyvivik.zbox.setting;

import android.widget.CompoundButton;

import com.cyvivik.zbox.R;
import com.cyvivik.zbox.config2.ConfigManager;
import com.obsalix.commonlib.StoragePaths;
import com.obsalix.commonlib.utils.log.Logger;

/**
 * Saves the log switch state, keeping isDebug, isTestMode and the stored setting equal.
 */
class LogSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final SettingActivity activity;

    LogSwitchListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // This line is logged before isDebug changes, so whether it reaches the log file depends
        // on the old setting.
        Logger.log(activity.logTag, " onCheckedChanged, isChecked:" + isChecked);
        // Logger checks isDebug on every write, so file logging starts or stops from the next line
        // logged.
        StoragePaths.isDebug = isChecked;
        // isTestMode always mirrors isDebug here, which keeps refreshLogSwitch showing the same
        // state after a reload.
        StoragePaths.isTestMode = StoragePaths.isDebug;
        ConfigManager.setLogToSd(StoragePaths.isDebug);
        // The text style follows the state: s_true when checked, s_false when not.
        if (isChecked) {
            activity.logSwitch.setSwitchTextAppearance(activity, R.style.s_true);
        } else {
            activity.logSwitch.setSwitchTextAppearance(activity, R.style.s_false);
        }
    }
}
