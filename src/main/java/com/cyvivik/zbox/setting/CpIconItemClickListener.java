/*
 * Handles taps in the icon grid of the settings screen. The tapped entry's asset path and label
 * are stored through ConfigManager as the OEM icon, then the adapter marks that position selected
 * and redraws.
 */
package com.cyvivik.zbox.setting;

import android.view.View;
import android.widget.AdapterView;

import com.cyvivik.zbox.adapter.CpIconAdapter;
import com.cyvivik.zbox.config2.ConfigManager;
import com.obsalix.commonlib.utils.log.Logger;

class CpIconItemClickListener implements AdapterView.OnItemClickListener {
    final SettingActivity activity;

    CpIconItemClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter is read from the grid itself, so this works with whichever CpIconAdapter
        // SettingActivity attached.
        CpIconAdapter adapter = (CpIconAdapter) parent.getAdapter();
        CpIconAdapter.IconData data = (CpIconAdapter.IconData) adapter.getItem(position);
        Logger.log(activity.logTag, " onItemClick, data:" + data);
        ConfigManager.setOemIconPath(data.getPathName());
        ConfigManager.setOemIconName(data.getLabel());
        // The choice is saved before the redraw, so the stored icon and the highlighted cell
        // agree.
        adapter.selectItem(position);
        adapter.notifyDataSetChanged();
    }
}
