package com.ralnoro.iwawahome2.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ralnoro.zalvovex.iwawahome.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parent settings (route parent_settings, the homepage's "setting" tile): a list of setting pages;
 * "privacy" opens ParentPrivacyActivity.
 */
public class ParentSettingsActivity extends HomeBaseActivity implements
        AdapterView.OnItemClickListener, TitleBar.OnBackClickListener {

    public ListView listView;
    public String[] keys;

    @Override
    public final void onBackPressed() {
        openPageInNewTask("parent_homepage");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_settings);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setMode(7);
        titleBar.setOnBackClickListener(this);
        // Titles come in pairs per key: title at 2*i, subtitle at 2*i+1.
        keys = getResources().getStringArray(R.array.parent_settings_keys);
        String[] titles = getResources().getStringArray(R.array.parent_settings_titles);
        List<Map<String, String>> rows = new ArrayList<>();
        for (int i = 0; i < keys.length; i++) {
            Map<String, String> row = new HashMap<>();
            row.put("title", titles[i * 2]);
            row.put("subtitle", titles[i * 2 + 1]);
            rows.add(row);
        }
        listView = findViewById(R.id.lv_settings);
        listView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "subtitle"}, new int[]{android.R.id.text1, android.R.id.text2}));
        listView.setOnItemClickListener(this);
        initAdView();
    }

    @Override
    public final boolean onBackClick() {
        finish();
        return false;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (keys[position].equals("privacy")) {
            startActivity(new Intent(this, ParentPrivacyActivity.class));
        }
    }
}
