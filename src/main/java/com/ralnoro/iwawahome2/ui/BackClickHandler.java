package com.ralnoro.iwawahome2.ui;

import android.view.View;

import com.ralnoro.zalvovex.iwawavideo.ui.FolderVideoListActivity;
import com.ralnoro.zalvovex.iwawavideo.ui.ZalvoVexVideoRecentlyActivity;
import com.ralnoro.zalvovex.iwawavideo.ui.YouTubePlayerActivity;

/**
 * Shared back and cancel listener. kind 0 is the cancel button of HomeBaseActivity3's confirm
 * dialog, 1-3 close the video screens.
 */
public final class BackClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public BackClickHandler(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // kind selects which screen this shared click handler serves
        switch (kind) {
            case 0: {
                HomeBaseActivity3.ConfirmDialog dialog = (HomeBaseActivity3.ConfirmDialog) target;
                ((HomeBaseActivity3) dialog.getActivity()).playClickSound();
                dialog.dismiss();
                return;
            }
            case 1:
                ((FolderVideoListActivity) target).finish();
                return;
            case 2:
                ((ZalvoVexVideoRecentlyActivity) target).finish();
                return;
            case 3:
                ((YouTubePlayerActivity) target).finish();
                return;
        }
    }

}
