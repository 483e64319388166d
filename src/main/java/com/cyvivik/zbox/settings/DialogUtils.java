/*
 * Builds dialogs from app layouts and styles and returns them unshown, leaving show and dismiss to
 * the caller. The notice and confirm dialogs ignore back presses and outside touches, so they
 * close only when code dismisses them.
 */
package com.cyvivik.zbox.settings;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyvivik.zbox.R;

public class DialogUtils {

    public static Dialog createNoticeDialog(Activity context, String msg) {
        Dialog dialog = new Dialog(context, R.style.TransparentBgDialog);
        dialog.setContentView(R.layout.dialog_keycode_learning);
        // This lookup works only because setContentView has already run.
        TextView tvNotice = dialog.findViewById(R.id.tv_notice);
        tvNotice.setText(msg);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static Dialog createBlackDialog(Activity context) {
        Dialog dialog = new Dialog(context, R.style.BlackBgDialog);
        dialog.setContentView(R.layout.dialog_notice_common);
        return dialog;
    }

    public static Dialog createConfirmDialog(Activity activity, String msg, String btnStr, ConfirmCallback callback) {
        Dialog reDialog = new Dialog(activity, R.style.my_dialog);
        View mView = LayoutInflater.from(activity).inflate(R.layout.dialog_btn_click, null);
        TextView mTvMsg = mView.findViewById(R.id.tv_msg);
        mTvMsg.setText(msg);
        TextView mTvConfirm = mView.findViewById(R.id.tv_confirm);
        mTvConfirm.setText(btnStr);
        // ConfirmClickListener only calls the callback, so the callback must dismiss the dialog if
        // it should close. A null callback makes the button do nothing.
        mView.findViewById(R.id.tv_confirm).setOnClickListener(new ConfirmClickListener(callback));
        reDialog.setContentView(mView);
        reDialog.setCancelable(false);
        reDialog.setCanceledOnTouchOutside(false);
        return reDialog;
    }

    public interface ConfirmCallback {
        void onConfirm();
    }

}
