/*
 * Shows a list of privacy settings and lets the user turn crash collection and analytics
 * collection on or off. loadSettings reads the stored flags and builds the parallel keys, actions
 * and titles arrays from string-array resources. PrivacyAdapter draws one row per key from those
 * arrays. onItemClick flips the matching flag, redraws the list and stores the new value; for
 * analytics it also applies the value to Firebase Analytics. loadSettings must run before the
 * adapter is used, and onResume reruns it when the account state it tracks changes.
 */
package com.ralnoro.iwawahome2.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralnoro.zalvovex.iwawahome.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/***********************************************************************
 * Module:  ParentPrivacyActivity.java
 * Description: activity for privacy settings
 ***********************************************************************/
public class ParentPrivacyActivity extends HomeBaseActivity implements
        AdapterView.OnItemClickListener, TitleBar.OnBackClickListener {

    public ListView listView;
    /**
     * Holds the stored value for each key whose action is "check"; other keys get no entry.
     */
    public HashMap<String, Boolean> checkStates;
    /**
     * keys, actions and titles are parallel: row i uses keys[i] and actions[i], with its title at
     * titles[2*i] and its subtitle at titles[2*i+1].
     */
    public String[] actions;
    public String[] keys;
    public String[] titles;
    public PrivacyAdapter adapter;
    /**
     * Both flags are overwritten by loadSettings from stored settings, which also default to true.
     */
    public boolean crashesEnabled = true;
    public boolean analyticsEnabled = true;

    @Override
    public final void onBackPressed() {
        // System back opens the parent homepage in a new task rather than just closing this
        // screen.
        openPageInNewTask("parent_homepage");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_privacy);
        // Must run before the adapter is set, because getCount and getView read keys and titles,
        // which are null until loadSettings fills them.
        loadSettings();
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setMode(0xf);
        titleBar.setOnBackClickListener(this);
        listView = findViewById(R.id.lv_settings);
        adapter = new PrivacyAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        initAdView();
    }

    @Override
    public final boolean onBackClick() {
        // The title bar back button only closes this activity, unlike onBackPressed.
        finish();
        return false;
    }


    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position indexes keys exactly as the adapter rows do. The flag flips before
        // notifyDataSetChanged so getView draws the new state; for example, true becomes false,
        // the switch shows unchecked and false is stored.
        if (keys[position].equals("key_collect_crashes_enabled")) {
            crashesEnabled = !crashesEnabled;
            adapter.notifyDataSetChanged();
            getDataManager().setBooleanSetting("key_collect_crashes_enabled", crashesEnabled);
        } else if (keys[position].equals("key_collect_analytics_enabled")) {
            analyticsEnabled = !analyticsEnabled;
            adapter.notifyDataSetChanged();
            getDataManager().setBooleanSetting("key_collect_analytics_enabled", analyticsEnabled);
            // Reads the value just stored, with the current flag as the default, and passes it to
            // Firebase Analytics; the crash row makes no such call.
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(getDataManager().getBooleanSettingOrDefault("key_collect_analytics_enabled", analyticsEnabled));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        System.out.println("onResume");
        Log.d("ParentPrivacyActivity", "onResume: ");
        // Reloads when the account is paid and adEnabled is still false, or when the account type
        // differs from the last one seen. It then records both values, removes the ad view,
        // reloads settings and redraws the rows.
        if ((ApplicationImpl.isPaidAccount() && !adEnabled) || account != ApplicationImpl.accountType) {
            adEnabled = true;
            account = ApplicationImpl.accountType;
            removeAdView();
            loadSettings();
            adapter.notifyDataSetChanged();
        }
    }


    public final void loadSettings() {
        // A setting that was never stored counts as enabled.
        crashesEnabled = getDataManager().getBooleanSettingOrDefault("key_collect_crashes_enabled", true);
        analyticsEnabled = getDataManager().getBooleanSettingOrDefault("key_collect_analytics_enabled", true);
        String[] keyArray = getResources().getStringArray(R.array.privacy_keys);
        String[] actionArray = getResources().getStringArray(R.array.privacy_actions);
        String[] titleArray = getResources().getStringArray(R.array.privacy_titles);
        List<String> keyList = new ArrayList<>();
        List<String> actionList = new ArrayList<>();
        List<String> titleList = new ArrayList<>();
        List<String> subtitleList = new ArrayList<>();
        // each key has a title and a subtitle entry in the titles array
        for (int i = 0; i < keyArray.length; i++) {
            keyList.add(keyArray[i]);
            actionList.add(actionArray[i]);
            titleList.add(titleArray[i * 2]);
            titleList.add(titleArray[i * 2 + 1]);
        }
        keys = keyList.toArray(new String[keyList.size()]);
        actions = actionList.toArray(new String[actionList.size()]);
        titles = titleList.toArray(new String[titleList.size()]);
        // Rebuilt from scratch on every call, so onResume reloads replace the earlier state.
        checkStates = new HashMap<>();
        for (int i = 0; i < actions.length; i++) {
            if (actions[i].equals("check")) {
                checkStates.put(keys[i], getDataManager().getBooleanSetting(keys[i]));
            }
        }
        HashMap values = new HashMap();
    }

    public final class PrivacyAdapter extends BaseAdapter {
        @Override
        public final int getViewTypeCount() {
            // Rows keyed "key_password" report type 1 and all others type 0, although both inflate
            // the same layout here.
            return 2;
        }

        @Override
        public final int getItemViewType(int position) {
            if (keys[position].equals("key_password")) {
                return 1;
            }
            return 0;
        }

        @Override
        public final int getCount() {
            return keys.length;
        }

        @Override
        public final Object getItem(int position) {
            return null;
        }

        @Override
        public final long getItemId(int position) {
            // The row id is just its position.
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is passed in; its child views are
            // cached in a ViewHolder stored as the view's tag, so reuse skips the lookups.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.listview_parent_privacy_item,
                        parent, false);
                ViewHolder holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.txt_title);
                holder.subtitleView = (TextView) convertView.findViewById(R.id.txt_subtitle);
                CheckBox checkBox = convertView.findViewById(R.id.chk_select);
                // Each checkbox change stores the new state under the key read from the checkbox's
                // tag, both in checkStates and in the stored settings.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        checkStates.put((String) buttonView.getTag(), isChecked);
                        getDataManager().setBooleanSetting((String) buttonView.getTag(), isChecked);
                    }
                });
                TextView valueView = convertView.findViewById(R.id.txt_value);
                holder.toggleSwitch = (Switch) convertView.findViewById(R.id.s_witch);
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            // Position 1, for example, shows titles[2] as the title and titles[3] as the subtitle.
            holder.titleView.setText(titles[position * 2]);
            holder.subtitleView.setText(titles[position * 2 + 1]);
            // Reset on every bind, since a recycled row keeps whatever visibility it had before.
            holder.subtitleView.setVisibility(View.VISIBLE);
            // Only the two collection rows set their switch from the in-memory flags.
            if (keys[position].equals("key_collect_crashes_enabled")) {
                holder.toggleSwitch.setChecked(crashesEnabled);
            } else if (keys[position].equals("key_collect_analytics_enabled")) {
                holder.toggleSwitch.setChecked(analyticsEnabled);
            }
            return convertView;
        }

        /**
         * Caches one inflated row's child views so getView can bind them without searching the
         * layout again.
         */
        public final class ViewHolder {
            public TextView titleView;
            public TextView subtitleView;
            public Switch toggleSwitch;
        }
    }
}
