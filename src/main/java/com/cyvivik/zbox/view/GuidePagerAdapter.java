/*
 * Supplies one ImageView per guide image, with the count taken from GuideActivity.guideImages, and
 * gives only the last page a click listener that enters the main screen.
 */
package com.cyvivik.zbox.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obsalix.commonlib.utils.log.Logger;

class GuidePagerAdapter extends PagerAdapter {
    final GuideActivity activity;

    GuidePagerAdapter(GuideActivity context) {
        activity = context;
    }

    @Override
    public int getCount() {
        return activity.guideImages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by the view itself, which is what instantiateItem returns.
        return view == object;
    }



    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Logger.log("GuideActivity", "instantiateItem..pos:" + position);
        ImageView iv = new ImageView(activity);
        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iv.setImageResource(activity.guideImages[position]);
        container.addView(iv);
        // Only the final page leads on to MainActivity when tapped; earlier pages rely on swiping
        // or the timer.
        if(position==(activity.guideImages.length-1)){
            iv.setOnClickListener(new GuideEnterClickListener(this));
        }

        activity.pageViews.add(position, iv);
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Logger.log("GuideActivity", "destroyItem..pos:" + position);
        // the object is the page view returned by instantiateItem
        container.removeView((View) object);
    }
}
