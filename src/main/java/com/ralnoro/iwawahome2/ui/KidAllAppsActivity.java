/*
 * Shows a kid's apps in a grid, either the full app list or the contents of one folder, chosen by
 * the "type" and "index" intent extras. onCreate reads the extras, calls updateAppList to pick the
 * source list and set the add button and prompt, then builds a KidAppsAdapter over that list and
 * registers a receiver for the refresh action. Each refresh broadcast, and each onStart that finds
 * an empty list, reloads the data and hands the new list to the same adapter. The title bar back
 * button and the BACK key both leave by opening the kid home page in a new task. The BACK key
 * first closes an open folder-name layout or parent login. Both add buttons open a parent number
 * login.
 */
package com.ralnoro.iwawahome2.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.adapter.KidAppsAdapter;
import app.adapter.FolderActionListener;
import app.config.xml.ZalvovexHomeApplication;
import app.config.xml.KidSettings;
import app.config.xml.SoundEffectPlayer;
import app.helper.AppListHelper;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.FolderAppInfo;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.beans.KidHomeAppInfo;
import com.ralnoro.iwawahome2.beans.custom.CustomUtils;
import com.ralnoro.iwawahome2.enums.Role;
import com.ralnoro.iwawahome2.ui.widget.AllAppGridView;
import com.ralnoro.iwawahome2.ui.widget.AppFolderLayout;

import java.util.ArrayList;
import java.util.List;

public class KidAllAppsActivity extends HomeBaseActivity2
                                implements TitleBar.OnBackClickListener {

    public TitleBar titleBar;

    public AllAppGridView gridView;

    public ImageView addButton;

    public ImageView addButton2;

    public NumberLoginLayout numberLoginLayout;

    /**
     * Grid column count: 3 in portrait and 5 in landscape, recomputed on every configuration
     * change.
     */
    public int columns;

    public LinearLayout promptLayout;

    /**
     * Taken from the "type" extra. Null means the full app list is shown; any other value is the
     * open folder's title and switches every list choice below to folder mode.
     */
    public String folderTitle;

    /**
     * Position of the open folder in ZalvovexHomeApplication.pendingItems, from the "index" extra,
     * defaulting to 0.
     */
    public int folderIndex;

    public KidAppsAdapter adapter;

    /**
     * Looked up only in folder mode, so it stays null for the full list and the BACK handling
     * skips it.
     */
    public AppFolderLayout folderNameLayout;

    public Kid kid;

    /**
     * List given to the adapter: either the shared CrashHandlerApplication.activities list itself
     * or a list newly built from the folder.
     */
    public ArrayList appList;

    public String imagePath;

    /**
     * Registered in onCreate only when a list exists, and unregistered in onDestroy.
     */
    public final RefreshReceiver refreshReceiver = new RefreshReceiver();

    public final AddClickListener addClickListener = new AddClickListener();

    public SoundEffectPlayer soundPlayer;

    public FolderActionListener itemListener;

    @Override
    public final boolean onBackClick() {
        // Does not pop the back stack; it starts the kid home page in a new task instead.
        openPageInNewTask("kid_home_page");
        return false;
    }

    /**
     * Copies each folder entry into a KidHomeAppInfo so folder contents can feed the same adapter
     * as the full list. folderIndex must be a valid index into ZalvovexHomeApplication.pendingItems, and the
     * item there must be a KidHomeAppInfo. An empty folder gives an empty list.
     */
    public final ArrayList buildFolderAppList() {
        List<FolderAppInfo> infoList = ((KidHomeAppInfo) ZalvovexHomeApplication.pendingItems.get(folderIndex)).getData().getInfoList();
        ArrayList<KidHomeAppInfo> list = new ArrayList<>();
        for (FolderAppInfo kidFolderAppInfo : infoList) {
            KidHomeAppInfo kidApp = new KidHomeAppInfo();
            kidApp.setAppIcon(kidFolderAppInfo.getAppIcon());
            kidApp.setAppIconUrl(kidFolderAppInfo.getAppIconUrl());
            kidApp.setAppName(kidFolderAppInfo.getAppName());
            kidApp.setmEntry(kidFolderAppInfo.getmEntry());
            kidApp.setAppPackageName(kidFolderAppInfo.getAppPackageName());
            kidApp.setAppMainClassName(kidFolderAppInfo.getAppMainClassName());
            list.add(kidApp);
        }
        return list;
    }

    /**
     * If no pending items are loaded, the session is marked active and AppListHelper reloads the
     * list for the active kid before any mode reads it. In full-list mode the prompt to add apps
     * shows only when the list is null or has size 0. In folder mode the add button and prompt are
     * hidden, because apps are added from the full list.
     */
    public final void updateAppList() {
        if (ZalvovexHomeApplication.pendingItems.size() == 0) {
            ZalvovexHomeApplication.sessionActive = true;
            AppListHelper.refreshAppList(this, getDataManager().getActiveKid().getId());
        }
        if (folderTitle == null) {
            String title = getResources().getString(R.string.all_apps);
            titleBar.setTitleText(title);
            appList = CrashHandlerApplication.activities;
            addButton.setVisibility(View.VISIBLE);
            promptLayout.setVisibility(appList == null || appList.size() == 0 ? View.VISIBLE : View.GONE);
        } else {
            titleBar.setTitleText(folderTitle);
            appList = buildFolderAppList();
            folderNameLayout = findViewById(R.id.appfoldername_layout);
            addButton.setVisibility(View.GONE);
            promptLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onBackPressed() {
        // While the parent login overlay is up, back only hides it and the activity stays open.
        if (numberLoginLayout.isShowing()) {
            numberLoginLayout.setVisibility(View.INVISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        columns = isPortrait() ? 3 : 5;
        gridView.setGravity(Gravity.CENTER_HORIZONTAL);
        gridView.setNumColumns(columns);
        if (appList != null) {
            // A new adapter is built over the same appList, so the grid is laid out again with the
            // new column count.
            adapter = new KidAppsAdapter(appList, this, kid, folderTitle);
            adapter.skinDir = imagePath;
            gridView.setVerticalSpacing(getResources().getDimensionPixelSize(R.dimen.kid_gridview_verticalSpacing));
            gridView.setHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.kid_gridview_horizontalSpacing));
            gridView.setAdapter(adapter);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kid_allapps);
        imagePath = CustomUtils.getInstance().getImagePath();
        Intent intent = getIntent();
        folderTitle = intent.getStringExtra("type");
        folderIndex = intent.getIntExtra("index", 0);
        System.out.println("init()");
        columns = isPortrait() ? 3 : 5;
        kid = getDataManager().getActiveKid();
        numberLoginLayout = findViewById(R.id.numberlogin_layout);
        numberLoginLayout.setNumberLoginListener(new ParentLoginCallback(this));
        titleBar = findViewById(R.id.title_bar);
        titleBar.setMode(9);
        addButton = findViewById(R.id.allapp_add);
        addButton2 = findViewById(R.id.allapp_add2);
        promptLayout = findViewById(R.id.ll_prompt_add_allapp);
        // Must run after titleBar, addButton and promptLayout are found, because it writes to
        // them, and before the grid setup below, which reads appList.
        updateAppList();
        titleBar.setOnBackClickListener(this);
        titleBar.setFocusable(false);
        titleBar.setEnabled(false);
        addButton.setOnClickListener(addClickListener);
        addButton2.setOnClickListener(addClickListener);
        gridView = findViewById(R.id.gv_kid_apps);
        gridView.setGravity(Gravity.CENTER_HORIZONTAL);
        gridView.setNumColumns(columns);
        // With a null list the grid gets no adapter and no refresh receiver is registered.
        if (appList != null) {
            adapter = new KidAppsAdapter(appList, this, kid, folderTitle);
            adapter.skinDir = imagePath;
            gridView.setVerticalSpacing(this.getResources().getDimensionPixelSize(R.dimen.kid_gridview_verticalSpacing));
            gridView.setHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.kid_gridview_horizontalSpacing));
            gridView.setAdapter(adapter);
            IntentFilter backFilter = new IntentFilter();
            backFilter.addAction("android.intent.action.REFRESHT2");
            // From API 34 a receiver registered at runtime must state whether other apps may reach
            // it; this one is marked not exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                registerReceiver(refreshReceiver, backFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(refreshReceiver, backFilter);
            }
        }
        // Created once here; it is prepared in every onStart and released in every onStop.
        soundPlayer = new SoundEffectPlayer(this, false, false, new int[]{R.raw.click}, null);
    }

    @Override
    public final void onDestroy() {
        adapter = null;
        unregisterReceiver(refreshReceiver);
        gridView.destroyDrawingCache();
        gridView = null;
        // An empty layout replaces the old view tree before the activity is torn down.
        setContentView(R.layout.empty_layout);
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        System.out.println("onKeyDown--------:" + keyCode);
        // Key code 4 is BACK. An open folder-name layout is hidden first and the key is consumed.
        // Otherwise an open parent login is dismissed, or else a click plays and the home page opens.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (folderNameLayout != null && folderNameLayout.getVisibility() == View.VISIBLE) {
                folderNameLayout.setVisibility(View.INVISIBLE);
                return true;
            }
            if (numberLoginLayout.isShowing()) {
                onBackPressed();
                return true;
            }
            soundPlayer.playSound(R.raw.click);
            openPageInNewTask("kid_home_page");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onStart() {
        // Click sounds follow the kid's "sound_effect" setting and music stays off. prepare runs
        // on each start because onStop releases the player.
        soundPlayer.soundEnabled = KidSettings.getBoolean(this, kid, "sound_effect");
        soundPlayer.musicEnabled = false;
        soundPlayer.prepare();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        ArrayList activities = CrashHandlerApplication.activities;
        // Reload when the app list is empty or the shown list came back empty
        if (activities.size() == 0 || (appList != null && appList.size() == 0)) {
            ZalvovexHomeApplication.sessionActive = true;
            AppListHelper.refreshAppList(this, kid.getId());
            if (folderTitle == null) {
                appList = activities;
                addButton.setVisibility(View.VISIBLE);
                promptLayout.setVisibility(appList == null || appList.size() == 0 ? View.VISIBLE : View.GONE);
            } else {
                appList = buildFolderAppList();
                addButton.setVisibility(View.GONE);
                promptLayout.setVisibility(View.GONE);
            }
            // The adapter's list is replaced in place, so the grid shows the reloaded or rebuilt
            // list without a new adapter.
            adapter.apps = appList;
            adapter.notifyDataSetChanged();
        }
        super.onStart();
    }

    @Override
    public final void onStop() {
        soundPlayer.release();
        super.onStop();
    }

    /**
     * Shared by both add buttons; either one opens the parent login with the PARENT role and the
     * "session_times" key.
     */
    private final class AddClickListener implements View.OnClickListener {
        private AddClickListener() {
        }

        @Override
        public final void onClick(View v) {
            if (R.id.allapp_add == v.getId() || R.id.allapp_add2 == v.getId()) {
                kid.getPasswordType();
                numberLoginLayout.showLogin(Role.PARENT.toString(), "session_times", false);
            }
        }
    }

    /**
     * On the REFRESHT2 action it re-runs updateAppList, which may reload data and switch lists,
     * then points the adapter at the resulting appList.
     */
    private final class RefreshReceiver extends BroadcastReceiver {
        private RefreshReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.REFRESHT2")) {
                System.out.println("refresh()");
                KidAllAppsActivity.this.updateAppList();
                adapter.apps = appList;
                adapter.notifyDataSetChanged();
                adapter.notifyDataSetChanged();
            }
        }
    }
}
