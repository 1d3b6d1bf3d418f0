/*
 * Reacts to the tutorial overlay checkbox. It first hides the overlay. If the fragment has a first
 * kid, it writes ENABLE or DISABLE for that kid into the first app entry and refreshes the list,
 * so the real row shows the same state. It reaches the activity through the layout listener that
 * created it.
 */
package com.ralnoro.iwawahome2.ui;

import android.view.View;
import android.widget.CompoundButton;

import com.ralnoro.iwawahome2.beans.AppEntry;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.enums.AccessStatus;

class TutorialCheckListener implements CompoundButton.OnCheckedChangeListener {
	final TutorialOverlayLayoutListener layoutListener;

	TutorialCheckListener(final TutorialOverlayLayoutListener layoutListener) {
		this.layoutListener = layoutListener;
	}

	@Override
	public void onCheckedChanged(final CompoundButton compoundButton,
			final boolean isChecked) {
		this.layoutListener.activity.tutorialLayout.setVisibility(View.GONE);
		final Kid kid = this.layoutListener.activity.listFragment.getKid(0);
		if (kid == null) {
			return;
		}
		final AppEntry appEntry = (AppEntry) this.layoutListener.activity.apps
				.get(0);
		if (isChecked) {
			appEntry.setKidState(kid.getId(), AccessStatus.ENABLE.toString());
		} else {
			appEntry.setKidState(kid.getId(), AccessStatus.DISABLE.toString());
		}
		this.layoutListener.activity.listFragment.refreshList();
	}
}
