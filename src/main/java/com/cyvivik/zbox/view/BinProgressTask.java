/*
 * Runs on the UI thread to write the firmware transfer progress into the about screen's update
 * description.
 */
package com.cyvivik.zbox.view;

import com.cyvivik.zbox.R;

class BinProgressTask implements Runnable {
    final BinUpdateListener owner;

    final int downloaded;
    final int total;

    BinProgressTask(BinUpdateListener binUpdateListener, int dl, int t) {
        owner = binUpdateListener;
        downloaded = dl;
        total = t;
    }

    @Override
    public void run() {
        // Both counts are integer-divided by 1000 before formatting, so 2500 of 10000 shows as 2
        // of 10, and any value under 1000 shows as 0.
        String desc = String.format(owner.activity.getResources().
                getString(R.string.dendUpdateBinProcessDesc), downloaded / 1000, total / 1000);

        owner.activity.updateDescView.setText(desc);
    }
}
