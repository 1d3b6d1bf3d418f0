/*
 * Keeps the home page activity's currentPage field in step with the page the ViewPager reports as
 * selected. Scroll progress and scroll state changes are ignored.
 */
package com.ralnoro.iwawahome2.ui;

import androidx.viewpager.widget.ViewPager;

public final class HomePageChangeListener implements ViewPager.OnPageChangeListener {
    public final KidHomePageActivity activity;

    public HomePageChangeListener(KidHomePageActivity activity) {
        this.activity = activity;
    }

    @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
    public final void onPageScrollStateChanged(int state) {
    }

    @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
    public final void onPageSelected(int position) {
        KidHomePageActivity activity = this.activity;
        // The write is skipped when the reported page is already the recorded one, so currentPage
        // changes only on a real page switch.
        if (position != activity.currentPage) {
            activity.currentPage = position;
        }
    }
}
