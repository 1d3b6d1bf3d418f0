/*
 * Handles taps on the card theme grid. Item 0 opens the gallery picker. Any other item applies
 * preset theme themePaths[position - 1]: it stores the item's directory as the kid's background in
 * the data manager, on the Kid bean and in KidSettings, and saves the grid position as the login
 * theme.
 */
package com.ralnoro.iwawahome2.ui;

import android.view.View;
import android.widget.AdapterView;

import com.ralnoro.zalvovex.iwawahome.R;

import app.config.xml.KidSettings;
import app.util.TextUtil;


public final class ThemeItemClickListener implements AdapterView.OnItemClickListener {
    public final KidChangeCardThemeActivity activity;

    public ThemeItemClickListener(KidChangeCardThemeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        KidChangeCardThemeActivity themeActivity = this.activity;
        themeActivity.soundPlayer.playSound(R.raw.click);
        // The first item opens the gallery; the others are preset themes
        if (position == 0) {
            themeActivity.openGalleryPicker();
            return;
        }
        // The array is offset by one because grid item 0 is the gallery entry.
        String skinPath = themeActivity.themePaths[position - 1];
        // Keeps everything before the last slash. Example: "a/b/c.png" gives "a/b". A path with no
        // slash makes substring throw.
        String skinDir = skinPath.substring(0, skinPath.lastIndexOf("/"));
        // The grid position, not the array index, becomes the saved login theme.
        themeActivity.themeIndex = position;
        System.out.println("3mThemeIndex:" + themeActivity.themeIndex);
        themeActivity.kid.setLoginTheme("" + themeActivity.themeIndex);
        // Stores the directory under the kid's themeSelect key before the bean's background is
        // overwritten.
        themeActivity.getDataManager().saveKidValueIndexed(themeActivity.kid.getThemeSelect(), themeActivity.kid.getId(), skinDir);
        themeActivity.kid.setBackground(skinDir);
        // Called after the kid is updated so the redrawn grid reflects the new choice.
        themeActivity.themeAdapter.notifyDataSetChanged();
        themeActivity.getDataManager().setLoginTheme(themeActivity.kid.getId(), "" + themeActivity.themeIndex);
        TextUtil.printLine("skinpath:", skinDir, System.out);
        KidSettings.putString(themeActivity, themeActivity.kid, "card_background", skinDir);
    }
}
