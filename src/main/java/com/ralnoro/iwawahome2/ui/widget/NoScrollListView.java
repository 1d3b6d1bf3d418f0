/*
 * Measures the list with an unlimited AT_MOST height so it reports the full height of its rows.
 * This lets it sit inside a scrolling parent without a scroll area of its own.
 */
package com.ralnoro.iwawahome2.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NoScrollListView extends ListView {

	public NoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// 丢掉自己创建的heightMeasureSpec，重新创建一个
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
