/*
 * Parent screen that lists apps so that per-kid access and category can be edited. onCreate reads
 * an optional kid extra and the tutorial flag, builds the views and starts loader 0. The loader's
 * AppLoader delivers the list to showApps. showApps hands the list to the list fragment and, in
 * tutorial mode, adds a layout listener that places the tutorial checkbox. Rows change the
 * AppEntry objects in apps in place, and onPause saves that list through the data manager.
 * launchApp and uninstallApp serve the rows' buttons.
 */
package com.ralnoro.iwawahome2.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.flurry.android.FlurryAgent;
import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.Kid;

import app.config.xml.AppLoader;
import app.config.xml.PrefsUtils;

import java.util.List;

public class ParentApplicationActivity extends HomeBaseActivity implements LoaderManager.LoaderCallbacks {
    private static final String TAG = ParentApplicationActivity.class.getSimpleName();

    private TitleBar titleBar;
    private View progressContainer;

    ParentApplicationsListModeFragment listFragment;
    View tutorialLayout;
    View tutorialAuthLayout;
    View tutorialStepView;
    CheckBox tutorialAuthCheckBox;
    List apps;
    /**
     * Counts the layout passes seen by TutorialOverlayLayoutListener. It is reset to 0 on each
     * load, and the listener finishes its work only from the second pass on.
     */
    int loadedLayoutCount;

    /**
     * This is read once in onCreate. The tutorial views are looked up only when it is true, so
     * otherwise they stay null.
     */
    private boolean inTutorial = false;
    /** The kid the screen was opened for; null shows every kid's column. */
    Kid kid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_applications);
        kid = getIntent().getParcelableExtra("kid");
        inTutorial = PrefsUtils.getBoolean2(this, "pref_in_tutorial");
        if(inTutorial){
            PrefsUtils.putInt(this, 3, "pref_tutorial_step");
        }
        initViews();
        // The loader has id 0 and no args. initLoader reuses a loader that already exists and
        // delivers its last result again.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The second argument, true, makes this a timed event; onStop ends it.
        FlurryAgent.logEvent("On application management",true);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (apps != null) {
            // Saving here keeps the edits that rows made directly to the shared entries.
            getDataManager().appDao.saveAppEntries(apps);
        }
    }

    @Override
    protected void onStop() {
        FlurryAgent.endTimedEvent("On application management");
        super.onStop();
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setMode(2);
        if (kid != null) {
            titleBar.setTitle1Text(kid.getName());
        }

        progressContainer = findViewById(R.id.progressContainer);
        if (inTutorial) {
            tutorialLayout = findViewById(R.id.tutorial_layout);
            tutorialLayout.setVisibility(View.VISIBLE);
            tutorialAuthCheckBox = findViewById(R.id.chk_tutorial_auth);
            tutorialAuthLayout = findViewById(R.id.llyt_tutorial_auth);
            // The auth overlay stays invisible until the layout listener has placed it over the
            // first row.
            tutorialAuthLayout.setVisibility(View.INVISIBLE);
            findViewById(R.id.btn_finish).setEnabled(false);
            ImageView tutorialStepImageView = findViewById(R.id.iv_step);
            tutorialStepImageView.setImageResource(R.drawable.tutorial_2);
            tutorialStepView = findViewById(R.id.tutorial_step);
            tutorialStepView.setVisibility(View.VISIBLE);
        }
        listFragment = (ParentApplicationsListModeFragment)getSupportFragmentManager().findFragmentById(R.id.app_list);
    }

    @Override
    public void onLoadFinished(Loader loader, Object apps) {
        // The raw LoaderCallbacks type passes the result as Object, so it is cast to List here.
        showApps(loader, (List) apps);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return new AppLoader(this, R.xml.configuration, getDataManager());
    }

    public void showApps(Loader loader, List apps) {
        progressContainer.setVisibility(View.GONE);
        this.apps = apps;
        listFragment.setApps(apps);
        // The listener reads row 0 and apps.get(0), so it is added only when the list has entries
        // and the tutorial views exist.
        if (apps != null && apps.size() > 0 && tutorialLayout != null) {
            loadedLayoutCount = 0;
            tutorialLayout.getViewTreeObserver().addOnGlobalLayoutListener(new TutorialOverlayLayoutListener(this));
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Once apps is null, onPause saves nothing until the next load arrives.
        apps = null;
        if (tutorialAuthLayout != null) {
            tutorialAuthLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // In the tutorial, back does nothing while the overlay is visible. tutorialLayout is
        // always set when inTutorial is true, and the short-circuit skips it otherwise. In every
        // other case back opens the parent home page in a new task instead of the default back
        // behaviour.
        if (!inTutorial || tutorialLayout.getVisibility() != View.VISIBLE) {
            openPageInNewTask("parent_homepage");
        }
    }

    /** Starts the app of a "package/class" entry. */
    public void launchApp(String entry) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // A string such as "pkg/pkg.Main" becomes a ComponentName. Any exception from starting
            // it, such as no matching activity, is printed and ignored.
            intent.setComponent(ComponentName.unflattenFromString(entry));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Asks the system to uninstall the package. */
    public void uninstallApp(String packageName) {
        // The "package:" URI with ACTION_DELETE hands the removal to the system uninstaller, and
        // the result is not followed here.
        startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)));
    }
}
