package com.ralnoro.iwawahome2.ui;

import android.view.View;
import android.widget.CompoundButton;

import com.ralnoro.iwawahome2.beans.AppEntry;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.enums.AccessStatus;

/**
 * Copies the overlay checkbox onto the first app's state for the first kid.
 */
class ParentApplicationActivity$1$1 implements CompoundButton.OnCheckedChangeListener {
	final ParentApplicationActivity$1 parentListener;

	ParentApplicationActivity$1$1(final ParentApplicationActivity$1 parentListener) {
		this.parentListener = parentListener;
	}

	@Override
	public void onCheckedChanged(final CompoundButton compoundButton,
			final boolean isChecked) {
		// Any toggle hides the tutorial overlay, even when there is no kid to update.
		this.parentListener.activity.tutorialLayout.setVisibility(View.GONE);
		final Kid kid = this.parentListener.activity.listFragment.getKid(0);
		if (kid == null) {
			return;
		}
		final AppEntry appEntry = (AppEntry) this.parentListener.activity.apps
				.get(0);
		if (isChecked) {
			appEntry.setKidState(kid.getId(), AccessStatus.ENABLE.toString());
		} else {
			appEntry.setKidState(kid.getId(), AccessStatus.DISABLE.toString());
		}
		// Rebinding the rows makes the real first-row checkbox show the new state. The list also
		// scrolls back to the top.
		this.parentListener.activity.listFragment.refreshList();
	}
}
