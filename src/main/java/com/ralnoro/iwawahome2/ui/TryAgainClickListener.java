/*
 * Click handler for the demo screen's try-again button: it starts LauncherSelectionActivity from
 * the demo activity and logs a Flurry event.
 */
package com.ralnoro.iwawahome2.ui;

import android.content.Intent;
import android.view.View;

import com.flurry.android.FlurryAgent;

class TryAgainClickListener implements View.OnClickListener {
	
	final LauncherSelectionDemoActivity activity;

	TryAgainClickListener(final LauncherSelectionDemoActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View v) {
		activity.startActivity(new Intent(activity, LauncherSelectionActivity.class));
		FlurryAgent.logEvent("Click try again launcher demo");
	}
}
