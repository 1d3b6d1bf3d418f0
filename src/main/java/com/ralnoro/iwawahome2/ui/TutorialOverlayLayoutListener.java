/*
 * Places the tutorial auth checkbox over the first kid checkbox of the first list row on every
 * global layout pass. From the second pass on, it removes itself and copies the first kid's state
 * for the first app into the tutorial checkbox. It then attaches a TutorialCheckListener and shows
 * the overlay. The list must already hold a row and apps must have at least one entry, which
 * showApps checks before adding the listener.
 */
package com.ralnoro.iwawahome2.ui;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.AppEntry;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.enums.AccessStatus;

class TutorialOverlayLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final ParentApplicationActivity activity;

	TutorialOverlayLayoutListener(final ParentApplicationActivity activity) {
		this.activity = activity;
	}

	@SuppressLint({ "NewApi" })
	@Override
	public void onGlobalLayout() {
		// Place the tutorial checkbox over the first kid's checkbox of the first list row
		final View child = this.activity.listFragment.getListView().getChildAt(0);
		final View rowCheckBox = child.findViewById(R.id.chk_kid1);
		final int[] location = new int[2];
		rowCheckBox.getLocationOnScreen(location);
		final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.activity.tutorialAuthLayout
				.getLayoutParams();
		// Screen coordinates are used as margins. The left margin is the checkbox's x, and the top
		// margin is its y plus half the height difference, so the overlay is centred vertically.
		// For example, y 300, a 60 px checkbox and a 40 px overlay give a top margin of 310.
		layoutParams.setMargins(location[0], location[1]
				+ (rowCheckBox.getHeight() - this.activity.tutorialAuthLayout
						.getHeight()) / 2, 0, 0);
		this.activity.tutorialAuthLayout.setLayoutParams(layoutParams);
		this.activity.loadedLayoutCount += 1;
		// The first pass only positions the overlay. The rest runs once loadedLayoutCount reaches
		// 2.
		if (this.activity.loadedLayoutCount < 2) {
			return;
		}
		// Before Jelly Bean only the older removeGlobalOnLayoutListener name exists. Both calls
		// detach this listener.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			this.activity.tutorialLayout.getViewTreeObserver()
					.removeGlobalOnLayoutListener(this);
		} else {
			this.activity.tutorialLayout.getViewTreeObserver()
					.removeOnGlobalLayoutListener(this);
		}
		final Kid kid = this.activity.listFragment.getKid(0);
		if (kid != null) {
			final String auth = ((AppEntry) this.activity.apps.get(0))
					.getKidState(kid.getId());
			if (auth != null
					&& auth.equalsIgnoreCase(AccessStatus.ENABLE.toString())) {
				this.activity.tutorialAuthCheckBox.setChecked(true);
			} else {
				this.activity.tutorialAuthCheckBox.setChecked(false);
			}
		}
		// The listener is attached after setChecked, so setting the initial state does not hide
		// the overlay or rewrite the entry.
		this.activity.tutorialAuthCheckBox
				.setOnCheckedChangeListener(new TutorialCheckListener(this));
		this.activity.tutorialAuthLayout.setVisibility(View.VISIBLE);
	}
}
