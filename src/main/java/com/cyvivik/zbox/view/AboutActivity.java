/*
 * Shows an about screen with app and device version text, and lets the user check for an update
 * and download it, reporting progress from two update sources. onCreate registers the scale views
 * before setting the layout, wires one shared click listener, and hooks listeners into the
 * UpdateManager and ZloaderUpdateTask singletons; onDestroy clears both. While the screen is
 * resumed, a handler reruns VersionRefreshTask every second, so the device line follows
 * GlobalDataManager. A successful update check stores targetUrl, and startDownload needs it
 * non-empty before it disables the buttons and starts downloading.
 */
package com.cyvivik.zbox.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyvivik.zbox.R;
import com.cyvivik.zbox.application.AppApplication;
import com.cyvivik.zbox.base.BaseActivity;
import com.cyvivik.zbox.config2.GlobalDataManager;
import com.cyvivik.zbox.config2.UpdateManager;
import com.cyvivik.zbox.uptservice.tasks.ZloaderUpdateTask;
import com.obsalix.commonlib.utils.ContextUtils;
import com.obsalix.commonlib.utils.log.Logger;

public class AboutActivity extends BaseActivity {

    /**
     * Main-thread handler created in onCreate. onResume posts refreshTask on it and onPause
     * removes it, so the one-second refresh runs only while the screen is in front.
     */
    Handler refreshHandler;
    Runnable refreshTask = new VersionRefreshTask(this);

    /**
     * Set by AboutUpdateListener when an update is found and reset to empty after a successful
     * download; empty means there is nothing to download.
     */
    String targetUrl = "";

    TextView downloadInfoView;
    TextView updateDescView;
    TextView apkVersionView;

    View.OnClickListener clickListener = new AboutClickListener(this);

    UpdateManager.UpdateListener updateCallback = new AboutUpdateListener(this);

    /**
     * Channel id read in onCreate; formatVersionInfo compares it to choose a rewritten version
     * format.
     */
    String brand;

    public static void launch(Activity curr){
        Intent intent = new Intent();
        intent.setClass(curr, AboutActivity.class);
        curr.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addScaleViewId(R.id.fl_root_view);
        addScaleViewId(R.id.ll_title_box);
        addScaleViewId(R.id.ll_back);
        addScaleViewId(R.id.tv_back);
        addScaleViewId(R.id.iv_back);
        addScaleViewId(R.id.iv_logo);
        addScaleViewId(R.id.tv_title);
        addScaleViewId(R.id.v_checkUpdate);
        addScaleViewId(R.id.tv_download_info);
        addScaleViewId(R.id.v_download);
        addScaleViewId(R.id.tv_update_desc);
        addScaleViewId(R.id.v_update);
        addScaleViewId(R.id.tv_apk_ver);
        addScaleViewId(R.id.tv_commpty);
        addScaleViewId(R.id.tv_copyright);



        setContentView(R.layout.activity_about);
        findViewById(R.id.ll_back).setOnClickListener(clickListener);
        findViewById(R.id.v_checkUpdate).setOnClickListener(clickListener);
        findViewById(R.id.v_download).setOnClickListener(clickListener);
        // binUpdateListener is a field initialised at its declaration, and field initialisers run
        // before onCreate, so it already exists here although it is declared further down.
        ZloaderUpdateTask.getInstance().progressListener = binUpdateListener;
        refreshHandler = new Handler();

        downloadInfoView = (TextView) findViewById(R.id.tv_download_info);
        updateDescView = (TextView) findViewById(R.id.tv_update_desc);
        apkVersionView = (TextView) findViewById(R.id.tv_apk_ver);
        TextView copyrightDescView = (TextView) findViewById(R.id.tv_copyright);
        String copyright = String.format(getResources().getString(R.string.copyright), "2016-2020");
        copyrightDescView.setText(copyright);
        String enable_opt = ContextUtils.getStringById(AppApplication.getInstance(), R.string.logo_enable_opt);
        if("false".equalsIgnoreCase(enable_opt)) {
            findViewById(R.id.tv_commpty).setVisibility(View.GONE);
            copyrightDescView.setVisibility(View.GONE);
        }

        // Routes update-check and download callbacks to AboutUpdateListener until onDestroy sets
        // the listener back to null.
        UpdateManager.getInstance().setListener(updateCallback);

        brand = ContextUtils.getChannelId(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting with no delay draws the version text at once, and the task then repeats on its
        // own.
        startRefresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The app-wide managers keep no listener that holds this closed screen.
        UpdateManager.getInstance().setListener(null);
        ZloaderUpdateTask.getInstance().progressListener = null;
    }

    /**
     * Builds two lines: the app version name joined to the channel id with "-", then the device
     * name or a not-found marker when GlobalDataManager returns null or empty. For version 1.2.3,
     * channel abc and device 4.5, the text is "APK version:1.2.3-abc" and then "zBox 4.5" before
     * formatting.
     */
    final void showVersionInfo() {
        Logger.log(logTag, " showMoreVerInfo, ");
        final GlobalDataManager globalDataManager = GlobalDataManager.getInstance();
        String zboxVer = globalDataManager.getDeviceName();
        String ver = "APK version:" + ContextUtils.getAppVersionName(this) + "-" + ContextUtils.getChannelId(this);
        if (!TextUtils.isEmpty(zboxVer)) {
            ver += "\n" + "zBox " + zboxVer;
        } else {
            ver += "\n" + "zBox NOT FOUND";
        }
        ver = formatVersionInfo(ver);
        Logger.log(logTag, " showMoreVerInfo, zboxVer:" + zboxVer);
        apkVersionView.setText(ver);
    }

    /**
     * Only one specific channel id is rewritten, and every other channel gets ver back unchanged.
     * Dots are removed first, then the channel suffix, and only then is "18." added to the label,
     * so that prefix keeps its dot. "APK version:1.2.3" with device 4.5 becomes "APK VER: 18.123"
     * and "Dongle VER: 18.45".
     */
    private String formatVersionInfo(String ver){
        if("boliheng".equalsIgnoreCase(brand)){
            ver = ver.replace(".","").replace("-boliheng","").
                    replace("APK version:","APK VER: 18.");
            // The negative lookahead skips the not-found line, which the next replace relabels
            // instead.
            ver = ver.replaceFirst("zBox (?!NOT FOUND)","Dongle VER: 18.");
            ver = ver.replace("zBox NOT FOUND","Dongle NOT FOUND");
        }
        return ver;
    }

    private void startRefresh() {
        // Called from onResume only; the task reposts itself, so a single post starts the whole
        // cycle.
        refreshHandler.post(refreshTask);
    }

    private void stopRefresh() {
        refreshHandler.removeCallbacks(refreshTask);
    }

    /**
     * Does nothing while targetUrl is empty, that is, before a check has found an update or after
     * a download has succeeded. v_update is enabled again by onDownloadSuccess or by a cancelled
     * result for request 1001.
     */
    final void startDownload() {
        if (!TextUtils.isEmpty(targetUrl)) {
            findViewById(R.id.v_update).setEnabled(false);
            findViewById(R.id.v_download).setEnabled(false);
            UpdateManager.getInstance().downloadFile(targetUrl);
        }
    }

    /**
     * Posts BinProgressTask to the UI thread for each ZloaderUpdateTask progress report, filling
     * updateDescView.
     */
    ZloaderUpdateTask.ZloaderProgressListener binUpdateListener = new BinUpdateListener(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1001 coming back cancelled re-enables the update button.
        if (1001 == requestCode) {
            if (RESULT_CANCELED == resultCode) {
                findViewById(R.id.v_update).setEnabled(true);
            }
        }
    }
}
