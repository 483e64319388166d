/*
 * A click on the last guide page opens MainActivity and finishes the guide, so back from the main
 * screen does not return here.
 */
package com.cyvivik.zbox.view;

import android.view.View;

import com.cyvivik.zbox.main.view.MainActivity;

class GuideEnterClickListener implements View.OnClickListener {
    final GuidePagerAdapter adapter;

    GuideEnterClickListener(GuidePagerAdapter context) {
        adapter = context;
    }

    @Override
    public void onClick(View v) {
        MainActivity.start(adapter.activity);
        adapter.activity.finish();
    }
}
