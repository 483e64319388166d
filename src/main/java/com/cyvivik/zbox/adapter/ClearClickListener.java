/*
 * Handles a tap on a row's clear control by deleting the learned mapping for that row's key code
 * from the shared map, then saving the map and refreshing the list.
 */
package com.cyvivik.zbox.adapter;

import android.view.View;

import com.cyvivik.zbox.R;
import com.cyvivik.zbox.config2.ConfigManager;
import com.cyvivik.zbox.config2.GlobalDataManager;
import com.cyvivik.zbox.deamonservice.bean.AVBeans;
import com.obsalix.commonlib.utils.ContextUtils;

import java.util.Map;

class ClearClickListener implements View.OnClickListener {
    KeyCodeLearnAdapter adapter;
    AVBeans.KeyCodeInfo info;

    ClearClickListener(KeyCodeLearnAdapter adapter, AVBeans.KeyCodeInfo info) {
        this.adapter = adapter;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        // Stays -1 when no entry's value matches, so remove is then called with -1; if several
        // keys map to the value, only the first one met in iteration is removed.
        int keyCode = -1;
        if (GlobalDataManager.keyCodeMap.containsValue(info.keyCode)) {

            for (Map.Entry<Integer, Integer> entry : GlobalDataManager.keyCodeMap.entrySet()) {
                if (entry.getValue() == info.keyCode) {
                    keyCode = entry.getKey();
                    break;
                }
            }
        }

        GlobalDataManager.keyCodeMap.remove(keyCode);
        ContextUtils.showShortToast(adapter.context, info.keyName + adapter.context.getResources().getString(R.string.keycode_clear_success));
        ConfigManager.saveKeyCodeMap(GlobalDataManager.keyCodeMap);
        adapter.notifyDataSetChanged();
    }
}
