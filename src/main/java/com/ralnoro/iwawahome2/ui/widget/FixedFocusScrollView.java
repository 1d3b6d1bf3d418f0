/*
 * fullScroll computes a target band for the direction and scrolls only the distance needed to
 * bring that band into view. It returns false without scrolling when the band is already visible.
 */
package com.ralnoro.iwawahome2.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * {@link ScrollView} whose {@link #fullScroll(int)} only scrolls and leaves
 * the focus where it is.
 */
public class FixedFocusScrollView extends ScrollView {

	public FixedFocusScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	private void scrollByDistance(int distance) {
		// A zero distance skips the scroll call.
		if (distance == 0) {
			return;
		}
		if (isSmoothScrollingEnabled()) {
			smoothScrollBy(0, distance);
		} else {
			scrollBy(0, distance);
		}
	}
	
	@Override
	public boolean fullScroll(int direction) {
		boolean down = direction == View.FOCUS_DOWN;
		int height = getHeight();

		int bottom, top;

		// FOCUS_DOWN targets the band ending at the last child's bottom plus bottom padding. Every
		// other direction targets the band from 0 to the view height.
		if (down) {
			int count = getChildCount();
			if (count > 0) {
				View view = getChildAt(count - 1);
				bottom = view.getBottom() + getPaddingBottom();
				top = bottom - height;
			} else {
				bottom = height;
				top = 0;
			}
		} else {
			bottom = height;
			top = 0;
		}
		int scrollY = getScrollY();
		int viewPort = scrollY + height;
		boolean up = direction == View.FOCUS_UP;

		boolean handled = false;

		if ((top >= scrollY) && (bottom <= viewPort)) {
			handled = false;
		} else {
			// Example: last child bottom 1000, height 400, scrollY 200 gives a viewport end of
			// 600, so FOCUS_DOWN scrolls by 400. FOCUS_UP from scrollY 200 scrolls by 0 - 200 =
			// -200.
			scrollByDistance(up ? (top - scrollY) : (bottom - viewPort));
			handled = true;
		}

		return handled;
	}

}
