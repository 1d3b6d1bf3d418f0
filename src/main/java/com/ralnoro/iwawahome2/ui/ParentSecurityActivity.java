/*
 * Builds the parent security settings screen. A list of toggle rows, a password row and a
 * volume-range row is built from resource arrays, and taps on rows flip persisted settings and
 * static flags on ApplicationImpl. loadSettings filters the resource arrays into the parallel
 * arrays keys, actions, titles and iconIds, which SettingsAdapter reads by row position. The
 * nested dialog fragments (home-launcher prompt, custom password, volume range) write back through
 * the hosting activity and then call notifyDataSetChanged so the list redraws from the updated
 * state. loadSettings must run before the adapter is created, because getCount and getView index
 * those arrays directly.
 */
package com.ralnoro.iwawahome2.ui;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.jaygoo.widget.RangeSeekBar;
import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.enums.Role;

import common.AppContextHolder;
import dialogs.BaseDialogFragment;
import com.jaygoo.widget.OnRangeChangedListener;
import app.util2.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 家长设置页面  Parent setup page */
public class ParentSecurityActivity extends HomeBaseActivity implements AdapterView.OnItemClickListener {
    /* 系统密码  System password*/
    public String password;
    /* 是否隐藏锁定主页按钮 Whether to hide the lock the home button */
    public boolean hideLockHomeButton = false;
    /* 是否隐藏取消操作 Whether to hide cancel the operation */
    public boolean hideLockHomeButtonCancel = false;
    /* 是否锁定通知栏  Whether lock the notification bar*/
    public boolean lockNotificationBar = false;
    /* Keys */
    public String[] keys;
    /* Actions */
    public String[] actions;
    /* Title items */
    public String[] titles;
    /* icons */
    public Integer[] iconIds;
    /* List view */
    public ListView settingsList;
    /* Adapter */
    public SettingsAdapter settingsAdapter;
    /* 确认对话框 Confirmation dialog box */
    public PermissionDialogFragment unapprovedAppDialog;
    /* switch控件状态Controllers state */
    public HashMap<String, Boolean> switchStates;

    /**
     * Volume bounds in percent, loaded by loadVolumeRange (default 0 and 100 when nothing is
     * stored) and replaced when VolumeRangeDialog's OK is pressed.
     */
    public int volumeMin;
    public int volumeMax;
    /* 是否锁定任务列表界面 Whether lock task list interface */
    public boolean lockRecentsScreen = false;
    /* Whether to hide the lock recents screen item */
    public boolean hideLockRecentsScreen = false;

    /**
     * Public no-argument constructor; all setup happens in onCreate.
     */
    public ParentSecurityActivity() {
    }

    /**
     * Runs the permission check and then flips the unapproved-app block, the same flip a row tap
     * performs once permissions are in place.
     */
    @Override
    public void onActivateClicked() {
        checkPermissionAndStart();
        toggleUnapprovedAppBlock();
    }

    @Override
    public void onBackPressed() {
        // Back does not just finish this screen; it routes to the parent home page in a new task.
        openPageInNewTask("parent_homepage");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_security);
        // Must come before the adapter is built: loadSettings fills keys, titles, iconIds and
        // switchStates, and SettingsAdapter reads them as soon as it is attached.
        loadSettings();
        // 标题栏 Title bar
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setMode(12);
        // 设置列表 Set the list
        settingsList = findViewById(R.id.lv_settings);
        settingsAdapter = new SettingsAdapter();
        settingsList.setAdapter(settingsAdapter);
        // Row taps are dispatched by key in onItemClick, so the position-to-key mapping from
        // loadSettings decides which branch runs.
        settingsList.setOnItemClickListener(this);
        initAdView();
        loadVolumeRange();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each branch matches the tapped row's key, not its position, because rows shift when
        // loadSettings filters some of them out.
        if (keys[position].equals("key_lock_home_button")) {

            if (!ApplicationImpl.lockHomeButtonEnabled) {
                // Turning the home lock on without usage access does not toggle immediately: a
                // prompt dialog is shown and the toggle is done by its buttons, which is why this
                // path returns early.
                if (!hasUsageAccess()) {
                    int mode = 1;
                    // Mode 2 is chosen when a ROM version string is present or the device runs API
                    // 34 or newer; otherwise the prompt stays in mode 1.
                    if (!TextUtils.isEmpty(AppContextHolder.getRomVersion()) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        mode = 2;
                    }
                /* show a dialog to ask for permission */
                    LockHomePromptDialog lockHomePromptDialog = new LockHomePromptDialog();
                    lockHomePromptDialog.mode = mode;
                    lockHomePromptDialog.hideCancel = hideLockHomeButtonCancel;
                    lockHomePromptDialog.show(getFragmentManager(), "Launcher-dialog");
                    return;
                } else {
                    // With usage access granted, the home activity component is enabled right away
                    // and the flag is flipped below.
                    BaseActivity.setHomeActivityEnabled(getApplicationContext(), PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
                }
            } else {
                // Turning the lock off returns the home activity component to its manifest default
                // state before the flag is cleared.
                BaseActivity.setHomeActivityEnabled(getApplicationContext(), PackageManager.COMPONENT_ENABLED_STATE_DEFAULT);
            }
            // The new value is stored in both settings and the static flag, so the adapter, which
            // reads ApplicationImpl.lockHomeButtonEnabled, shows the change.
            boolean enabled = !ApplicationImpl.lockHomeButtonEnabled;
            getDataManager().setBooleanSetting("key_lock_home_button", enabled);
            ApplicationImpl.lockHomeButtonEnabled = enabled;
            settingsAdapter.notifyDataSetChanged();
        } else if (keys[position].equals("key_lock_notification_bar")) {
            lockNotificationBar = !lockNotificationBar;
            getDataManager().setBooleanSetting("key_lock_notification_bar", lockNotificationBar);
            settingsAdapter.notifyDataSetChanged();
        } else if (keys[position].equals("key_block_unapproved_app_enabled")) {
            // Only turning the block on is gated by permissions; turning it off always goes
            // straight to toggleUnapprovedAppBlock.
            if (!ApplicationImpl.blockUnapprovedApps) {
                if (!hasUsageAccess() && hasPendingStart) {
                    // The permission dialog is created lazily once and reused on later taps.
                    if (unapprovedAppDialog == null) {
                        unapprovedAppDialog = new PermissionDialogFragment(0);
                    }
                    unapprovedAppDialog.show(getFragmentManager(), "Launcher-dialog");
                    return;
                } else if (
                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                                !android.provider.Settings.canDrawOverlays(ParentSecurityActivity.this)) &&
                                !hasUsageAccess()) {
                    if (unapprovedAppDialog == null) {
                        unapprovedAppDialog = new PermissionDialogFragment(0);
                    }
                    unapprovedAppDialog.show(getFragmentManager(), "Launcher-dialog");
                    return;
                } else {
                    toggleUnapprovedAppBlock();
                }
            } else {
                toggleUnapprovedAppBlock();
            }
        } else if (keys[position].equals("key_lock_volume")) {
            // Hands the current bounds to the dialog as plain fields; its OK button persists them
            // and calls back into applyVolumeRange.
            VolumeRangeDialog dialog = new VolumeRangeDialog();
            dialog.volumeMin = volumeMin;
            dialog.volumeMax = volumeMax;
            dialog.show(getFragmentManager(), "volume-dialog");
        } else if (keys[position].equals("key_lock_recents_screen")) {
            lockRecentsScreen = !lockRecentsScreen;
            getDataManager().setBooleanSetting("key_lock_recents_screen", lockRecentsScreen);
            settingsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final boolean accountTypeChanged;
        System.out.println("onResume");
        Log.d("ParentSecurityActivity", "onResume: ");
        // Reload is needed when a paid account still has ads flagged as not enabled, or when the
        // account type differs from the one cached here.
        accountTypeChanged = (ApplicationImpl.isPaidAccount() && !adEnabled) || account != ApplicationImpl.accountType;
        if (accountTypeChanged) {
            // Setting adEnabled and caching the account type makes the condition false on the next
            // resume, so the reload happens once per change.
            adEnabled = true;
            account = ApplicationImpl.accountType;
            removeAdView();
            // The row set depends on stored flags, so the arrays are rebuilt before the adapter
            // redraws.
            loadSettings();
            settingsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads every stored flag, then rebuilds the parallel row arrays from the security_keys,
     * security_actions, security_titles and security_icons resources, skipping rows that are
     * hidden or unavailable. security_titles holds two strings per key, a title followed by a
     * subtitle, so key i uses entries 2i and 2i+1.
     */
    public void loadSettings() {
        lockNotificationBar = getDataManager().getBooleanSetting("key_lock_notification_bar");
        hideLockHomeButton = getDataManager().getBooleanSetting("key_hide_lock_home_button");
        hideLockHomeButtonCancel = getDataManager().getBooleanSetting("key_hide_lock_home_button_cancel");
        getDataManager().getBooleanSetting("key_hide_block_unapproved_app_dialog");
        getDataManager().getBooleanSetting("key_hide_block_unapproved_app_dialog_cancel");
        password = getDataManager().getParentPassword();
        lockRecentsScreen = getDataManager().getBooleanSetting("key_lock_recents_screen");
        hideLockRecentsScreen = getDataManager().getBooleanSetting("key_hide_lock_recents_screen");
        // Determines whether the unapproved-app row is listed at all and, in onItemClick, whether
        // its permission prompt is shown.
        hasPendingStart = AppUtils.hasUsageStatsPermission(getApplicationContext());

        String[] allKeys = getResources().getStringArray(R.array.security_keys);
        String[] allActions = getResources().getStringArray(R.array.security_actions);
        String[] allTitles = getResources().getStringArray(R.array.security_titles);
        // TypedArray must be recycled after use, which is done once the loop has read every icon
        // id.
        TypedArray allIcons = getResources().obtainTypedArray(R.array.security_icons);

        List<String> keyList = new ArrayList<>();
        List<String> actionList = new ArrayList<>();
        List<String> titleList = new ArrayList<>();
        List<Integer> iconList = new ArrayList<>();

        for (int i = 0; i < allKeys.length; ++i) {
            // Rows are dropped in four cases: the home-lock row when its hide flag is set, the
            // notification-bar row on Android 12 and newer, the unapproved-app row without
            // usage-stats permission, and the recents row when its hide flag is set.
            if (hideLockHomeButton && "key_lock_home_button".equals(allKeys[i])) {
                continue;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && "key_lock_notification_bar".equals(allKeys[i])) {
                continue;
            }
            if (!hasPendingStart && "key_block_unapproved_app_enabled".equals(allKeys[i])) {
                continue;
            }
            if (hideLockRecentsScreen
                    && "key_lock_recents_screen".equals(allKeys[i])) {
                continue;
            }
            keyList.add(allKeys[i]);
            actionList.add(allActions[i]);
            // Titles are copied in pairs so the filtered arrays keep the 2p and 2p+1 layout; for
            // example, if key 3 is kept as row 1, allTitles[6] and [7] become titles[2] and
            // titles[3].
            titleList.add(allTitles[i * 2]);
            titleList.add(allTitles[i * 2 + 1]);
            // A missing icon entry yields resource id 0.
            iconList.add(allIcons.getResourceId(i, 0));
        }

        allIcons.recycle();

        keys = keyList.toArray(new String[keyList.size()]);
        actions = actionList.toArray(new String[actionList.size()]);
        titles = titleList.toArray(new String[titleList.size()]);
        iconIds = iconList.toArray(new Integer[iconList.size()]);
        loadVolumeRange();
        // Puts the current volume range into the last row's subtitle slot, so the titles array
        // must be built first.
        applyVolumeRange(volumeMin, volumeMax);

        switchStates = new HashMap<>();
        // Only rows whose action is "check" get an entry, keyed by the setting key and seeded from
        // stored settings.
        for (int i = 0; i < actions.length; ++i) {
            if (actions[i].equals("check")) {
                switchStates.put(keys[i], getDataManager().getBooleanSetting(keys[i]));
            }
        }
        new HashMap<>();
    }

    // settings adapter
    public final class SettingsAdapter extends BaseAdapter {

        /**
         * Caches the views of a toggle row so a recycled row does not repeat its findViewById
         * lookups.
         */
        public final class SettingsViewHolder {
            public ImageView icon;
            public TextView title;
            public TextView subtitle;
            public Switch toggleSwitch;
        }

        public final class PasswordViewHolder {
        }

        @Override
        public int getCount() {
            return iconIds.length;
        }

        @Override
        public int getViewTypeCount() {
            // Two row layouts: type 1 for the password row and type 0 for every other row, so
            // ListView only recycles rows into a slot of the same layout.
            return 2;
        }

        @Override
        public int getItemViewType(final int position) {
            // The password row is recognised by its key "key_password", whatever position it ends
            // up at after filtering.
            return keys[position].equals("key_password") ? 1 : 0;
        }

        @Override
        public Object getItem(int position) {
            // Rows are drawn from the activity's arrays, so no item object is returned.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates and wires a row only when no recycled view is given, then binds the icon, texts
         * and switch state of the row at this position.
         */
        public View getView(final int position, View convertView, final ViewGroup parent) {
            if (convertView == null) {
                if (this.getItemViewType(position) == 1) {
                    convertView = getLayoutInflater().inflate(
                            R.layout.listview_parent_settings_password, parent, false);
                    final PasswordViewHolder holder = new PasswordViewHolder();
                    // The password row handles its own clicks by opening the password dialog
                    // rather than going through onItemClick.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg) {
                            FragmentTransaction ft = getOuter().getFragmentManager().beginTransaction();
                            // Removing any dialog still tagged "custom-pwd-dialog" in the same
                            // transaction keeps a second tap from stacking a duplicate.
                            Fragment prev = getOuter().getFragmentManager().findFragmentByTag("custom-pwd-dialog");

                            if (prev != null) {
                                ft.remove(prev);
                            }
                            ft.addToBackStack(null);

                            CustomPasswordDialog pwdDialog = new CustomPasswordDialog();
                            Bundle bundle = new Bundle();
                            // Passes the currently cached password to the dialog as an argument.
                            bundle.putString("password", getOuter().password);
                            pwdDialog.setArguments(bundle);
                            pwdDialog.show(ft, "custom-pwd-dialog");
                        }
                    });
                    convertView.setTag(holder);
                } else {
                    convertView = getLayoutInflater().inflate(
                            R.layout.listview_parent_settings_item, parent, false);
                    final SettingsViewHolder holder = new SettingsViewHolder();
                    holder.icon = (ImageView) convertView
                            .findViewById(R.id.iv_icon);
                    holder.title = (TextView) convertView
                            .findViewById(R.id.txt_title);
                    holder.subtitle = (TextView) convertView
                            .findViewById(R.id.txt_subtitle);
                    CheckBox selectedCheckBox = convertView.findViewById(R.id.chk_select);
                    // The checkbox stores its value under the key held in its tag, updating both
                    // the in-memory switchStates map and persisted settings.
                    selectedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            getOuter().switchStates.put((String) buttonView.getTag(), isChecked);
                            getOuter().getDataManager().setBooleanSetting((String) buttonView.getTag(), isChecked);
                        }
                    });
                    TextView txtVolumeRange = convertView.findViewById(R.id.txt_value);
                    holder.toggleSwitch = (Switch) convertView
                            .findViewById(R.id.s_witch);
                    convertView.setTag(holder);
                }
            }

            // Password rows show fixed content, so there is nothing to bind on reuse.
            if (this.getItemViewType(position) == 1) {
                // Nothing to update
            } else {
                final SettingsViewHolder holder = (SettingsViewHolder) convertView
                        .getTag();
                holder.icon.setImageResource(iconIds[position]);
                // Titles are read in pairs: row p uses titles[2p] as its title and titles[2p+1] as
                // its subtitle.
                holder.title.setText(titles[position * 2]);
                holder.subtitle.setText(titles[position * 2 + 1]);
                holder.subtitle.setVisibility(View.VISIBLE);
                // The four toggle keys each read their own state (two from static flags, two from
                // activity fields); every other row hides the switch, so a recycled view does not
                // keep a switch from its earlier row.
                if (keys[position].equals("key_lock_home_button")) {
                    holder.toggleSwitch
                            .setChecked(ApplicationImpl.lockHomeButtonEnabled);
                    holder.toggleSwitch.setVisibility(View.VISIBLE);
                } else if (keys[position].equals("key_lock_notification_bar")) {
                    holder.toggleSwitch.setChecked(lockNotificationBar);
                    holder.toggleSwitch.setVisibility(View.VISIBLE);
                } else if (keys[position]
                        .equals("key_block_unapproved_app_enabled")) {
                    holder.toggleSwitch
                            .setChecked(ApplicationImpl.blockUnapprovedApps);
                    holder.toggleSwitch.setVisibility(View.VISIBLE);
                } else if (keys[position].equals("key_lock_recents_screen")) {
                    holder.toggleSwitch.setChecked(lockRecentsScreen);
                    holder.toggleSwitch.setVisibility(View.VISIBLE);
                } else {
                    holder.toggleSwitch.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        /**
         * Gives the anonymous listeners inside the adapter access to the enclosing activity.
         */
        final ParentSecurityActivity getOuter() {
            return ParentSecurityActivity.this;
        }

    }

    /**
     * Prompt shown before the home button is locked; mode picks which instructions appear, and
     * hideCancel can remove the cancel button. Both fields must be set before show.
     */
    public final static class LockHomePromptDialog extends BaseDialogFragment {

        public int mode;
        public boolean hideCancel;

        public LockHomePromptDialog() {
            super(0);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            dialog.setTitle(R.string.security_dlg_lock_volume_range_title);
            // requestFeature has to be called before the dialog gets its content view, so it
            // happens here in onCreateDialog rather than in onCreateView.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // Retaining the instance keeps mode and hideCancel across configuration
            // changes, since they are plain fields and not arguments.
            this.setRetainInstance(true);
            return dialog;
        }

        public TextView subtitleView;
        public TextView titleView;
        public TextView promptView;
        public TextView detailsView;
        public ImageView switchImage;
        public ImageView radioImage;
        public Button activateButton;
        public Button cancelButton;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            View contentLayout = null;
            Window window = getDialog().getWindow();
            ViewGroup root = window.findViewById(android.R.id.content);
            // Inflated against the window's content view without attaching, so layout params come
            // from that parent and the view is returned for the fragment to add.
            contentLayout = inflater.inflate(R.layout.child_lock_prompt, root, false);
            subtitleView = contentLayout.findViewById(R.id.mmPermissonSubtitle);
            titleView = contentLayout.findViewById(R.id.mPermissonTitle);
            promptView = contentLayout.findViewById(R.id.mPromptText);
            detailsView = contentLayout.findViewById(R.id.mDetails);
            switchImage = contentLayout.findViewById(R.id.mSwitch);
            radioImage = contentLayout.findViewById(R.id.mRadioButton);

            activateButton = contentLayout.findViewById(R.id.btn_activate);
            cancelButton = contentLayout.findViewById(R.id.btn_cancel);

            activateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context context = getActivity();
                    String romVersion = AppContextHolder.getRomVersion();
                    // The two compareVersion branches cover [EmotionUI_3.0, EmotionUI_3.1) and
                    // EmotionUI_3.1 and above, so together they hold for any non-empty ROM version
                    // that compareVersion places at or above EmotionUI_3.0.
                    boolean isEmotionUI30 = !TextUtils.isEmpty(romVersion)&&((AppContextHolder.compareVersion(romVersion, "EmotionUI_3.0") >= 0&&
                            AppContextHolder.compareVersion(romVersion, "EmotionUI_3.1") < 0) || AppContextHolder.compareVersion(romVersion, "EmotionUI_3.1") >= 0);
                    if (isEmotionUI30) {
                        try {
                            // On those ROMs the home component is enabled and the preferred-apps
                            // settings screen is opened; any exception is printed and swallowed,
                            // so the toggle below still happens.
                            BaseActivity.setHomeActivityEnabled(context, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
                            Intent intent = new Intent("com.android.settings.PREFERRED_SETTINGS");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else {
                        ((ParentSecurityActivity) context).setHomeLauncher();
                    }
                    // Flips the stored and static home-lock flag, then redraws the list so the
                    // switch matches.
                    boolean enabled = !ApplicationImpl.lockHomeButtonEnabled;
                    ((ParentSecurityActivity) context).getDataManager().setBooleanSetting("key_lock_home_button", enabled);
                    ApplicationImpl.lockHomeButtonEnabled = enabled;
                    ((ParentSecurityActivity) context).settingsAdapter.notifyDataSetChanged();
                    LockHomePromptDialog.this.dismiss();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context context = getActivity();

                    ((ParentSecurityActivity) context).getDataManager().setBooleanSetting("key_lock_home_button", false);
                    ApplicationImpl.lockHomeButtonEnabled = false;
                    ((ParentSecurityActivity) context).settingsAdapter.notifyDataSetChanged();
                    LockHomePromptDialog.this.dismiss();
                }
            });
            // Mode 1 shows the details text and hides both illustrations; mode 2 shows the radio
            // illustration and hides the details; any other mode leaves the layout's defaults.
            // Both modes hide cancel when hideCancel is set.
            if (mode == 1) {
                titleView.setText(R.string.permisson_dlg_title_safemode);
                subtitleView.setText(R.string.permisson_dlg_subtitle_lockhome);
                promptView.setText(String.format(this.getResources()
                                .getString(R.string.permisson_dlg_lbl_launcher_select_always),
                        this.getResources().getString(R.string.app_name)));
                switchImage.setVisibility(View.GONE);
                radioImage.setVisibility(View.GONE);
                detailsView.setVisibility(View.VISIBLE);
                int cancelVis = hideCancel ? View.GONE : View.VISIBLE;
                cancelButton.setVisibility(cancelVis);
            } else if (mode == 2) {
                titleView.setText(R.string.permisson_dlg_title_safemode);
                subtitleView.setText(R.string.permisson_dlg_subtitle_lockhome);
                promptView.setText(
                    this.getResources().getString(R.string.permisson_dlg_lbl_launcher_select_home,
                    this.getResources().getString(R.string.app_name)));
                switchImage.setVisibility(View.GONE);
                detailsView.setVisibility(View.GONE);
                radioImage.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(hideCancel ? View.GONE : View.VISIBLE);
            }

            // The transparent window background lets the inflated layout supply its own shape; the
            // width comes from a dimension resource, and the height wraps the content.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int width = getResources().getDimensionPixelSize(R.dimen.children_create_box_width);
            window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            return contentLayout;
        }
    }

    /**
     * Dialog that lets the parent set a new numeric password through a NumberLoginLayout, saving
     * it to settings and to the activity's cached field.
     */
    public final static class CustomPasswordDialog extends BaseDialogFragment {

        public CustomPasswordDialog() {
            super(0);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            this.setRetainInstance(true);
            return dialog;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            View contentLayout = inflater.inflate(R.layout.custom_password, container, false);
            // The cast requires that the custom_password layout's root view is a
            // NumberLoginLayout.
            NumberLoginLayout numberLogin = (NumberLoginLayout) contentLayout;

            numberLogin.setOnCustomPasswordSettingListener(new NumberLoginLayout.NumberLoginListener() {
                @Override
                public void onPasswordSetted(String password) {
                    dismiss();
                    ParentSecurityActivity activity = (ParentSecurityActivity) getActivity();
                    // The password is persisted and also cached on the activity, so the next
                    // password dialog receives the new value in its arguments.
                    activity.getDataManager().setParentPassword(password);
                    activity.password = password;
                }

                @Override
                public void onColse() {
                    dismiss();
                }
            });
            String role = Role.PARENT.toString();
            // Resets the input state before loading, so a fresh dialog starts in setting mode with
            // empty input.
            numberLogin.inputMode = numberLogin.defaultInputMode;
            numberLogin.settingCustomPassword = true;
            numberLogin.inputText = "";
            numberLogin.loadPassword(role, "custom_passwrod");
            numberLogin.setVisibility(View.VISIBLE);
            numberLogin.setInputPrompt(R.string.pwd_hint_password_least_digits);

            Window window = getDialog().getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            return contentLayout;
        }
    }

    /**
     * Missing settings default to 0 and 100; a stored value that is not a decimal integer makes
     * Integer.parseInt throw NumberFormatException.
     */
    public void loadVolumeRange() {
        String min = getDataManager().getSetting("key_lock_volume_min");
        String max = getDataManager().getSetting("key_lock_volume_max");
        volumeMin = min == null ? 0 : Integer.parseInt(min);
        volumeMax = max == null ? 100 : Integer.parseInt(max);
    }

    /**
     * Two-thumb volume picker; the caller sets volumeMin and volumeMax before show, and only the
     * OK button writes them back to the activity.
     */
    public final static class VolumeRangeDialog extends BaseDialogFragment {
        public int volumeMin = 0;
        public int volumeMax = 100;

        public VolumeRangeDialog() {
            super(0);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);

            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // Outside taps do not close it, so a range is confirmed or dropped through the OK and
            // Cancel labels.
            dialog.setCanceledOnTouchOutside(false);
            this.setRetainInstance(true);

            return dialog;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            View root = inflater.inflate(R.layout.volume_select_dialog, container, false);
            RangeSeekBar seekbar = root.findViewById(R.id.seekbar);
            TextView txtRange = root.findViewById(R.id.volume_range_subtitle);
            TextView txtCancel = root.findViewById(R.id.volume_cancel);
            TextView txtOk = root.findViewById(R.id.volume_ok);

            txtRange.setText(volumeMin + "% - " + volumeMax + "%");

            // The slider spans 0 to 100 percent and keeps the bar's own minimum interval between
            // thumbs.
            seekbar.setRange(0.0F, 100.0F, seekbar.getMinInterval());
            seekbar.setProgress(volumeMin, volumeMax);
            seekbar.setProgressColor(getResources().getColor(R.color.blue));
            seekbar.setOnRangeChangedListener(new OnRangeChangedListener() {
                @Override
                public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
                }

                @Override
                public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                }

                @Override
                public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
                    // Float thumb positions are truncated toward zero, so 37.8 becomes 37; the
                    // label updates live while the stored values stay untouched until OK.
                    int intMin = (int)min;
                    int intMax = (int)max;
                    volumeMin = intMin;
                    volumeMax = intMax;
                    String desc = volumeMin + "% - " + volumeMax + "%";
                    txtRange.setText(desc);
                }
            });

            txtCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel drops the dragged values; the activity's own volumeMin and volumeMax
                    // are unchanged.
                    dismiss();
                }
            });

            txtOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ParentSecurityActivity activity = (ParentSecurityActivity) getActivity();
                    int min = volumeMin;
                    int max = volumeMax;
                    // Bounds are stored as decimal strings, the format loadVolumeRange parses
                    // back.
                    activity.getDataManager().setSetting("key_lock_volume_min", min+"");
                    activity.getDataManager().setSetting("key_lock_volume_max", max+"");
                    activity.applyVolumeRange(min, max);
                    activity.settingsAdapter.notifyDataSetChanged();
                    dismiss();
                }
            });

            return root;
        }
    }

    /**
     * Builds the subtitle text from the bounds, e.g. 20 and 80 give "20% - 80%" inserted into the
     * subtitle resource, and writes it into the last titles entry, which is the subtitle slot of
     * the last list row.
     */
    public void applyVolumeRange(int min, int max) {
        String vrStr = min+"% - "+max+"%";
        String title = getResources().getString(R.string.security_lst_itm_lock_volume_range_subtitle,vrStr);
        volumeMin = min;
        volumeMax = max;
        titles[titles.length-1] = title;
    }

    /**
     * Flips the global unapproved-app flag, persists it under the same key as the row, and redraws
     * so the row's switch reflects ApplicationImpl.blockUnapprovedApps.
     */
    public void toggleUnapprovedAppBlock() {
        ApplicationImpl.blockUnapprovedApps = !ApplicationImpl.blockUnapprovedApps;
        getDataManager().setBooleanSetting("key_block_unapproved_app_enabled", ApplicationImpl.blockUnapprovedApps);
        settingsAdapter.notifyDataSetChanged();
    }
}
