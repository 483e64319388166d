/*
 * A RelativeLayout that inflates a layout holding a title text, a background image and an icon
 * image. XML attributes read before inflation fill these views, and setters change them later. The
 * image setters replace resource id 0 with a default drawable. applyScale resizes the title text
 * and all three children by one factor.
 */
package com.cyvivik.zbox.wget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvivik.zbox.R;
import com.obsalix.commonlib.utils.ViewUtils;

import java.util.ArrayList;

public class SettingItemView extends RelativeLayout {

    private TextView titleView;
    private ImageView bgView;
    private ImageView iconView;


    private String title;
    /**
     * These stay 0 unless the XML attributes are present. initView applies them as they are,
     * without the defaults the setters use.
     */
    private int bgResId;
    private int iconResId;


    public SettingItemView(Context context) {
        super(context);
        initView();
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // readAttributes must run first, because initView reads title and both resource ids.
        readAttributes(attrs);
        initView();
    }

    public SettingItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
        initView();
    }

    /**
     * 读取配置的属性
     *
     * @param attrs 需要读取的属性的组合
     */
    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = getContext()
                    .obtainStyledAttributes(attrs, R.styleable.SettingItemView);
            // Only attributes present in XML are iterated.
            int n = ta.getIndexCount();
            for (int i = 0; i < n; i++) {
                int itemId = ta.getIndex(i);
                switch (itemId) {
                    case R.styleable.SettingItemView_itemTitle:
                        title = ta.getString(itemId);
                        break;
                    case R.styleable.SettingItemView_itemBg:
                        // The value is a drawable reference, read as its resource id.
                        bgResId = ta.getResourceId(itemId, R.drawable.setting_item_bg_selected);
                        break;
                    case R.styleable.SettingItemView_itemIcon:
                        // The default is used only when the attribute is present but does not
                        // resolve to a resource.
                        iconResId = ta.getResourceId(itemId, R.drawable.drive_position_left_selected);
                        break;
                }
            }
            ta.recycle();
        }
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // With a null root, the inflated root's own XML layout params are dropped, and the params
        // given to addView apply instead.
        FrameLayout rl =
                (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_setting_item_layout, null);
        // LayoutParams here is RelativeLayout.LayoutParams, inherited from this class's
        // superclass.
        addView(rl, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleView = (TextView) rl.findViewById(R.id.setting_item_title);
        bgView = (ImageView) rl.findViewById(R.id.setting_item_bg);
        iconView = (ImageView) rl.findViewById(R.id.setting_item_icon);

        titleView.setText(title);
        bgView.setImageResource(bgResId);
        iconView.setImageResource(iconResId);
    }

    /**
     * Updates only the text view. The title field keeps the value read from XML.
     */
    public void setItemTitle(String title) {
        titleView.setText(title);
    }

    public void setIvBg(int resId) {
        // 0 is treated as no resource and replaced with the default background.
        if (resId == 0) {
            resId = R.drawable.setting_item_bg_selected;
        }
        bgView.setImageResource(resId);
    }

    public void setIvIcon(int resId) {
        // 0 is treated as no resource and replaced with the default icon.
        if (resId == 0) {
            resId = R.drawable.drive_position_left_selected;
        }
        iconView.setImageResource(resId);
    }

    public void applyScale(float scaleFactor) {
        // Text size is read and set in pixels, so factor 2 turns 14px into 28px, and repeated
        // calls compound.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleFactor * titleView.getTextSize());
        ArrayList<Integer> list = new ArrayList<>();
        list.add(R.id.setting_item_title);
        list.add(R.id.setting_item_bg);
        list.add(R.id.setting_item_icon);
        ViewUtils.scaleViews(scaleFactor, list, this);
    }

}
