/*
 * Page-change listener for the kid login pager. All three callbacks are empty, so scrolling or
 * selecting a page triggers no action.
 */
package com.ralnoro.iwawahome2.ui;

import androidx.viewpager.widget.ViewPager;

public final class KidLoginPageChangeListener implements ViewPager.OnPageChangeListener {
    public final KidLoginPageActivity activity;

    public KidLoginPageChangeListener(KidLoginPageActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
