/*
 * Handles UpdateManager callbacks for the about screen: it stores a found download URL on the
 * activity, shows errors as toasts, moves download progress onto the UI thread, and resets state
 * on success.
 */
package com.cyvivik.zbox.view;

import android.text.TextUtils;

import com.cyvivik.zbox.R;
import com.cyvivik.zbox.config2.UpdateManager;
import com.obsalix.commonlib.utils.ContextUtils;
import com.obsalix.commonlib.utils.log.Logger;

class AboutUpdateListener implements UpdateManager.UpdateListener {
    final AboutActivity activity;

    AboutUpdateListener(AboutActivity context) {
        activity = context;
    }

    @Override
    public void onUpdateFound(String targetUrl) {
        Logger.log(activity.logTag, " onGetServerRes, targetUrl:" + targetUrl);
        activity.targetUrl = targetUrl;
    }

    @Override
    public void onUpdateError(String errDesc) {
        // A null or empty error text is shown as the no-update message instead of a blank toast.
        String tips = TextUtils.isEmpty(errDesc) ?
                activity.getResources().getString(R.string.no_need_to_update) : errDesc;
        ContextUtils.showShortToast(activity, tips);
    }

    @Override
    public void onDownloadFailed() {
    }

    @Override
    public void onDownloadProgress(int max, int progress) {
        // DownloadProgressTask takes progress before max, the reverse of this callback's order.
        activity.runOnUiThread(new DownloadProgressTask(this, progress, max));
    }

    @Override
    public void onDownloadSuccess() {
        // Re-enabling v_update and clearing targetUrl makes later startDownload calls do nothing
        // until another update is found.
        activity.findViewById(R.id.v_update).setEnabled(true);
        activity.targetUrl = "";
    }
}
