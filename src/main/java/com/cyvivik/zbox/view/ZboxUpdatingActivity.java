/*
 * Shows device update status from a "state" string extra, both on creation and when a new intent
 * reaches an existing instance. "updating" shows the upgrading text with the spinner visible, and
 * "update done" shows the success text in another colour with the spinner gone. Any other value,
 * null included, shows empty text with the spinner invisible.
 */
package com.cyvivik.zbox.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyvivik.zbox.R;
import com.cyvivik.zbox.base.BaseActivity;
import com.obsalix.commonlib.utils.log.Logger;

public class ZboxUpdatingActivity extends BaseActivity {
    public static void launch(Context context, String state) {
        Logger.log("ZboxUpdatingActivity", "skipTo...state:" + state);
        Intent intent = new Intent();
        intent.putExtra("state", state);
        intent.setClass(context, ZboxUpdatingActivity.class);

        // Starting an activity from a non-activity context such as a service needs
        // FLAG_ACTIVITY_NEW_TASK; an activity context starts it in its own task without the flag.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    TextView noticeView;
    View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        noticeView = (TextView) findViewById(R.id.tv_notice);
        loadingView = findViewById(R.id.pb_loading);
        updateUi(getIntent().getStringExtra("state"));
    }

    /**
     * Reached when an existing instance receives a new intent, as launch mode or intent flags
     * allow; the new state replaces the one shown.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String state = intent.getStringExtra("state");
        Logger.log("ZboxUpdatingActivity", "updateUi...state:" + state);
        updateUi(state);
    }

    private void updateUi(String state) {
        Logger.log("ZboxUpdatingActivity", "updateUi...state:" + state);
        // Defaults apply when neither state matches: empty text, spinner invisible, and the text
        // colour left as it was.
        String desc = "";
        loadingView.setVisibility(View.INVISIBLE);
        // Calling equalsIgnoreCase on the literal means a null state simply matches neither
        // branch.
        if ("updating".equalsIgnoreCase(state)) {
            desc = getString(R.string.zbox_upgrading);
            loadingView.setVisibility(View.VISIBLE);
            noticeView.setTextColor(getResources().getColor(R.color.write));
        } else if ("update done".equalsIgnoreCase(state)) {
            desc = getString(R.string.zbox_upgrad_suc);
            loadingView.setVisibility(View.GONE);
            noticeView.setTextColor(getResources().getColor(R.color.yellow_fe6100));
        }
        noticeView.setText(desc);
    }
}
