/*
 * Shows a short toast, centred on screen, whose content is the inflated blank layout. It must run
 * on a thread with a Looper, such as the UI thread.
 */
package com.cyvivik.zbox.main.view;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.cyvivik.zbox.R;

class BlankToastRunnable implements Runnable {
    final MainActivity activity;

    BlankToastRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // With a null parent, the layout params of the XML root are not applied.
        View layout = LayoutInflater.from(activity).inflate(R.layout.view_blank, null);
        Toast toast = new Toast(activity);
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
