/*
 * Lists key-code entries, marking each one whose key code already appears as a value in the global
 * key-code map and offering a control to clear it. Row taps go to LearnClickListener, which shows
 * a learning dialog and posts a LearnTimeoutTask on the main-thread handler seven seconds later.
 * Clear taps go to ClearClickListener. Those listeners and the timeout task share this adapter's
 * dialog, pending timeout and learning flags, and the timeout task resets them when it fires.
 */
package com.cyvivik.zbox.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvivik.zbox.R;
import com.cyvivik.zbox.config2.GlobalDataManager;
import com.cyvivik.zbox.deamonservice.bean.AVBeans;
import com.obsalix.commonlib.utils.ContextUtils;
import com.obsalix.commonlib.utils.ViewUtils;
import com.obsalix.commonlib.utils.log.Logger;

import java.util.ArrayList;

public class KeyCodeLearnAdapter extends BaseAdapter {
    Context context;
    Handler handler;
    private ArrayList<AVBeans.KeyCodeInfo> keyCodes = new ArrayList<AVBeans.KeyCodeInfo>();
    private float scale = 1f;

    /**
     * Set by LearnClickListener and cleared only by dismissDialog; while it is non-null, further
     * clicks reuse the same task.
     */
    Runnable pendingTimeout;

    Dialog learningDialog;
    int firstKeyCode = -1;
    boolean learning;
    boolean idle = true; // 适配器是否处于空闲状态

    public KeyCodeLearnAdapter(ArrayList<AVBeans.KeyCodeInfo> keyCodes, Context context) {
        // A null or empty list keeps the default empty list; otherwise the caller's list itself is
        // used, not a copy.
        if (null != keyCodes && keyCodes.size() > 0) {
            this.keyCodes = keyCodes;
        }

        if (null != context) {
            this.context = context;
        }

        // Bound to the main looper so the posted timeout runs on the UI thread, where the dialog
        // is dismissed.
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void setScale(float scale) {
        Logger.log("KeyCodeLearnAdapter", "scaleView: scale---" + scale);
        this.scale = scale;
    }

    @Override
    public int getCount() {
        return keyCodes.size();
    }

    @Override
    public Object getItem(int position) {
        return keyCodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ItemViewHolder viewHolder;
        AVBeans.KeyCodeInfo keyCodeInfo = keyCodes.get(position);

        boolean keyCodeExist = GlobalDataManager.keyCodeMap.containsValue(keyCodeInfo.keyCode);

        if (convertView == null) {
            viewHolder = new ItemViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_layout_keycodelearninfo, null);

            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_keycode_name);
            viewHolder.stateView = (TextView) convertView.findViewById(R.id.tv_keycode_setting_state);
            viewHolder.clearView = (TextView) convertView.findViewById(R.id.tv_keycode_clear_setting);

            // Scaling happens only when a row is first inflated, so recycled rows don't compound
            // it: 20px at scale 1.5 becomes 30px once, not 45px on reuse.
            viewHolder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.nameView.getTextSize() * scale);
            viewHolder.stateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.stateView.getTextSize() * scale);
            viewHolder.clearView.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.clearView.getTextSize() * scale);

            ArrayList<Integer> list = new ArrayList<Integer>();
            list.add(R.id.tv_keycode_name);
            list.add(R.id.tv_keycode_setting_state);
            list.add(R.id.tv_keycode_clear_setting);

            ViewUtils.scaleViews(scale, list, convertView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ItemViewHolder) convertView.getTag();
        }

        viewHolder.nameView.setText(keyCodeInfo.keyName);
        viewHolder.stateView.setVisibility(keyCodeExist ? View.VISIBLE : View.INVISIBLE);
        viewHolder.clearView.setVisibility(keyCodeExist ? View.VISIBLE : View.INVISIBLE);

        // Listeners are rebuilt on every bind because a recycled row may now show a different
        // entry.
        convertView.setOnClickListener(new LearnClickListener(this, keyCodeInfo));

        viewHolder.clearView.setOnClickListener(new ClearClickListener(this, keyCodeInfo));

        return convertView;
    }

    class LearnTimeoutTask implements Runnable {
        final KeyCodeLearnAdapter adapter = KeyCodeLearnAdapter.this;
        private final DialogInterface.OnKeyListener keyListener = new KeyLearnListener(this);
        final TextView noticeView;
        AVBeans.KeyCodeInfo keyInfo;

        public LearnTimeoutTask(Dialog dialog, AVBeans.KeyCodeInfo info) {
            noticeView = (TextView) dialog.findViewById(R.id.tv_notice);
            keyInfo = info;

            dialog.setOnKeyListener(keyListener);
        }

        @Override
        public void run() {
            dismissDialog();
            idle = true;
            firstKeyCode = -1;
            learning = false;
            // 学习超时
            if (!GlobalDataManager.keyCodeMap.containsValue(keyInfo.keyCode)) {
                ContextUtils.showShortToast(context, keyInfo.keyName + context.getResources().getString(R.string.keycode_learn_failed));
            }
        }

        final void dismissDialog() {
            // The dialog reference is dropped only when the dialog was showing; a hidden dialog is
            // kept and reused by the next click.
            if (learningDialog != null && learningDialog.isShowing()) {
                learningDialog.dismiss();
                learningDialog = null;
            }

            if (pendingTimeout != null && handler != null) {
                // Removing the callback and nulling the field lets the next click build a fresh
                // task for that click's entry, since LearnClickListener creates one only when the
                // field is null.
                handler.removeCallbacks(pendingTimeout);
                pendingTimeout = null;
            }
        }
    }

    class ItemViewHolder {
        TextView nameView;
        TextView stateView;
        TextView clearView;
    }
}
