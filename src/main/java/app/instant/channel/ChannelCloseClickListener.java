/*
 * Wires a close control on the channel screen so that a click hides the tip popup and cancels its
 * pending hide timer through the activity's hideTipPopup.
 */
package app.instant.channel;

import android.view.View;

import com.ralnoro.zalvovex.iwawainstant.ui.ZalvoVexInstantChannel21Activity;

public final class ChannelCloseClickListener
        implements View.OnClickListener {
    public final ZalvoVexInstantChannel21Activity activity;

    public ChannelCloseClickListener(ZalvoVexInstantChannel21Activity zalvoVexInstantChannel21Activity) {
        super();
        this.activity = zalvoVexInstantChannel21Activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.hideTipPopup();
    }
}
