/*
 * Dispatches the about screen's button clicks. Back calls onBackPressed and download calls
 * startDownload. Check-update asks UpdateManager for the remote version only when the network is
 * available and a device name is known, and shows a toast otherwise. The result of that check
 * arrives later through AboutUpdateListener.
 */
package com.cyvivik.zbox.view;

import android.text.TextUtils;
import android.view.View;

import com.cyvivik.zbox.R;
import com.cyvivik.zbox.application.AppApplication;
import com.cyvivik.zbox.config2.GlobalDataManager;
import com.cyvivik.zbox.config2.UpdateManager;
import com.obsalix.commonlib.utils.ContextUtils;
import com.obsalix.commonlib.utils.log.Logger;

class AboutClickListener implements View.OnClickListener {
    final AboutActivity activity;

    AboutClickListener(AboutActivity context) {
        activity = context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                activity.onBackPressed();
                break;
            case R.id.v_checkUpdate:
                // The network is tested first, so with no connection the network error toast
                // appears even when no device is known.
                if (ContextUtils.isNetworkAvailable(
                        AppApplication.getInstance())) {
                    final GlobalDataManager globalDataManager = GlobalDataManager.getInstance();
                    String zboxVer = globalDataManager.getDeviceName();
                    // With no device name there is nothing to compare against, so a hint toast is
                    // shown and no check runs.
                    if (TextUtils.isEmpty(zboxVer)) {
                        ContextUtils.showShortToast(activity, activity.getResources().
                                getString(R.string.check_update_tip_info));
                        return;
                    }
                    // The check runs asynchronously from here; a found URL reaches
                    // AboutActivity.targetUrl through onUpdateFound.
                    UpdateManager.getInstance().checkRemoteVersion(activity);
                } else {
                    ContextUtils.showShortToast(activity, activity.getResources().
                            getString(R.string.netConnectErr));
                    Logger.log(activity.logTag, " checkUpdate, not connect interNet!");
                }
                break;
            case R.id.v_download:
                activity.startDownload();
                break;
        }
    }
}
