/*
 * A FrameLayout that inflates a label layout holding a text view and an underline view, and
 * switches between a selected look (underline shown, selected text color) and an unselected look
 * (underline hidden, unselected color). XML attributes are read before inflation and supply the
 * text, both colors and the initial selected state. A click anywhere on the view goes to an
 * optional listener. applyScale resizes the text and both child views by one factor.
 */
package com.cyvivik.zbox.wget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvivik.zbox.R;
import com.obsalix.commonlib.utils.ViewUtils;

import java.util.ArrayList;

/**
 * Label with baseLine
 *
 */

public class BaseLineLabel
		extends FrameLayout
		implements View.OnClickListener {
	private boolean selected;
	private String text;
	/**
	 * Field initializers run after the super constructor and before the constructor body. These
	 * defaults therefore already exist when readAttributes falls back to them.
	 */
	private int defaultSelectedColor = getResources().getColor(R.color.yellow_fe6100);
	private int selectedColor = defaultSelectedColor;

	private int defaultUnselectedColor = getResources().getColor(R.color.write);
	private int unselectedColor = defaultUnselectedColor;

	private TextView label;
	private View baseLine;
	private OnLabelClickListener clickListener;

	public BaseLineLabel(Context context) {
		super(context);
		initView();
	}

	public BaseLineLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// readAttributes must run before initView, because initView applies text and selected from
		// the fields it fills.
		readAttributes(attrs);
		initView();
	}

	public BaseLineLabel(Context context, AttributeSet attrs, int defStyleAttr) {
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
					.obtainStyledAttributes(attrs, R.styleable.BaseLineLabel);
			// Only attributes present in XML are listed.
			int n = ta.getIndexCount();
			for (int i = 0; i < n; i++) {
				int itemId = ta.getIndex(i);
				System.out.println("itemId::" + itemId);
				switch (itemId) {
					case R.styleable.BaseLineLabel_labelText:
						text = ta.getString(itemId);
						break;
					case R.styleable.BaseLineLabel_selectedColor:
						selectedColor = ta.getColor(itemId, defaultSelectedColor);
						break;
					case R.styleable.BaseLineLabel_unselectedColor:
						unselectedColor = ta.getColor(itemId, defaultUnselectedColor);
						break;
					case R.styleable.BaseLineLabel_labelSelected:
						selected = ta.getBoolean(itemId, false);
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
		RelativeLayout rl =
				(RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_setting_label, null);
		addView(rl, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		label = (TextView) rl.findViewById(R.id.tv_label);
		// Searching this view finds the underline because the inflated layout was already added on
		// the previous lines.
		baseLine = findViewById(R.id.v_base_line);
		label.setText(text);
		// Applies the visibility and color for the initial state. The null checks in setSelected
		// let it run before label and baseLine are assigned.
		setSelected(selected);
		requestLayout();
		setOnClickListener(this);
	}

	@Override
	public void setSelected(boolean selected) {
		// Does not call super. Only this field, the underline and the text color follow the state.
		this.selected = selected;
		if(baseLine!=null){
			// INVISIBLE, unlike GONE, keeps the underline's space, so the label does not change
			// size when toggled.
			baseLine.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
		}
		if(label!=null){
			label.setTextColor(selected ? selectedColor : unselectedColor);
		}

	}

	/**
	 * A later call replaces the earlier listener, and passing null turns click forwarding off.
	 */
	public void setOncLK(OnLabelClickListener listener) {
		this.clickListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (clickListener != null) {
			clickListener.onLabelClick();
		}
	}

	public void applyScale(float scaleFactor) {
		// getTextSize returns pixels, so the size is set back in pixels. For example, 20px with
		// factor 1.5 becomes 30px, and repeated calls compound.
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleFactor * label.getTextSize());
		ArrayList<Integer> list = new ArrayList<>();
		list.add(R.id.tv_label);
		list.add(R.id.v_base_line);
		ViewUtils.scaleViews(scaleFactor, list, this);
	}

	/**
	 * Changes only the current color. The next setSelected call replaces it with the selected or
	 * unselected color.
	 */
	public void setTextColor(int textColor) {
		label.setTextColor(textColor);
	}

	public interface OnLabelClickListener {
		void onLabelClick();
	}
}
