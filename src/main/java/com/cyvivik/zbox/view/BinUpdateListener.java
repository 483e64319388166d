/*
 * Passes ZloaderUpdateTask progress to the about screen; only onProgress acts, posting a
 * BinProgressTask to the UI thread.
 */
package com.cyvivik.zbox.view;

import com.cyvivik.zbox.uptservice.tasks.ZloaderUpdateTask;

class BinUpdateListener implements ZloaderUpdateTask.ZloaderProgressListener {
    final AboutActivity activity;

    BinUpdateListener(AboutActivity context) {
        activity = context;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onProgress(int total, int progress) {
        // The task constructor takes progress before total, the reverse of this callback's order.
        activity.runOnUiThread(new BinProgressTask(this, progress, total));
    }

    @Override
    public void onDone() {
    }
}
