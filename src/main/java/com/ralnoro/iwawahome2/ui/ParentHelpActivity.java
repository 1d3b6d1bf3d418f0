package com.ralnoro.iwawahome2.ui;

import android.os.Bundle;

import com.ralnoro.zalvovex.iwawahome.R;

/**
 * Parent help (route parent_help, the homepage's "help" tile): what the parent area offers.
 */
public class ParentHelpActivity extends HomeBaseActivity implements TitleBar.OnBackClickListener {

    @Override
    public final void onBackPressed() {
        openPageInNewTask("parent_homepage");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_help);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setMode(13);
        titleBar.setOnBackClickListener(this);
        initAdView();
    }

    @Override
    public final boolean onBackClick() {
        finish();
        return false;
    }
}
