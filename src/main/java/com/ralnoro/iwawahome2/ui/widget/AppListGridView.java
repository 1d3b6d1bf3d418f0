package com.ralnoro.iwawahome2.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

/**
 * One page of the kid home's app grid inside the home's ViewPager. With a remote or keyboard, moving
 * left from the first column turns to the page before (firstGridview: a page comes before this
 * one) and moving right from the last column or the last app turns to the next page.
 */
public class AppListGridView extends GridView {
    public int itemCount;
    public boolean firstGridview;
    public boolean lastGridView;
    public ViewPager mPager;

    public AppListGridView(Context context) {
        super(context);
    }

    public AppListGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setFirstGridview(boolean firstGridview) {
        this.firstGridview = firstGridview;
    }

    public void setLastGridView(boolean lastGridView) {
        this.lastGridView = lastGridView;
    }

    public void setmPager(ViewPager pager) {
        this.mPager = pager;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int position = getSelectedItemPosition();
        int columns = getNumColumns() > 0 ? getNumColumns() : 1;
        if (mPager != null && position != INVALID_POSITION) {
            int page = mPager.getCurrentItem();
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && position % columns == 0 && firstGridview && page > 0) {
                mPager.setCurrentItem(page - 1);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && (position % columns == columns - 1 || position == getCount() - 1)
                    && mPager.getAdapter() != null && page < mPager.getAdapter().getCount() - 1) {
                mPager.setCurrentItem(page + 1);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
