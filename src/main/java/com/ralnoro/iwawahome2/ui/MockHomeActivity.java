package com.ralnoro.iwawahome2.ui;

import android.app.Activity;

/**
 * A second HOME entry, enabled only while the launcher chooser is shown (setHomeLauncher) so that
 * the system asks which home app to use.
 */
public class MockHomeActivity extends Activity {
}
