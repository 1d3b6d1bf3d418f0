package com.ralnoro.iwawahome2.ui;

import android.content.Intent;
import android.view.View;

import com.ralnoro.zalvovex.iwawavideo.ui.ZalvoVexVideoActivity;
import com.ralnoro.zalvovex.iwawavideo.ui.ZalvoVexVideoRecentlyActivity;
import com.ralnoro.zalvovex.iwawavideo.ui.YouTubePlayerActivity;

/**
 * One listener class serves several screens. kind picks the branch, and target must be the type
 * that branch casts to, or the click throws ClassCastException. kind 0 is the OK button of
 * HomeBaseActivity3's confirm dialog, which goes back to the kid login.
 */
public final class ButtonClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ButtonClickHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // kind selects which screen this shared click handler serves
        switch (kind) {
            case 0: {
                HomeBaseActivity3.ConfirmDialog dialog = (HomeBaseActivity3.ConfirmDialog) target;
                ((HomeBaseActivity3) dialog.getActivity()).goKidLogin();
                dialog.dismiss();
                return;
            }
            case 1: {
                ZalvoVexVideoActivity videoActivity = (ZalvoVexVideoActivity) target;
                videoActivity.startActivity(new Intent(videoActivity, ZalvoVexVideoRecentlyActivity.class));
                return;
            }
            case 2: {
                YouTubePlayerActivity playerActivity = (YouTubePlayerActivity) target;
                // Toggles the sound: volume 0 while sound is on, otherwise full volume 1.
                playerActivity.setVolume(playerActivity.soundOn ? 0.0F : 1.0F);
                return;
            }
        }
    }

}
