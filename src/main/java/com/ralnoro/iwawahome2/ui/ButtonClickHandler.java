package com.ralnoro.iwawahome2.ui;

import android.content.Intent;
import android.view.View;

import com.firebase.ui.auth.R;
import com.ralnoro.zalvovex.iwawavideo.ui.ZalvoVexVideoActivity;
import com.ralnoro.zalvovex.iwawavideo.ui.ZalvoVexVideoRecentlyActivity;
import com.ralnoro.zalvovex.iwawavideo.ui.YouTubePlayerActivity;

/**
 * One listener class serves several screens. kind picks the branch, and target must be the type
 * that branch casts to, or the click throws ClassCastException.
 */
public final class ButtonClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ButtonClickHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View param1) {
        Object target = this.target;
        // kind selects which screen this shared click handler serves
        switch (kind) {
            case 0: {
                DialogHostActivity.OptionDialog dialog = (DialogHostActivity.OptionDialog) target;
                ((DialogHostActivity) dialog.getActivity()).onPrimaryOption();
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
            default: {
                v0.g fragment = (v0.g) target;
                fragment.e.d(fragment.requireActivity(), fragment.f_3, true);
                fragment.i.setVisibility(View.GONE);
                fragment.j.setVisibility(View.VISIBLE);
                // The text starts at 60 and l at 60000, which is 60 seconds in milliseconds. c
                // then posts d after 500 ms.
                fragment.j.setText(String.format(fragment.getString(R.string.fui_resend_code_in), Long.valueOf(60L)));
                fragment.l = 60000L;
                fragment.c.postDelayed(fragment.d, 500L);
                return;
            }
        }
    }

}
