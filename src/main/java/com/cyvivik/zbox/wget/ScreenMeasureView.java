/*
 * A plain view whose measured height is capped at its width, with both sizes taken from the
 * parent's measure specs.
 */
package com.cyvivik.zbox.wget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 测量时高度不超过宽度的view
 */

public class ScreenMeasureView extends View {
    public ScreenMeasureView(Context context) {
        super(context);
    }

    public ScreenMeasureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenMeasureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getSize ignores the spec mode, so the full offered size is used even under wrap_content.
        // For example, specs of 1080 by 1920 measure as 1080 by 1080.
        int realWidth = MeasureSpec.getSize(widthMeasureSpec);
        int realHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(realWidth, realHeight > realWidth ? realWidth : realHeight);
    }
}
