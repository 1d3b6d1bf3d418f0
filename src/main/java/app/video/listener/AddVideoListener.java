/*
 * Reacts to the number-login prompt on the video folder screen. A successful login opens
 * VideoAddActivity from the held activity, while a failed one does nothing and leaves the user on
 * the current screen.
 */
package app.video.listener;

import android.content.Intent;

import com.ralnoro.iwawahome2.apps.videoplayer.VideoAddActivity;
import com.ralnoro.iwawahome2.apps.videoplayer.VideoPlayerFolderSelectActivity;
import com.ralnoro.iwawahome2.ui.NumberLoginLayout;

public final class AddVideoListener implements NumberLoginLayout.NumberLoginListener {
    public final VideoPlayerFolderSelectActivity activity;

    public AddVideoListener(VideoPlayerFolderSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoginFailed() {

    }

    @Override
    public void onLoginSuccess() {
        activity.startActivity(new Intent(activity, VideoAddActivity.class));
    }
}
