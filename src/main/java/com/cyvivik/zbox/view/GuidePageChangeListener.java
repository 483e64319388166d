/*
 * Keeps GuideActivity.currentPage equal to the selected page. After a manual swipe, the next
 * automatic advance continues from the user's page rather than from the timer's own count.
 */
package com.cyvivik.zbox.view;

import android.support.v4.view.ViewPager;

class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
    final GuideActivity activity;

    GuidePageChangeListener(GuideActivity context) {
        activity = context;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        activity.currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
