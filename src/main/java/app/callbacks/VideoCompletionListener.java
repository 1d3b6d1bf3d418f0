/*
 * Decides what happens when a video finishes playing. Unless whoCall is "video_player", the
 * activity simply finishes. Otherwise a recorded error calls finishWithResult and finishes,
 * finishAction 1 replays the current video from the start, and any other value advances to the
 * next video, wrapping to the first after the last.
 */
package app.callbacks;

import android.media.MediaPlayer;

import com.ralnoro.iwawahome2.apps.gallery.VideoPlayActivity;
import com.ralnoro.iwawahome2.media.Video;

public final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    public final VideoPlayActivity activity;

    public VideoCompletionListener(VideoPlayActivity act) {
        this.activity = act;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        if (activity.whoCall != null && activity.whoCall.equals("video_player")) {
            if (activity.isError) {
                activity.finishWithResult();
                activity.finish();
            } else if (activity.finishAction == 1) {
                activity.videoView.setVideoURI(((Video) activity.videoList.get(activity.playIndex)).getUri());
                activity.videoView.seekTo(0);
                activity.videoView.start();
            } else {
                activity.isError = false;
                // For example, playIndex 2 in a three-item list becomes 0; the modulo needs a
                // non-empty videoList.
                activity.playIndex = (activity.playIndex + 1) % activity.videoList.size();
                activity.titleView.setText(((Video) activity.videoList.get(activity.playIndex)).title);
                activity.videoView.setVideoURI(((Video) activity.videoList.get(activity.playIndex)).getUri());
                activity.videoView.start();
            }
        } else {
            activity.finish();
        }
    }
}
