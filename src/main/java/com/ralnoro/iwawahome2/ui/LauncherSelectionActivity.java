/*
 * Shows a hint screen and opens the system's home-app chooser, so the user can pick this app as
 * the launcher. On creation it writes a preference flag, sets the home area, fills the hint with
 * the app's label, lifts the hint panel above a translucent navigation bar, fades in the arrow and
 * lock images, and then opens the chooser. Each touch-down on the screen opens the chooser again.
 * The activity finishes whenever it is stopped, so it never waits in the back stack.
 */
package com.ralnoro.iwawahome2.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.ralnoro.zalvovex.iwawahome.R;
import android.view.WindowManager;

import com.ralnoro.iwawahome2.enums.HomeArea;
import app.config.xml.PrefsUtils;

public class LauncherSelectionActivity extends BaseActivity {
    private static final String TAG = LauncherSelectionActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher_selection);
        // The flag is stored as the string "TRUE", not as a boolean value.
        PrefsUtils.putString3(this, "pref_launcher_selection_demo", "TRUE");
        PrefsUtils.setHomeArea(this, HomeArea.LOGINHOME.toString());
        // The format argument is the app's own label, read from the application's labelRes.
        String text = getString(R.string.lock_select_edit_select, getString(getApplicationInfo().labelRes));
        ((TextView)findViewById(R.id.txt_hint)).setText(text);
        updateHintPanelMargin();

        // One Animation object is started on both views, so the arrow and the lock share a single
        // timing.
        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.animation_alpha_fade);
        findViewById(R.id.iv_arrow).startAnimation(fadeIn);
        findViewById(R.id.iv_lock).startAnimation(fadeIn);

        launchHomeSelection();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on every stop means that coming back needs a new start of this activity, which
        // is what TryAgainClickListener does.
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN reopens the chooser, so one tap opens it once. Moves and ups go to the
        // default handler.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            launchHomeSelection();
            FlurryAgent.logEvent("Touch launcher selection page");
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    private void updateHintPanelMargin() {
        RelativeLayout.LayoutParams panelLayoutParams = (RelativeLayout.LayoutParams)findViewById(R.id.hint_panel).getLayoutParams();
        int bottomMargin = getResources().getDimensionPixelSize(R.dimen.launcher_selection_hint_panel_bottom_margin);
        // With FLAG_TRANSLUCENT_NAVIGATION set on KitKat or later, the content is drawn under the
        // navigation bar, so that bar's height is added. For example, 48 px plus a 96 px bar gives
        // a 144 px margin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0) {
            bottomMargin += getNavigationBarHeight();
        }
        panelLayoutParams.setMargins(0, 0, 0, bottomMargin);
    }

    private int getNavigationBarHeight() {
        Resources resources = this.getResources();
        // The platform dimension is looked up by name. getIdentifier returns 0 when it does not
        // exist, so no extra margin is added.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        } else {
            return 0;
        }
    }

    // Briefly enables a mock home activity so the system shows the home chooser.
    private void launchHomeSelection() {
        setHomeActivityEnabled(LauncherSelectionActivity.this, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        PackageManager pm = getPackageManager();
        ComponentName cn = new ComponentName(LauncherSelectionActivity.this, MockHomeActivity.class);
        // DONT_KILL_APP keeps this app's process running while the component state changes.
        pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // FLAG_ACTIVITY_NEW_TASK starts the home target outside this activity's task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // The mock component is disabled again right after the request, so it is enabled only
        // around the launch.
        pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

}
