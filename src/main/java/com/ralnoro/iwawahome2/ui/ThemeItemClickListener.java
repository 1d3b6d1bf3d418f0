package com.ralnoro.iwawahome2.ui;

import android.view.View;
import android.widget.AdapterView;

import com.ralnoro.zalvovex.iwawahome.R;

import app.config.xml.KidSettings;
import app.util.TextUtil;

import java.io.PrintStream;

/**
 * Handles taps in the card theme grid. Every tap plays the click sound first.
 */
public final class ThemeItemClickListener implements AdapterView.OnItemClickListener {
    public final KidChangeCardThemeActivity activity;

    public ThemeItemClickListener(KidChangeCardThemeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        KidChangeCardThemeActivity themeActivity = this.activity;
        themeActivity.soundPlayer.playSound((int) R.raw.click);
        // The first item opens the gallery; the others are preset themes
        if (i == 0) {
            themeActivity.openGalleryPicker();
            return;
        }
        // Grid positions are one ahead of themePaths, because position 0 is the gallery item.
        String skinPath = themeActivity.themePaths[i - 1];
        // Keeps only the directory: "a/b/c.png" becomes "a/b". A path with no "/" makes substring
        // throw.
        String skinPath2 = skinPath.substring(0, skinPath.lastIndexOf("/"));
        // The grid position i, not the array index, becomes the saved login theme.
        themeActivity.themeIndex = i;
        PrintStream printStream = System.out;
        printStream.println("3mThemeIndex:" + themeActivity.themeIndex);
        themeActivity.kid.setLoginTheme("" + themeActivity.themeIndex);
        themeActivity.getDataManager().saveKidValueIndexed(themeActivity.kid.getThemeSelect(), themeActivity.kid.getId(), skinPath2);
        themeActivity.kid.setBackground(skinPath2);
        // The grid is refreshed after the kid's background is updated.
        themeActivity.themeAdapter.notifyDataSetChanged();
        themeActivity.getDataManager().setLoginTheme(themeActivity.kid.getId(), "" + themeActivity.themeIndex);
        TextUtil.printLine("skinpath:", skinPath2, printStream);
        // The same directory is also stored as the kid's "card_background" setting.
        KidSettings.putString(themeActivity, themeActivity.kid, "card_background", skinPath2);
    }
}
