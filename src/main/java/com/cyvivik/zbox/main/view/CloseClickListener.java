/*
 * Click handler for the two close buttons of the common dialog. Each logs which button was pressed
 * and then dismisses the dialog through the activity.
 */
package com.cyvivik.zbox.main.view;

import android.view.View;

import com.cyvivik.zbox.R;
import com.obsalix.commonlib.utils.log.Logger;

class CloseClickListener implements View.OnClickListener {
    final MainActivity activity;

    CloseClickListener(MainActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View view) {
        // Clicks on views with any other id are ignored.
        switch (view.getId()) {
            case R.id.tv_close:
                Logger.log("MainActivity", "click tv_close ------->>>>>>>");
                activity.dismissCommonDialog();
                break;
            case R.id.tv_close_not_install_carlife:
                Logger.log("MainActivity", "click tv_close_not_install_carlife ------->>>>>>>");
                activity.dismissCommonDialog();
                break;
        }
    }
}
