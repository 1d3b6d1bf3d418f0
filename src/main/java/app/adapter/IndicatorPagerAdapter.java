/*
 * Pages a ViewPager through prebuilt page views held in pages, adding a page's view on instantiate
 * and removing it on destroy. Each page's view is also its key object, so isViewFromObject is an
 * identity check. getIndicatorRes supplies the plain circle indicator drawable.
 */
package app.adapter;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.indicator.IndicatorProvider;

import com.ralnoro.zalvovex.iwawahome.R;

import java.util.ArrayList;

public final class IndicatorPagerAdapter extends PagerAdapter implements IndicatorProvider {

    public ArrayList pages;

    @Override
    public int getIndicatorRes() {
        return R.drawable.circle_indicator;
    }

    @Override
    public void destroyItem(View view, int i, Object obj) {
        // The pager may destroy an index that pages no longer covers after the list shrinks;
        // returning early prevents an out-of-range get, for example index 3 when only 3 pages
        // remain.
        if (this.pages.size() <= i) {
            return;
        }
        ViewPager viewPager = (ViewPager) view;
        viewPager.removeView((View) this.pages.get(i));
    }

    @Override
    public int getCount() {
        return this.pages.size();
    }

    @Override
    public Object instantiateItem(View view, int i) {
        ((ViewPager) view).addView((View) this.pages.get(i));
        return this.pages.get(i);
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }
}
