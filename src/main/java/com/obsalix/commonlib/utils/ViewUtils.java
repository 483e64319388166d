/*
 * Scales the on-screen size of chosen child views in place by one factor: text size, positive
 * fixed width and height, positive margins, and all padding. Each id is looked up under the given
 * parent, ids that are not found are skipped, and each changed view is invalidated and laid out
 * again. Scaling compounds, so calling it twice with 1.5 enlarges by 2.25.
 */
package com.obsalix.commonlib.utils;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * 应用描 述：view 工具类
 */
public class ViewUtils
{
    /**
     * 缩放view
     *
     * @param scale  缩放比例
     * @param viewId 要缩放的view的id列表
     * @param view   包含这些view的父view
     */
    public static void scaleViews(float scale, List<Integer> viewId,View view)
    {
        // A null or empty id list leaves every view unchanged.
        if (!CollectionUtils.isCollectionEmpty(viewId))
        {
            for (Integer i : viewId)
            {
                View childView = view.findViewById(i);
                if (childView != null)
                {
                    // getTextSize returns pixels, so setting it back in COMPLEX_UNIT_PX avoids
                    // applying density scaling a second time; 20px at scale 1.5 becomes 30px.
                    if (childView instanceof TextView)
                    {
                        ((TextView) childView).setTextSize(
                                TypedValue.COMPLEX_UNIT_PX, ((TextView) childView).getTextSize() * scale);
                    }
                    // Only positive sizes are scaled; MATCH_PARENT (-1) and WRAP_CONTENT (-2) are
                    // negative constants and stay as they are.
                    if (childView.getLayoutParams().height > 0)
                    {
                        childView.getLayoutParams().height = (int) (childView.getLayoutParams().height * scale);
                    }
                    if (childView.getLayoutParams().width > 0)
                    {
                        childView.getLayoutParams().width = (int) (childView.getLayoutParams().width * scale);
                    }
                    // Margins exist only on MarginLayoutParams, and only positive margins are
                    // scaled, so zero and negative ones stay as they are.
                    if (childView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
                    {
                        if (((ViewGroup.MarginLayoutParams) childView.getLayoutParams()).leftMargin > 0)
                        {
                            ((ViewGroup.MarginLayoutParams) childView.getLayoutParams()).leftMargin = (int) (((ViewGroup.MarginLayoutParams) childView.getLayoutParams()).leftMargin * scale);
                        }
                        if (((ViewGroup.MarginLayoutParams) childView.getLayoutParams()).rightMargin > 0)
                        {
                            ((ViewGroup.MarginLayoutParams) childView.getLayoutParams()).rightMargin = (int) (((ViewGroup.MarginLayoutParams) childView.getLayoutParams()).rightMargin * scale);
                        }
                        if (((ViewGroup.MarginLayoutParams) childView.getLayoutParams()).topMargin > 0)
                        {
                            ((ViewGroup.MarginLayoutParams) childView.getLayoutParams()).topMargin = (int) (((ViewGroup.MarginLayoutParams) childView.getLayoutParams()).topMargin * scale);
                        }
                        if (((ViewGroup.MarginLayoutParams) childView.getLayoutParams()).bottomMargin > 0)
                        {
                            ((ViewGroup.MarginLayoutParams) childView.getLayoutParams()).bottomMargin = (int) (((ViewGroup.MarginLayoutParams) childView.getLayoutParams()).bottomMargin * scale);
                        }
                    }
                    // Padding is scaled unconditionally, and the int cast truncates: 15 * 1.5 =
                    // 22.5 becomes 22.
                    childView.setPadding(
                            (int) (childView.getPaddingLeft() * scale),
                            (int) (childView.getPaddingTop() * scale),
                            (int) (childView.getPaddingRight() * scale),
                            (int) (childView.getPaddingBottom() * scale));
                    childView.invalidate();
                    // The layout params were changed in place without setLayoutParams, so
                    // requestLayout is needed for the new sizes to take effect.
                    childView.requestLayout();
                }
            }
        }
    }
}
