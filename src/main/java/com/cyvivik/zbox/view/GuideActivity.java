/*
 * Shows a three-page image guide that advances every three seconds and then opens MainActivity.
 * onCreate picks the Chinese or English images before the pager is built, because
 * GuidePagerAdapter reads guideImages for its page count and images. GuideHandler on the main
 * looper does the advancing on message 100, GuidePageChangeListener keeps currentPage in step with
 * swipes, and GuideTouchListener pauses and resumes the timer around touches.
 */
package com.cyvivik.zbox.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cyvivik.zbox.R;
import com.cyvivik.zbox.base.BaseActivity;
import com.obsalix.commonlib.utils.ContextUtils;
import com.obsalix.commonlib.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity{

    int [] chineseGuideImages = new int[]{R.drawable.ic_guide_zh_1,
            R.drawable.ic_guide_zh_2,
            R.drawable.ic_guide_zh_3,
    };

    int [] englishGuideImages = new int[]{R.drawable.ic_guide_en_1,
            R.drawable.ic_guide_en_2,
            R.drawable.ic_guide_en_3,
    };

    /**
     * Must be set before initViewPager, since the adapter reads its length and entries.
     */
    int [] guideImages;

    ViewPager viewPager;
    /**
     * Filled by GuidePagerAdapter at each page's position as pages are created.
     */
    List<View> pageViews = new ArrayList<>();

    PagerAdapter pagerAdapter = new GuidePagerAdapter(this);

    /**
     * Index of the shown page; GuideHandler compares it with the last index to choose between
     * advancing and leaving.
     */
    int currentPage;

    Handler autoPlayHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        boolean isChinese = ContextUtils.isChineseLanguage();
        if (isChinese) {
            guideImages = chineseGuideImages;
        } else {
            guideImages = englishGuideImages;
        }

        initViewPager();

        initTouchAndListeners();

        scheduleAutoPlay();
    }

    public static void launch(Activity curr){
        Logger.log("GuideActivity", " skipTo, from:" + curr);

        Intent intent = new Intent();
        intent.setClass(curr, GuideActivity.class);
        curr.startActivity(intent);
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.vp);
        viewPager.setAdapter(pagerAdapter);
    }

    private void initTouchAndListeners() {
        // Created before the listeners are attached because GuideTouchListener uses it on the
        // first touch.
        autoPlayHandler = new GuideHandler(this, Looper.getMainLooper());

        viewPager.setOnTouchListener(new GuideTouchListener(this));
        viewPager.setOnPageChangeListener(new GuidePageChangeListener(this));
    }

    private void scheduleAutoPlay() {
        if (null != autoPlayHandler) {
            // The first advance comes 3000 ms after creation, when GuideAutoPlayTask sends message
            // 100 to the handler.
            autoPlayHandler.postDelayed(new GuideAutoPlayTask(this), 3000);
        }
    }

    @Override
    protected void onDestroy() {
        if (null != autoPlayHandler) {
            // A null token removes every pending runnable and message, so no delayed advance
            // starts MainActivity after this screen is gone.
            autoPlayHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
