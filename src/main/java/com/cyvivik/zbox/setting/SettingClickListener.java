/*
 * One click handler shared by the back row, both choice boxes and the upload text of
 * SettingActivity. A left box click stores 0 and a right box click stores 1 under the key of the
 * current row, then that row is redrawn with the clicked side selected.
 */
package com.cyvivik.zbox.setting;

import android.view.View;

import com.cyvivik.zbox.R;

class SettingClickListener implements View.OnClickListener {
    final SettingActivity activity;

    SettingClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String s;
        switch (v.getId()) {
            case R.id.ll_back:
                activity.onBackPressed();
                break;
            case R.id.fl_left_box:
                // The key comes from currentIndex, so the row last opened through selectPosition
                // is the one changed, and it is saved before it is redrawn.
                s = activity.typeKeyOf(activity.currentIndex);
                activity.saveSetting(s, 0);
                activity.showItemsForIndex(activity.currentIndex, true);
                break;
            // fl_carlife_box is handled the same way as the left box, and fl_auto_box the same way
            // as the right box.
            case R.id.fl_carlife_box:
                s = activity.typeKeyOf(activity.currentIndex);
                activity.saveSetting(s, 0);
                activity.showItemsForIndex(activity.currentIndex, true);
                break;
            case R.id.fl_right_box:
                s = activity.typeKeyOf(activity.currentIndex);
                activity.saveSetting(s, 1);
                activity.showItemsForIndex(activity.currentIndex, false);
                break;
            case R.id.fl_auto_box:
                s = activity.typeKeyOf(activity.currentIndex);
                activity.saveSetting(s, 1);
                activity.showItemsForIndex(activity.currentIndex, false);
                break;
            case R.id.tv_upload_log:
                activity.uploadLog();
                break;
        }
    }
}
