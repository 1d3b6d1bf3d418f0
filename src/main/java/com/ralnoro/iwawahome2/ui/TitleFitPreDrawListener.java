/*
 * A one-shot pre-draw listener that writes a row title as the display name followed by "(count)".
 * When the name doesn't fit the measured width, it is cut and given "...". It removes itself after
 * running once.
 */
package com.ralnoro.iwawahome2.ui;

import android.text.Layout;
import android.text.TextPaint;
import android.view.ViewTreeObserver;

class TitleFitPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
	final ParentMediaManagementListViewItem item;
	
	TitleFitPreDrawListener(ParentMediaManagementListViewItem item) {
		this.item = item;
	}
	
	public boolean onPreDraw() {
		if(item.bucket != null){
			int titleMaxWidth = item.nameView.getMeasuredWidth();
			TextPaint textPaint = item.nameView.getPaint();
			String display = (new StringBuilder("(")).append(item.bucket.getMediaCount()).append(")").toString();
			// Room for the count suffix is reserved first. For example, a width of 200 with a
			// 30-pixel suffix leaves 170 for the name.
			titleMaxWidth -= (int) Layout.getDesiredWidth(display, textPaint);
			
			String title = item.bucket.getBucketDisplayName();
			int titleWidth = (int) Layout.getDesiredWidth(title, textPaint);
			if (titleWidth > titleMaxWidth) {
				// The ellipsis is also reserved. With a 15-pixel "...", the 170 above drops to
				// 155, and characters are dropped from the end until the prefix measures 155 or
				// less.
				titleMaxWidth -= (int) Layout.getDesiredWidth("...", textPaint);
				int stop = title.length();
				// Each pass shortens the end by one and measures the first stop characters again,
				// and it stops at an empty prefix.
				for (; titleWidth > titleMaxWidth && stop > 0; titleWidth = (int) Layout.getDesiredWidth(title, 0, stop, textPaint)) {
					stop--;
				}

				item.nameView.setText((new StringBuilder(String.valueOf(title.subSequence(0, stop).toString()))).append("...").append(display).toString());
			} else {
				item.nameView.setText((new StringBuilder(String.valueOf(title))).append(display).toString());
			}
		}
		item.nameView.getViewTreeObserver().removeOnPreDrawListener(this);
		// Returning true lets the current draw go ahead.
		return true;
	}
}
