/*
 * Draws a rounded-rectangle outline that is either static (yellow when highlighted, gray
 * otherwise) or animated. In the animated state it draws a gray outline. On an offscreen layer it
 * then draws a yellow outline and erases a pie-shaped region, so only a wedge opening from the
 * left edge stays yellow. Each animated frame posts a ProgressTicker that widens the wedge and
 * invalidates, and this repeats while animating is true. startAnimation enters that state,
 * setHighlighted leaves it, and onMeasure fixes the drawing size and corner radius.
 */
package com.cyvivik.zbox.wget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.cyvivik.zbox.R;

/**
 * 注意1：本view只支持四周边框都为圆角
 * 注意2：本view只支持宽度（width）或高度（height）为 match_parent （或者具体大小）布局
 * 注意3：本view画进度时画的是动态矩形，而不是进度条
 * 注意4：本view只能用代码动态操作
 */

public class ProgressBarRoundRectL2R extends View {

	int innerWidth, innerHeight;
	int inset = 2; // 让画出的圆角矩形四边都预留一些空间，防止画笔画出边界后让宽高变化
	int cornerRadius;

	int yellowColor, grayColor;
	Paint paint;
	/**
	 * The value arcStart jumps back to each time the animation passes 180 degrees.
	 */
	int progressAngle = 0;

	int arcStart = progressAngle;
	/**
	 * frameDelay is in milliseconds and angleStep in degrees per frame. Going from 0 to 180 takes
	 * 60 frames, about 2.4 seconds.
	 */
	int frameDelay = 40;
	int angleStep = 3;


	private boolean animating = false;
	private boolean highlighted = false;

	public ProgressBarRoundRectL2R(Context context) {
		super(context);
		initPaint();
	}
	public ProgressBarRoundRectL2R(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public ProgressBarRoundRectL2R(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	/**
	 * 根据测量结果计算绘制区域和圆角半径
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The drawing area is 2px smaller than the measured size in each direction.
		innerWidth = getMeasuredWidth() - 2;
		innerHeight = getMeasuredHeight() - 2;
		// Integer division, so a 300px-wide view gives 298 / 15 = 19px corners.
		cornerRadius = innerWidth / 15;
		// The paint is rebuilt on every measure, which also resets its color and xfermode.
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		grayColor = this.getResources().getColor(R.color.gray_b5);
		yellowColor = this.getResources().getColor(R.color.yellow_fe6100);

		paint.setStyle(Paint.Style.STROKE);
		// The stroke is centered on the edge of a rect inset by 2. With width 4 it reaches just to
		// the drawing area's edge.
		paint.setStrokeWidth( 2 * inset);
	}

	public void startAnimation(int progressAngle) {
		highlighted = false;
		this.progressAngle = progressAngle;
		// A running animation is not restarted. Its frame chain picks up the new progressAngle at
		// its next wrap, and arcStart is not reset.
		if (!animating) {
			animating = true;
			invalidate();
		}
	}

	public void setHighlighted(boolean highlighted) {
		// onDraw posts the next tick only while animating is true, so clearing it stops the loop.
		// A tick already posted still runs once, and its redraw takes the static branch.
		animating = false;
		this.highlighted = highlighted;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvasLayer) {
		super.onDraw(canvasLayer);
		int canvasWidth = canvasLayer.getWidth();
		int canvasHeight = canvasLayer.getHeight();
		RectF orectf = new RectF(inset, inset, innerWidth - inset, innerHeight - inset);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth( 2 * inset);
		if (! animating) {
			if (highlighted) {
				paint.setColor(yellowColor);
			} else {
				paint.setColor(grayColor);
			}
			canvasLayer.drawRoundRect(orectf, cornerRadius, cornerRadius, paint);
		} else { // animating
			// At first, draw background with gray color
			paint.setColor(grayColor);
			canvasLayer.drawRoundRect(orectf, cornerRadius, cornerRadius, paint);
			// The separate layer makes the CLEAR draw erase only the yellow outline, leaving the
			// gray one beneath it visible.
			int newCanvas = canvasLayer.saveLayer(0, 0, canvasWidth, canvasHeight, null, Canvas.MATRIX_SAVE_FLAG |
					Canvas.CLIP_SAVE_FLAG |
					Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
					Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
					Canvas.CLIP_TO_LAYER_SAVE_FLAG);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth( 2 * inset);
			paint.setColor(yellowColor);
			canvasLayer.drawRoundRect(orectf, cornerRadius, cornerRadius, paint);
			paint.setStrokeWidth( 0);
			paint.setStyle(Paint.Style.FILL);
			// A square of side 2 * innerWidth centered on the view's middle. The circle inscribed
			// in it has radius innerWidth and covers the whole outline.
			RectF progress =
					new RectF(-innerWidth / 2, innerHeight / 2 - innerWidth, innerWidth *3 / 2, innerWidth +innerHeight / 2) ;

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			// Angles start at 3 o'clock and run clockwise, and the erased sweep runs from 180 +
			// arcStart to 180 - arcStart. At arcStart 0 everything is erased, at 90 the right half
			// is erased, and at 180 nothing is erased.
			canvasLayer.drawArc(progress, arcStart + 180, 360 - arcStart * 2, true, paint);
			paint.setXfermode(null);
			canvasLayer.restoreToCount(newCanvas);
			if (animating) {
				handler.postDelayed(new ProgressTicker(this), frameDelay);
			}
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread constructing the view, so ticks
	 * run on that thread.
	 */
	Handler handler = new Handler();
}
