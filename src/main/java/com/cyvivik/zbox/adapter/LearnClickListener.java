/*
 * Starts learning a key when a row is tapped: shows the adapter's learning dialog and schedules
 * its timeout task 7000 ms later on the adapter's main-thread handler.
 */
package com.cyvivik.zbox.adapter;

import android.app.Activity;
import android.view.View;

import com.cyvivik.zbox.R;
import com.cyvivik.zbox.deamonservice.bean.AVBeans;
import com.cyvivik.zbox.settings.DialogUtils;

class LearnClickListener implements View.OnClickListener {
    final KeyCodeLearnAdapter adapter;
    final AVBeans.KeyCodeInfo info;

    LearnClickListener(KeyCodeLearnAdapter adapter, AVBeans.KeyCodeInfo info) {
        this.adapter = adapter;
        this.info = info;
    }

    @Override
    public void onClick(View view) {
        if (null == adapter.learningDialog) {
            // The adapter's context must be an Activity, or this cast throws ClassCastException.
            adapter.learningDialog = DialogUtils.createNoticeDialog((Activity) adapter.context, info.keyName + adapter.context.getResources().getString(R.string.keycode_learning));
        }
        adapter.learningDialog.show();
        adapter.learning = true;

        // An existing task is reused and posted again, so it keeps the entry from the click that
        // created it.
        if (null == adapter.pendingTimeout) {
            adapter.pendingTimeout = adapter.new LearnTimeoutTask(adapter.learningDialog, info);
        }
        adapter.handler.postDelayed(adapter.pendingTimeout, 7000);
    }
}
