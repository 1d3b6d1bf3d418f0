/*
 * Applies a choice from the theme grid. Position 0 opens a gallery picker, and any other position
 * selects the built-in skin at position minus one. A skin choice stores the index as the login
 * theme and the skin's directory as the background. These go into the kid object, the data manager
 * and KidSettings, and the adapter is then refreshed.
 */
package com.ralnoro.iwawahome2.ui;

import android.view.View;
import android.widget.AdapterView;

import app.config.xml.KidSettings;
import app.gallery.TaskThread;
import app.util.TextUtil;

import com.ralnoro.zalvovex.iwawahome.R;

public final class ThemeItemClickListener2 implements AdapterView.OnItemClickListener {
    public final KidChangeThemeActivity activity;

    public ThemeItemClickListener2(KidChangeThemeActivity activity) {
        this.activity = activity;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        activity.soundPlayer.playSound(R.raw.click);
        // The first item opens the picker; the others are built-in skins
        if (position == 0) {
            activity.openGalleryPicker();
            return;
        }
        String background = activity.kid.getBackground();
        // A background outside the built-in skin folder is handed to a TaskThread with mode 2
        // before it is replaced.
        if (!background.contains("bg/skin")) {
            new TaskThread(background, 2).start();
        }
        String skinPath = activity.skins[position - 1];
        // Keeps only the directory part of the path; for example, bg/skin3/main.png gives
        // bg/skin3.
        String skinDir = skinPath.substring(0, skinPath.lastIndexOf("/"));
        activity.themeIndex = position;
        activity.kid.setLoginTheme("" + activity.themeIndex);
        activity.getDataManager().saveKidValueIndexed(activity.kid.getThemeSelect(), activity.kid.getId(), skinDir);
        activity.kid.setBackground(skinDir);
        activity.adapter.notifyDataSetChanged();
        activity.getDataManager().setLoginTheme(activity.kid.getId(), "" + activity.themeIndex);
        TextUtil.printLine("skinpath:", skinDir, System.out);
        KidSettings.putString(activity, activity.kid, "background", skinDir);
    }
}
