/*
 * Routes the help screen's back button to HelpActivity.onBackPressed, which finishes the screen.
 */
package com.cyvivik.zbox.view;

import android.view.View;

class HelpBackClickListener implements View.OnClickListener {
    final HelpActivity activity;

    HelpBackClickListener(HelpActivity context) {
        activity = context;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
