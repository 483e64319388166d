/*
 * UI-thread task that writes app download progress into the about screen's download info text.
 */
package com.cyvivik.zbox.view;

import com.cyvivik.zbox.R;

class DownloadProgressTask implements Runnable {
    final AboutUpdateListener owner;
    final int downloaded;
    final int total;

    DownloadProgressTask(AboutUpdateListener aboutUpdateListener, int dl, int t) {
        owner = aboutUpdateListener;
        downloaded = dl;
        total = t;
    }

    @Override
    public void run() {
        // Integer division truncates, so 1999 of 5000 is formatted as 1 of 5.
        int dl = downloaded / 1000;
        int t = total / 1000;
        String desc = String.format(owner.activity.getResources().
                getString(R.string.downloadProcessDesc), dl, t);
        owner.activity.downloadInfoView.setText(desc);
    }
}
