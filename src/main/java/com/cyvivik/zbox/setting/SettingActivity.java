/*
 * A settings screen whose radio list on the left chooses which content area is visible: a
 * two-choice pane (driver position, AEC debugging or android type), a key-code grid, an icon grid
 * read from the cpicon assets, and an app-setting pane with a log switch and log upload. Helper
 * listener classes call back into package-visible members. SettingClickListener reads currentIndex
 * and calls typeKeyOf, saveSetting and showItemsForIndex, and UploadResultListener calls
 * onUploadFinished. Choices are written to ConfigManager or GlobalDataManager, and the key labels
 * built here are also put into GlobalDataManager.keyNameMap.
 */
package com.cyvivik.zbox.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.cyvivik.zbox.R;
import com.cyvivik.zbox.adapter.CpIconAdapter;
import com.cyvivik.zbox.adapter.KeyCodeLearnAdapter;
import com.cyvivik.zbox.application.AppApplication;
import com.cyvivik.zbox.base.BaseActivity;
import com.cyvivik.zbox.config2.ConfigManager;
import com.cyvivik.zbox.config2.GlobalDataManager;
import com.cyvivik.zbox.config2.UploadLogManager;
import com.cyvivik.zbox.deamonservice.bean.AVBeans.KeyCodeInfo;
import com.cyvivik.zbox.wget.SettingItemView;
import com.obsalix.commonlib.StoragePaths;
import com.obsalix.commonlib.utils.ContextUtils;
import com.obsalix.commonlib.utils.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * onBackPressed sets RESULT_OK, so the caller's onActivityResult gets that code with the
     * request value passed here.
     */
    public static void startSettingActivity(Activity context, int request) {
        Intent intent = new Intent();
        intent.setClass(context, SettingActivity.class);
        context.startActivityForResult(intent, request);
    }

    private RadioGroup settingListGroup;
    private FrameLayout leftBox;
    private FrameLayout rightBox;
    private View backView;
    /**
     * Entries shown in keyCodeGrid, in the order built by initKeyCodeList.
     */
    private ArrayList<KeyCodeInfo> keyCodeInfos;
    private KeyCodeLearnAdapter keyCodeAdapter;
    private GridView keyCodeGrid;
    private LinearLayout keyCodeImgsBox;


    /**
     * cpIconBox holds the icon grid. It is shown only when rb_carplay_setting is checked, and that
     * button is hidden when the cpicon asset folder is empty.
     */
    private View cpIconBox;
    private CpIconAdapter cpIconAdapter;
    private GridView cpIconGrid;

    private View appSettingView;
    /**
     * logSwitch is set from the StoragePaths flags by refreshLogSwitch. uploadLogView doubles as
     * the upload button and the uploading label.
     */
    Switch logSwitch;
    private TextView logFileInfo;
    TextView uploadLogView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addScaleViewId(R.id.fl_root_view);
        addScaleViewId(R.id.iv_logo);
        addScaleViewId(R.id.ll_imgs_box);
        addScaleViewId(R.id.ll_title_box);
        addScaleViewId(R.id.ll_back);
        addScaleViewId(R.id.tv_back);
        addScaleViewId(R.id.iv_back);
        addScaleViewId(R.id.tv_title);
        addScaleViewId(R.id.split_line);
        addScaleViewId(R.id.rg_setting_list);
        addScaleViewId(R.id.rb_driver_position);
        addScaleViewId(R.id.rb_aec_debug);
        addScaleViewId(R.id.rb_android_type);
        addScaleViewId(R.id.rb_keycode_learn);
        addScaleViewId(R.id.gv_keycode_learn);
        addScaleViewId(R.id.tv_cp_icon_title);
        addScaleViewId(R.id.gv_carplay_icon);
        addScaleViewId(R.id.fl_left_box);
        addScaleViewId(R.id.fl_right_box);
        addScaleViewId(R.id.sv_app_setting);
        addScaleViewId(R.id.ll_app_setting);
        addScaleViewId(R.id.tv_savelog_label);
        addScaleViewId(R.id.sw_log_enable);
        addScaleViewId(R.id.tv_logfile_info);
        addScaleViewId(R.id.tv_upload_log);

        // initViews has to run right after setContentView and before initKeyCodeList and
        // initCpIconList. Those two attach adapters to keyCodeGrid and cpIconGrid, which stay null
        // until initViews looks them up.
        setContentView(R.layout.activity_setting);
        initViews();
        initKeyCodeList();
        // The icon option appears only when the cpicon folder lists at least one asset.
        // cpIconAdapter is built only in that case and stays null otherwise.
        if (hasCpIconAssets()) {
            findViewById(R.id.rb_carplay_setting).setVisibility(View.VISIBLE);
            initCpIconList();
        } else {
            findViewById(R.id.rb_carplay_setting).setVisibility(View.GONE);
        }
        // The upload manager is set up last. uploadLog uses logUploader, and uploadLog is reached
        // only through the tv_upload_log click after onCreate has returned.
        logUploader = UploadLogManager.getInstance();
        logUploader.init(this, null);
    }

    private void initViews() {
        backView = findViewById(R.id.ll_back);
        leftBox = findViewById(R.id.fl_left_box);
        rightBox = findViewById(R.id.fl_right_box);
        keyCodeGrid = findViewById(R.id.gv_keycode_learn);
        keyCodeImgsBox = findViewById(R.id.ll_imgs_box);
        settingListGroup = findViewById(R.id.rg_setting_list);
        cpIconBox = findViewById(R.id.ll_cp_icon_box);
        cpIconGrid = findViewById(R.id.gv_carplay_icon);
        appSettingView = findViewById(R.id.sv_app_setting);
        logSwitch = findViewById(R.id.sw_log_enable);

        logFileInfo = findViewById(R.id.tv_logfile_info);
        uploadLogView = findViewById(R.id.tv_upload_log);
        // When the string resource phone_sup_opt is "cp" or "cp_cl" (case ignored), the
        // android-type button is hidden. initDriverAndAecItems applies the same test to skip
        // filling row 2 of itemViews.
        String type = ContextUtils.getStringById(AppApplication.getInstance(), R.string.phone_sup_opt);
        if ("cp".equalsIgnoreCase(type) || "cp_cl".equalsIgnoreCase(type)) {
            findViewById(R.id.rb_android_type).setVisibility(View.GONE);
        }
        initDriverAndAecItems();
        backView.setOnClickListener(clickListener);
        leftBox.setOnClickListener(clickListener);
        rightBox.setOnClickListener(clickListener);
        settingListGroup.setOnCheckedChangeListener(this);
        logSwitch.setOnCheckedChangeListener(checkedListener);
        uploadLogView.setOnClickListener(clickListener);
        // If this changes the checked state, the LogSwitchListener attached above is called as
        // well.
        refreshLogSwitch();
    }

    /**
     * Returns true only when the cpicon asset folder lists one or more names. A null list, an
     * empty folder or an IOException (which is logged) all give false.
     */
    private boolean hasCpIconAssets() {
        boolean b = false;
        try {
            String[] names = getAssets().list("cpicon");
            b = names != null && names.length > 0;
        } catch (IOException e) {
            Logger.logException(logTag, e);
        }
        return b;
    }

    /**
     * Fills itemViews with four prebuilt SettingItemView objects per row. Each left or right pair
     * shares a title and differs only in background and icon, and every item is scaled with
     * BaseActivity's scale. Row indexes match typeKeyOf: 0 driver position, 1 AEC debugging, 2
     * android type.
     */
    private void initDriverAndAecItems() {
        String top;
        SettingItemView leftItem = new SettingItemView(getApplicationContext());
        top = getResources().getString(R.string.drive_left);
        leftItem.setItemTitle(top);
        leftItem.setIvBg(R.drawable.setting_item_bg_unselected);
        leftItem.setIvIcon(R.drawable.drive_position_left_unselected);
        leftItem.applyScale(scale);
        SettingItemView leftSelectedItem = new SettingItemView(getApplicationContext());
        top = getResources().getString(R.string.drive_left);
        leftSelectedItem.setItemTitle(top);
        leftSelectedItem.setIvBg(R.drawable.setting_item_bg_selected);
        leftSelectedItem.setIvIcon(R.drawable.drive_position_left_selected);
        leftSelectedItem.applyScale(scale);
        SettingItemView rightItem = new SettingItemView(getApplicationContext());
        top = getResources().getString(R.string.drive_right);
        rightItem.setItemTitle(top);
        rightItem.setIvBg(R.drawable.setting_item_bg_unselected);
        rightItem.setIvIcon(R.drawable.drive_position_right_unselected);
        rightItem.applyScale(scale);
        SettingItemView rightSelectedItem = new SettingItemView(getApplicationContext());
        top = getResources().getString(R.string.drive_right);
        rightSelectedItem.setItemTitle(top);
        rightSelectedItem.setIvBg(R.drawable.setting_item_bg_selected);
        rightSelectedItem.setIvIcon(R.drawable.drive_position_right_selected);
        rightSelectedItem.applyScale(scale);
        // Row 0 has drive_left on the left and drive_right on the right, so a left click stores 0
        // under type_driver_pos_setting.
        itemViews[0][0] = leftItem;
        itemViews[0][1] = leftSelectedItem;
        itemViews[0][2] = rightItem;
        itemViews[0][3] = rightSelectedItem;

        SettingItemView aecOffItem = new SettingItemView(getApplicationContext());
        top = getResources().getString(R.string.aec_debu_off);
        aecOffItem.setItemTitle(top);
        aecOffItem.setIvBg(R.drawable.setting_item_bg_unselected);
        aecOffItem.setIvIcon(R.drawable.aec_debug_off_unselected);
        aecOffItem.applyScale(scale);
        SettingItemView aecOffSelectedItem = new SettingItemView(getApplicationContext());
        top = getResources().getString(R.string.aec_debu_off);
        aecOffSelectedItem.setItemTitle(top);
        aecOffSelectedItem.setIvBg(R.drawable.setting_item_bg_selected);
        aecOffSelectedItem.setIvIcon(R.drawable.aec_debug_off_selected);
        aecOffSelectedItem.applyScale(scale);
        SettingItemView aecOnItem = new SettingItemView(getApplicationContext());
        top = getResources().getString(R.string.aec_debug_on);
        aecOnItem.setItemTitle(top);
        aecOnItem.setIvBg(R.drawable.setting_item_bg_unselected);
        aecOnItem.setIvIcon(R.drawable.aec_debug_on_unselected);
        aecOnItem.applyScale(scale);
        SettingItemView aecOnSelectedItem = new SettingItemView(getApplicationContext());
        top = getResources().getString(R.string.aec_debug_on);
        aecOnSelectedItem.setItemTitle(top);
        aecOnSelectedItem.setIvBg(R.drawable.setting_item_bg_selected);
        aecOnSelectedItem.setIvIcon(R.drawable.aec_debug_on_selected);
        aecOnSelectedItem.applyScale(scale);
        // Row 1 puts "on" in the left columns and "off" in the right ones. A left click saves 0,
        // which saveSetting turns into setAecDebug(true).
        itemViews[1][0] = aecOnItem;
        itemViews[1][1] = aecOnSelectedItem;
        itemViews[1][2] = aecOffItem;
        itemViews[1][3] = aecOffSelectedItem;

        // The row-2 left pair is built in every case but stored only when the test below passes.
        SettingItemView carlifeItem = new SettingItemView(getApplicationContext());
        top = getResources().getString(R.string.carlife);
        carlifeItem.setItemTitle(top);
        carlifeItem.setIvBg(R.drawable.setting_item_bg_unselected);
        carlifeItem.setIvIcon(R.drawable.carlife_default);
        carlifeItem.applyScale(scale);
        SettingItemView carlifeSelectedItem = new SettingItemView(getApplicationContext());
        top = getResources().getString(R.string.carlife);
        carlifeSelectedItem.setItemTitle(top);
        carlifeSelectedItem.setIvBg(R.drawable.setting_item_bg_selected);
        carlifeSelectedItem.setIvIcon(R.drawable.carlife_selected);
        carlifeSelectedItem.applyScale(scale);


        String m = ContextUtils.getStringById(AppApplication.getInstance(), R.string.phone_sup_opt);
        // Row 2 is filled only when phone_sup_opt is neither "cp" nor "cp_cl". Otherwise its four
        // slots stay null, and because initViews hides rb_android_type, selectPosition(2) can't be
        // reached from the radio list.
        if (!("cp_cl".equalsIgnoreCase(m) || "cp".equalsIgnoreCase(m))) {
            SettingItemView autoItem = new SettingItemView(getApplicationContext());
            top = getResources().getString(R.string.android_auto);
            autoItem.setItemTitle(top);
            autoItem.setIvBg(R.drawable.setting_item_bg_unselected);
            autoItem.setIvIcon(R.drawable.auto_default);
            autoItem.applyScale(scale);
            SettingItemView autoSelectedItem = new SettingItemView(getApplicationContext());
            top = getResources().getString(R.string.android_auto);
            autoSelectedItem.setItemTitle(top);
            autoSelectedItem.setIvBg(R.drawable.setting_item_bg_selected);
            autoSelectedItem.setIvIcon(R.drawable.auto_selected);
            autoSelectedItem.applyScale(scale);
            itemViews[2][0] = carlifeItem;
            itemViews[2][1] = carlifeSelectedItem;
            itemViews[2][2] = autoItem;
            itemViews[2][3] = autoSelectedItem;
        }
    }

    /**
     * Builds the 17 key-code entries for the learning grid, in grid order. It also writes the same
     * code-to-label pairs into GlobalDataManager.keyNameMap. Several entries reuse the
     * keycode_home or keycode_play icon, and the numeric codes 1500, 1501, 1502, 1 and 2 are used
     * as they stand alongside KeyEvent constants.
     */
    private void initKeyCodeList() {
        keyCodeInfos = new ArrayList<>();
        keyCodeInfos.add(new KeyCodeInfo(1500, R.drawable.keycode_home, getResources().getString(R.string.KEYCODE_SIRI)));
        keyCodeInfos.add(new KeyCodeInfo(KeyEvent.KEYCODE_HOME, R.drawable.keycode_home, getResources().getString(R.string.KEYCODE_HOME)));
        keyCodeInfos.add(new KeyCodeInfo(KeyEvent.KEYCODE_MEDIA_PLAY, R.drawable.keycode_play, getResources().getString(R.string.KEYCODE_MEDIA_PLAY)));
        keyCodeInfos.add(new KeyCodeInfo(KeyEvent.KEYCODE_MEDIA_PAUSE, R.drawable.keycode_play, getResources().getString(R.string.KEYCODE_MEDIA_PAUSE)));
        keyCodeInfos.add(new KeyCodeInfo(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, R.drawable.keycode_play, getResources().getString(R.string.KEYCODE_MEDIA_PLAY_PAUSE)));
        keyCodeInfos.add(new KeyCodeInfo(KeyEvent.KEYCODE_ENTER, R.drawable.keycode_home, getResources().getString(R.string.KEYCODE_ENTER)));
        keyCodeInfos.add(new KeyCodeInfo(KeyEvent.KEYCODE_MEDIA_NEXT, R.drawable.keycode_next, getResources().getString(R.string.KEYCODE_MEDIA_NEXT)));
        keyCodeInfos.add(new KeyCodeInfo(KeyEvent.KEYCODE_MEDIA_PREVIOUS, R.drawable.keycode_last, getResources().getString(R.string.KEYCODE_MEDIA_PREVIOUS)));
        keyCodeInfos.add(new KeyCodeInfo(1, R.drawable.keycode_home, getResources().getString(R.string.KEYCODE_LEFT)));
        keyCodeInfos.add(new KeyCodeInfo(2, R.drawable.keycode_home, getResources().getString(R.string.KEYCODE_RIGHT)));
        keyCodeInfos.add(new KeyCodeInfo(KeyEvent.KEYCODE_DPAD_UP, R.drawable.keycode_home, getResources().getString(R.string.KEYCODE_UP)));
        keyCodeInfos.add(new KeyCodeInfo(KeyEvent.KEYCODE_DPAD_DOWN, R.drawable.keycode_home, getResources().getString(R.string.KEYCODE_DOWN)));
        keyCodeInfos.add(new KeyCodeInfo(KeyEvent.KEYCODE_CALL, R.drawable.keycode_call, getResources().getString(R.string.KEYCODE_CALL)));
        keyCodeInfos.add(new KeyCodeInfo(KeyEvent.KEYCODE_ENDCALL, R.drawable.keycode_end_call, getResources().getString(R.string.KEYCODE_ENDCALL)));
        keyCodeInfos.add(new KeyCodeInfo(1501, R.drawable.keycode_home, getResources().getString(R.string.KEYCODE_LEFT_TURN)));
        keyCodeInfos.add(new KeyCodeInfo(1502, R.drawable.keycode_home, getResources().getString(R.string.KEYCODE_RIGHT_TURN)));
        keyCodeInfos.add(new KeyCodeInfo(KeyEvent.KEYCODE_BACK, R.drawable.keycode_back, getResources().getString(R.string.KEYCODE_BACK)));
        // The adapter gets the list and the screen scale before it is attached to the grid.
        keyCodeAdapter = new KeyCodeLearnAdapter(keyCodeInfos, this);
        keyCodeAdapter.setScale(scale);
        keyCodeGrid.setAdapter(keyCodeAdapter);
        // These puts repeat the list above one entry at a time. A key added to the list needs a
        // matching put here, or keyNameMap will lack its label. Puts overwrite existing entries,
        // so running this again replaces labels instead of adding entries.
        GlobalDataManager.keyNameMap.put(1500, getResources().getString(R.string.KEYCODE_SIRI));
        GlobalDataManager.keyNameMap.put(KeyEvent.KEYCODE_HOME, getResources().getString(R.string.KEYCODE_HOME));
        GlobalDataManager.keyNameMap.put(KeyEvent.KEYCODE_MEDIA_PLAY, getResources().getString(R.string.KEYCODE_MEDIA_PLAY));
        GlobalDataManager.keyNameMap.put(KeyEvent.KEYCODE_MEDIA_PAUSE, getResources().getString(R.string.KEYCODE_MEDIA_PAUSE));
        GlobalDataManager.keyNameMap.put(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, getResources().getString(R.string.KEYCODE_MEDIA_PLAY_PAUSE));
        GlobalDataManager.keyNameMap.put(KeyEvent.KEYCODE_ENTER, getResources().getString(R.string.KEYCODE_ENTER));
        GlobalDataManager.keyNameMap.put(KeyEvent.KEYCODE_MEDIA_NEXT, getResources().getString(R.string.KEYCODE_MEDIA_NEXT));
        GlobalDataManager.keyNameMap.put(KeyEvent.KEYCODE_MEDIA_PREVIOUS, getResources().getString(R.string.KEYCODE_MEDIA_PREVIOUS));
        GlobalDataManager.keyNameMap.put(1, getResources().getString(R.string.KEYCODE_LEFT));
        GlobalDataManager.keyNameMap.put(2, getResources().getString(R.string.KEYCODE_RIGHT));
        GlobalDataManager.keyNameMap.put(KeyEvent.KEYCODE_DPAD_UP, getResources().getString(R.string.KEYCODE_UP));
        GlobalDataManager.keyNameMap.put(KeyEvent.KEYCODE_DPAD_DOWN, getResources().getString(R.string.KEYCODE_DOWN));
        GlobalDataManager.keyNameMap.put(KeyEvent.KEYCODE_CALL, getResources().getString(R.string.KEYCODE_CALL));
        GlobalDataManager.keyNameMap.put(KeyEvent.KEYCODE_ENDCALL, getResources().getString(R.string.KEYCODE_ENDCALL));
        GlobalDataManager.keyNameMap.put(1501, getResources().getString(R.string.KEYCODE_LEFT_TURN));
        GlobalDataManager.keyNameMap.put(1502, getResources().getString(R.string.KEYCODE_RIGHT_TURN));
        GlobalDataManager.keyNameMap.put(KeyEvent.KEYCODE_BACK, getResources().getString(R.string.KEYCODE_BACK));
    }

    /**
     * Turns each cpicon asset into an IconData with path "cpicon/<name>" and marks the one whose
     * path equals the stored OEM icon path, ignoring case. For example, a stored "CPICON/a.png"
     * selects asset a.png. With no stored path nothing is marked, and an IOException leaves the
     * grid with an empty list.
     */
    private void initCpIconList() {
        cpIconAdapter = new CpIconAdapter(this);
        List<CpIconAdapter.IconData> list = new ArrayList<>();
        try {
            String[] names = getAssets().list("cpicon");
            if (names != null && names.length > 0) {
                String oem = ConfigManager.getOemIconPath();
                for (String name : names) {
                    CpIconAdapter.IconData d = new CpIconAdapter.IconData();
                    d.setPathName("cpicon/" + name);
                    if (!TextUtils.isEmpty(oem) && oem.equalsIgnoreCase(d.getPathName())) {
                        d.setSelected(true);
                    }
                    list.add(d);
                }
            }
        } catch (IOException e) {
            Logger.logException(logTag, e);
        }
        cpIconAdapter.setItems(list);
        cpIconGrid.setAdapter(cpIconAdapter);
        // Taps go to CpIconItemClickListener, which saves the choice and moves the selection.
        cpIconGrid.setOnItemClickListener(new CpIconItemClickListener(this));
    }

    private void selectPosition(int index) {
        // currentIndex is set first because the left and right box clicks read it to choose the
        // setting key and the row to redraw. A stored 0 shows the left item selected, and any
        // other value shows the right one.
        currentIndex = index;
        boolean isLeft = loadSetting(index) == 0;
        showItemsForIndex(index, isLeft);
    }

    // Each row of itemViews holds: left unselected, left selected, right unselected, right selected
    void showItemsForIndex(int index, boolean isLeft) {
        // isLeft true picks views[1] (left selected) and views[2] (right unselected). False picks
        // views[0] and views[3]. For row 0 with a stored 1, the boxes get drive_left unselected
        // and drive_right selected.
        View[] views = itemViews[index];
        int x = 1;
        int y = 2;
        if (!isLeft) {
            x = 0;
            y = 3;
        }
        View leftItem = views[x];
        View rightItem = views[y];
        // Old children are removed first. A View can have only one parent, and the same prebuilt
        // items are added again every time a row is shown or a box is clicked.
        leftBox.removeAllViews();
        rightBox.removeAllViews();
        leftBox.addView(leftItem);
        rightBox.addView(rightItem);
    }


    /**
     * The AEC value is not stored in ConfigManager. A value of 0 (left) enables AEC debugging and
     * 1 disables it. Every other key is written as 0 for left and 1 for right.
     */
    void saveSetting(String typeKey, int cfgValue) {
        Logger.log(logTag, "saveCfg...type:" + typeKey + ",value:" + cfgValue);
        if ("type_aec_setting".equalsIgnoreCase(typeKey)) {
            GlobalDataManager.getInstance().setAecDebug(cfgValue == 0);
        } else {
            // An empty key from typeKeyOf, which comes from an index outside 0 to 2, is passed on
            // unchanged.
            ConfigManager.setSettingValue(typeKey, cfgValue);
        }
    }

    /**
     * Returns 0 for left and 1 for right. AEC always reports 1, so that row opens with its right
     * ("off") item selected, whatever the AEC debugging state is.
     */
    private int loadSetting(int index) {
        String type = typeKeyOf(index);
        int left0Right1;
        if ("type_aec_setting".equalsIgnoreCase(type)) {
            left0Right1 = 1;
        } else {
            // Whatever ConfigManager returns is handed back as is. selectPosition treats only 0 as
            // left.
            left0Right1 = ConfigManager.getSettingValue(type);
            Logger.log(logTag, "getCfgData...type:" + type + ",value:" + left0Right1);
        }
        return left0Right1;
    }

    /**
     * Maps a row index to its setting key: 0, 1 and 2 give the driver position, AEC and
     * android-type keys, and any other index gives an empty string.
     */
    final String typeKeyOf(int index) {
        String type = "";
        switch (index) {
            case 0:
                type = "type_driver_pos_setting";
                break;
            case 1:
                type = "type_aec_setting";
                break;
            case 2:
                type = "type_android_type_setting";
                break;
        }
        return type;
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set before finish so that the caller of startSettingActivity receives it.
        // The ll_back click in SettingClickListener also ends up here.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_keycode_learn:
                keyCodeImgsBox.setVisibility(View.GONE);
                keyCodeGrid.setVisibility(View.VISIBLE);
                cpIconBox.setVisibility(View.GONE);
                appSettingView.setVisibility(View.GONE);
                break;
            case R.id.rb_carplay_setting:
                keyCodeImgsBox.setVisibility(View.GONE);
                keyCodeGrid.setVisibility(View.GONE);
                cpIconBox.setVisibility(View.VISIBLE);
                appSettingView.setVisibility(View.GONE);
                break;
            case R.id.rb_driver_position:
                Logger.log(logTag, "click rb_driver_position...");
                selectPosition(0);
                keyCodeImgsBox.setVisibility(View.VISIBLE);
                keyCodeGrid.setVisibility(View.GONE);
                cpIconBox.setVisibility(View.GONE);
                appSettingView.setVisibility(View.GONE);
                break;
            case R.id.rb_aec_debug:
                Logger.log(logTag, "click rb_aec_debug...");
                selectPosition(1);
                keyCodeImgsBox.setVisibility(View.VISIBLE);
                keyCodeGrid.setVisibility(View.GONE);
                cpIconBox.setVisibility(View.GONE);
                appSettingView.setVisibility(View.GONE);
                break;
            case R.id.rb_android_type:
                selectPosition(2);
                keyCodeImgsBox.setVisibility(View.VISIBLE);
                keyCodeGrid.setVisibility(View.GONE);
                cpIconBox.setVisibility(View.GONE);
                appSettingView.setVisibility(View.GONE);
                break;
            case R.id.rb_app_setting:
                keyCodeImgsBox.setVisibility(View.GONE);
                keyCodeGrid.setVisibility(View.GONE);
                cpIconBox.setVisibility(View.GONE);
                appSettingView.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void refreshLogSwitch() {
        // The switch is checked only when both StoragePaths.isDebug and StoragePaths.isTestMode
        // are true.
        logSwitch.setChecked(StoragePaths.isDebug && StoragePaths.isTestMode);
    }

    private boolean logFileExists() {
        // A zero-length log file counts as missing, so uploadLog shows upload_log_not_found and
        // does not start an upload.
        File f = new File(StoragePaths.logFilePath);
        return f.exists() && f.length() > 0;
    }

    /**
     * Three rows indexed as in typeKeyOf, with four columns in the order noted at
     * showItemsForIndex. It is filled once by initDriverAndAecItems, and row 2 may stay null.
     */
    private View[][] itemViews = new View[3][4];

    /**
     * The row currently shown in the left and right boxes. selectPosition writes it and
     * SettingClickListener reads it. It starts at 0, the driver-position row.
     */
    int currentIndex = 0;
    /**
     * Both listeners are built during field initialization with this activity, so they already
     * exist when initViews attaches them.
     */
    View.OnClickListener clickListener = new SettingClickListener(this);
    CompoundButton.OnCheckedChangeListener checkedListener = new LogSwitchListener(this);

    UploadLogManager logUploader;
    /**
     * True from showUploadingState until onUploadFinished. While it is set, further upload taps
     * return early.
     */
    boolean uploading = false;
    UploadLogManager.UploadCallback uploadCallback = new UploadResultListener(this);

    /**
     * The checks run in order. With no network a toast is shown and the method stops; an upload
     * already in progress stops it without a message; a missing or empty log file shows a toast.
     * Only after all three does it show the uploading label, raise the flag and start the upload
     * with uploadCallback.
     */
    final void uploadLog() {
        if (!ContextUtils.isNetworkAvailable(this)) {
            showNetworkError();
            return;
        }
        if (uploading) return;
        if (!logFileExists()) {
            String msg = getResources().getString(R.string.upload_log_not_found);
            ContextUtils.showShortToast(SettingActivity.this, msg);
        } else {
            // The flag is raised before the upload call, so a tap that arrives while the upload
            // runs returns at the uploading check above.
            showUploadingState();
            logUploader.uploadLog(uploadCallback);
        }
    }

    private void showNetworkError() {
        // Picks the Chinese message when ContextUtils.isMainlandChinese returns true and the
        // English one otherwise. Neither text comes from string resources.
        String s = ContextUtils.isMainlandChinese() ? "请检查是否连接到网络" : "Please confirm whether it is connected to the Internet";
        ContextUtils.showShortToast(this, s);
    }

    private void showUploadingState() {
        // The upload button's text becomes the uploading_log_label string until onUploadFinished
        // posts UploadLogTextSetter.
        String s = getResources().getString(R.string.uploading_log_label);
        uploadLogView.setText(s);
        uploading = true;
    }

    final void onUploadFinished() {
        // Clears the flag on the calling thread, then passes the label update to runOnUiThread.
        // That call runs the runnable at once when already on the UI thread and posts it
        // otherwise. UploadResultListener calls this before posting its result toast.
        uploading = false;
        runOnUiThread(new UploadLogTextSetter(this));
    }
}
