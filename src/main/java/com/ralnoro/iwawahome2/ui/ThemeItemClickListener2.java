package com.ralnoro.iwawahome2.ui;

import android.view.View;
import android.widget.AdapterView;

import app.config.xml.KidSettings;
import app.data.HomeDataStore;
import app.gallery.TaskThread;
import app.util.TextUtil;

import com.ralnoro.zalvovex.iwawahome.R;

public final class ThemeItemClickListener2 implements AdapterView.OnItemClickListener {
    public final KidChangeThemeActivity activity;

    public ThemeItemClickListener2(KidChangeThemeActivity activity) {
        this.activity = activity;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        KidChangeThemeActivity activity = this.activity;
        activity.soundPlayer.playSound(R.raw.click);
        // The first item opens the picker; the others are built-in skins
        if (i == 0) {
            activity.openGalleryPicker();
            return;
        }
        String background = activity.kid.getBackground();
        // The current background goes to TaskThread with 2 only when it is not a built-in skin
        // path.
        if (!background.contains("bg/skin")) {
            new TaskThread(background, 2).start();
        }
        String str = activity.skins[i - 1];
        // Keeps the directory part of the skin path. For example, "bg/skin/a/p.png" gives
        // "bg/skin/a". A path with no "/" throws here.
        String strSubstring = str.substring(0, str.lastIndexOf("/"));
        activity.themeIndex = i;
        // The list position is stored as the login theme, written as a string.
        activity.kid.setLoginTheme("" + activity.themeIndex);
        HomeDataStore dataManager = activity.getDataManager();
        String id = activity.kid.getId();
        dataManager.saveKidValueIndexed(activity.kid.getThemeSelect(), id, strSubstring);
        activity.kid.setBackground(strSubstring);
        activity.adapter.notifyDataSetChanged();
        activity.getDataManager().setLoginTheme(activity.kid.getId(), "" + activity.themeIndex);
        TextUtil.printLine("skinpath:", strSubstring, System.out);
        KidSettings.putString(activity, activity.kid, "background", strSubstring);
    }
}
