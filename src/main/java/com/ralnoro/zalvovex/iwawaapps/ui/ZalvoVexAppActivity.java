package com.ralnoro.zalvovex.iwawaapps.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

/**
 * The app catalogue (the parent homepage's "store" tile, a default desktop shortcut). Its pages are
 * AppListFragment2 (catalogue) and AppListFragment (installed); they join the build with the catalogue.
 */
public class ZalvoVexAppActivity extends FragmentActivity {
    public ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewPager = new ViewPager(this);
        setContentView(viewPager);
    }
}
