// Stand-in for UltraViewPager's dot indicator (the library is not served by the registries here): one dot per
// page, the current page's dot in the focus colour; build() puts it over its UltraViewPager.
package com.tmall.ultraviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

public class UltraViewPagerIndicator extends View implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private UltraViewPager.Orientation orientation = UltraViewPager.Orientation.HORIZONTAL;
    private int focusColor;
    private int normalColor;
    private int radius;
    private int gravity = Gravity.CENTER | Gravity.BOTTOM;
    private int marginLeft, marginTop, marginRight, marginBottom;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public UltraViewPagerIndicator(Context context) {
        super(context);
        radius = (int) (4 * context.getResources().getDisplayMetrics().density);
    }

    void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
    }

    void release() {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
    }

    public UltraViewPagerIndicator setOrientation(UltraViewPager.Orientation orientation) {
        this.orientation = orientation;
        return this;
    }

    public UltraViewPagerIndicator setFocusColor(int focusColor) {
        this.focusColor = focusColor;
        return this;
    }

    public UltraViewPagerIndicator setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        return this;
    }

    public UltraViewPagerIndicator setRadius(int radius) {
        this.radius = radius;
        return this;
    }

    public UltraViewPagerIndicator setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public UltraViewPagerIndicator setMargin(int left, int top, int right, int bottom) {
        marginLeft = left;
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
        return this;
    }

    /** Puts the indicator over the pager, at its gravity and margins. */
    public void build() {
        if (!(viewPager != null && viewPager.getParent() instanceof UltraViewPager)) {
            return;
        }
        UltraViewPager owner = (UltraViewPager) viewPager.getParent();
        owner.removeView(this);
        boolean horizontal = orientation == UltraViewPager.Orientation.HORIZONTAL;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                horizontal ? ViewGroup.LayoutParams.MATCH_PARENT : radius * 4,
                horizontal ? radius * 4 : ViewGroup.LayoutParams.MATCH_PARENT);
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        params.addRule(vertical == Gravity.TOP ? RelativeLayout.ALIGN_PARENT_TOP
                : vertical == Gravity.CENTER_VERTICAL ? RelativeLayout.CENTER_VERTICAL : RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        owner.addView(this, params);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        if (count <= 0) {
            return;
        }
        boolean horizontal = orientation == UltraViewPager.Orientation.HORIZONTAL;
        float step = radius * 3f;
        float length = step * (count - 1);
        float startX = horizontal ? (getWidth() - length) / 2f : getWidth() / 2f;
        float startY = horizontal ? getHeight() / 2f : (getHeight() - length) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == viewPager.getCurrentItem() ? focusColor : normalColor);
            canvas.drawCircle(horizontal ? startX + step * i : startX, horizontal ? startY : startY + step * i, radius, paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
