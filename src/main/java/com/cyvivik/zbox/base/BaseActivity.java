/*
 * Base for the app's activities: setContentView(int) wraps the inflated layout in a dark
 * full-screen frame, derives a scale factor from the stored screen size against an 800x480 design,
 * and multiplies text size, fixed sizes, margins and padding of registered view ids by it.
 * Starting and finishing activities share enter and exit animations. onStart and onStop keep
 * AppApplication's current activity updated, calling sendMode with a foreground mode when none was
 * recorded before a start and a background mode when none is recorded after a stop. Ids must be
 * added before setContentView(int), the only place scaling runs.
 */
package com.cyvivik.zbox.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvivik.zbox.R;
import com.cyvivik.zbox.application.AppApplication;
import com.cyvivik.zbox.config2.ConfigManager;
import com.cyvivik.zbox.main.view.MainActivity;
import com.cyvivik.zbox.main.view.SplashActivity;
import com.cyvivik.zbox.main.view.UsbAtachActivity;
import com.cyvivik.zbox.view.GuideActivity;
import com.cyvivik.zbox.wget.BaseLineLabel;
import com.obsalix.commonlib.utils.CollectionUtils;
import com.obsalix.commonlib.utils.ContextUtils;
import com.obsalix.commonlib.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：Activity 基类
 */
public abstract class BaseActivity extends FragmentActivity {

	public String logTag = this.getClass().getSimpleName();

	/**
	 * 需要比例缩放的控件ID列表
	 */
	private List<Integer> scaleViewIds = new ArrayList<>();

	/**
	 * Last factor computed by refreshView; it stays 1.0 until setContentView(int) runs, and
	 * subclasses can read it to size views they build in code.
	 */
	protected float scale = 1.0f;

	/**
	 * 增加一个需要比例缩放的控件ID
	 */
	public void addScaleViewId(int resId) {
		scaleViewIds.add(resId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.info(logTag, " BaseActivity, onCreate: cfg, w-h:"
				+ ConfigManager.getScreenW() + "-" + ConfigManager.getScreenH());
	}

	/**
	 * 重写基类setContentView，增加等比例缩放
	 */
	@Override
	public void setContentView(int layoutResID) {
		Logger.info(logTag, "setContentView...");
		int scw = ConfigManager.getScreenW();
		int sch = ConfigManager.getScreenH();
		// Only the height is tested: a never-stored size reads as 0 and falls back to the 800x480
		// design size, which yields a scale of exactly 1.0.
		if (ConfigManager.getScreenH() == 0) {
			scw = 800;
			sch = 480;
		}
		refreshView(scw, sch, layoutResID);
	}

	/**
	 * 重新定位视图
	 */
	private void refreshView(int scw, int sch, int resId) {
		Logger.info(logTag, "reFreshView..scw_h_resId:" + scw + "_" + sch + "_"
				+ resId);
		// A zero id skips inflation, but the scale is still computed and applied to whatever views
		// are already present.
		if (resId != 0) {
			View childView = LayoutInflater.from(this).inflate(resId, null);
			// Inflating with a null parent drops the root's own layout params, so the frame's
			// MATCH_PARENT params with centered gravity decide its placement.
			FrameLayout frame = new FrameLayout(getBaseContext());
			frame.setBackgroundColor(getResources().getColor(
					R.color.black_191c1e));
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			lp.gravity = Gravity.CENTER;
			frame.addView(childView, lp);
			this.setContentView(frame);
		}

		float whRate = 800.0f / 480;
		float curRate = (scw * 1.0f) / sch;
		Logger.info(logTag, "reFreshView...whRate:" + whRate + ",currRate:"
				+ curRate);
		int destH = sch;
		int destW = scw;
		// Example: 1280x720 gives 1.78 > 1.67, so width is limited to 1200 and scale = 720/480 =
		// 1.5; 1024x768 gives 1.33, so height becomes 614 and scale = 1024/800 = 1.28. The smaller
		// of the two axis ratios is always chosen, so the design fits inside the screen.
		if (curRate > whRate) {
			destW = (int) (whRate * sch);
			scale = sch * 1.0f / 480;
		}
		else {
			destH = (int) (destW / whRate);
			scale = scw * 1.0f / 800;
		}
		Logger.info(logTag, "destView,h:" + destH + ", w:" + destW + ", scale:"
				+ scale);

		// Must run after the frame is attached above, because the views are looked up with
		// findViewById.
		applyScale(scale);
	}

	/**
	 * 为指定控件应用缩放
	 */
	private void applyScale(float scale) {
		Logger.info(logTag, "loopScaleIds scale:" + scale);
		if (CollectionUtils.isCollectionEmpty(scaleViewIds)) {
			return;
		}
		for (Integer scaleViewId : scaleViewIds) {
			View view = this.findViewById(scaleViewId);
			if (view != null) {
				if (view instanceof TextView) {
					((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX,
							((TextView) view).getTextSize() * scale);
				}
				if (view instanceof BaseLineLabel) {
					((BaseLineLabel) view).applyScale(scale);
				}
				// 设置控件高度
				if (view.getLayoutParams().height > 0) {
					// Only positive sizes are scaled, so MATCH_PARENT (-1) and WRAP_CONTENT (-2)
					// stay as they are; the compound assignment truncates back to int, e.g. 45 *
					// 1.28 becomes 57.
					view.getLayoutParams().height *= scale;
				}
				// 设置控件宽度
				if (view.getLayoutParams().width > 0) {
					view.getLayoutParams().width *= scale;
				}
				// 设置控件边距
				if (view.getLayoutParams() instanceof MarginLayoutParams) {
					if (((MarginLayoutParams) view.getLayoutParams()).leftMargin > 0) {
						((MarginLayoutParams) view.getLayoutParams()).leftMargin *= scale;
					}
					if (((MarginLayoutParams) view.getLayoutParams()).rightMargin > 0) {
						((MarginLayoutParams) view.getLayoutParams()).rightMargin *= scale;
					}
					if (((MarginLayoutParams) view.getLayoutParams()).topMargin > 0) {
						((MarginLayoutParams) view.getLayoutParams()).topMargin *= scale;
					}
					if (((MarginLayoutParams) view.getLayoutParams()).bottomMargin > 0) {
						((MarginLayoutParams) view.getLayoutParams()).bottomMargin *= scale;
					}
				}
				// 设置控件Padding
				view.setPadding(
						(int) (view.getPaddingLeft() * scale),
						(int) (view.getPaddingTop() * scale),
						(int) (view.getPaddingRight() * scale),
						(int) (view.getPaddingBottom() * scale));
				// Padding is scaled on every side with each value truncated to int; invalidate and
				// requestLayout make the changed params take effect.
				view.invalidate();
				view.requestLayout();
			}
		}
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Must follow the start call directly to replace the default transition for this launch.
		overridePendingTransition(R.anim.anim_base_activity_enter,
				R.anim.anim_base_activity_exit);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.anim_base_activity_enter,
				R.anim.anim_base_activity_exit);
	}

	@Override
	public void finish() {
		super.finish();
		// UsbAtachActivity and MainActivity keep the default transition; GuideActivity uses no
		// enter animation (0) and slides out; every other activity gets the shared exit pair.
		if (this instanceof UsbAtachActivity) {
			return;
		}
		if (this instanceof GuideActivity) {
			overridePendingTransition(0, R.anim.anim_put_left_out);
			return;
		}
		if (this instanceof MainActivity) {
			return;
		}
		overridePendingTransition(R.anim.anim_base_activity_exit,
				R.anim.anim_base_activity_close);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.debug("BaseActivity", "onResume...");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.debug("BaseActivity", "onPause...");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Logger.debug("BaseActivity", " onStart, " + logTag);
		// Read before setCurrentActivity below; reading it afterwards would always find this
		// activity and never send the foreground mode.
		boolean needNotify = AppApplication.getCurrentActivity() == null;
		if (needNotify) {
			com.cyvivik.zbox.settings.ContextUtils.sendMode(
					AppApplication.getInstance().getApplicationContext(),
					"com.cyvivik.zbox.MODE_CHANGE", "MODE_APP_FOREGROUND");
		}

		AppApplication.setCurrentActivity(this);
		String channelId = ContextUtils.getChannelId(this);
		// The logo is hidden only for non-splash activities whose layout contains it and whose
		// channel id matches, ignoring case.
		if (!(this instanceof SplashActivity)
				&& findViewById(R.id.iv_logo) != null
				&& "boliheng".equalsIgnoreCase(channelId)) {
			findViewById(R.id.iv_logo).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.debug("BaseActivity", " onStop, " + this.logTag);
		// Cleared before the check, so the background mode is sent only when no activity is
		// recorded afterwards.
		AppApplication.clearCurrentActivity(this);
		if (AppApplication.getCurrentActivity() == null) {
			com.cyvivik.zbox.settings.ContextUtils.sendMode(
					AppApplication.getInstance().getApplicationContext(),
					"com.cyvivik.zbox.MODE_CHANGE", "MODE_APP_BACKGROUND");
		}
	}
}
