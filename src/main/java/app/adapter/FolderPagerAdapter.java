/*
 * Pages a ViewPager through prebuilt page views held in pages, adding a page's view on instantiate
 * and removing it on destroy. Each page's view is also its key object, so isViewFromObject is a
 * plain identity check. getIndicatorRes gives the page indicator the folder-style dot drawable.
 */
package app.adapter;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.indicator.IndicatorProvider;

import com.ralnoro.zalvovex.iwawahome.R;

import java.util.ArrayList;

public final class FolderPagerAdapter extends PagerAdapter implements IndicatorProvider {

    /**
     * Must be assigned before the pager first asks for the count, since getCount dereferences it
     * directly.
     */
    public ArrayList pages;

    @Override
    public int getIndicatorRes() {
        return R.drawable.circle_folder_indicator;
    }

    @Override
    public void destroyItem(View view, int i, Object obj) {
        ((ViewPager) view).removeView((View) pages.get(i));
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(View view, int i) {
        ((ViewPager) view).addView((View) pages.get(i));
        return pages.get(i);
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

}
