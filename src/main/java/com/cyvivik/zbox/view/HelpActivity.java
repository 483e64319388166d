/*
 * Shows a static help screen. onCreate registers the views to scale, sets the layout and wires the
 * back button, and both the system back key and the on-screen back button end up finishing the
 * activity.
 */
package com.cyvivik.zbox.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cyvivik.zbox.R;
import com.cyvivik.zbox.base.BaseActivity;

public class HelpActivity extends BaseActivity {
    public static void launch(Activity curr) {
        Intent intent = new Intent();
        intent.setClass(curr, HelpActivity.class);
        curr.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scale ids are registered before setContentView, the same order AboutActivity uses.
        addScaleViewId(R.id.fl_root_view);
        addScaleViewId(R.id.ll_title_box);
        addScaleViewId(R.id.ll_back);
        addScaleViewId(R.id.tv_back);
        addScaleViewId(R.id.iv_back);
        addScaleViewId(R.id.iv_logo);
        addScaleViewId(R.id.tv_title);
        addScaleViewId(R.id.ll_content);
        addScaleViewId(R.id.iv_iphone);
        addScaleViewId(R.id.iv_android);
        addScaleViewId(R.id.tv_index_1);
        addScaleViewId(R.id.tv_index_2);
        addScaleViewId(R.id.tv_index_4);
        addScaleViewId(R.id.tv_index_5);
        addScaleViewId(R.id.tv_index_6);
        addScaleViewId(R.id.tv_content_1);
        addScaleViewId(R.id.tv_content_2);
        addScaleViewId(R.id.tv_android_title);
        addScaleViewId(R.id.tv_content_4);
        addScaleViewId(R.id.tv_content_5);
        addScaleViewId(R.id.tv_content_6);
        addScaleViewId(R.id.fl_img_1);
        addScaleViewId(R.id.fl_img_2);
        addScaleViewId(R.id.fl_img_3);
        addScaleViewId(R.id.fl_img_4);
        addScaleViewId(R.id.iv_carlife_download_qr);


        setContentView(R.layout.activity_help);
        // The on-screen back button goes through onBackPressed, so both back paths share the
        // override below.
        findViewById(R.id.ll_back).setOnClickListener(new HelpBackClickListener(this));


    }

    /**
     * Finishes directly instead of calling super, so back always closes this screen.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
