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
        VideoPlayActivity act = this.activity;
        if (act.whoCall != null && act.whoCall.equals("video_player")) {
            if (act.isError) {
                act.finishWithResult();
                act.finish();
            } else if (act.finishAction == 1) {
                act.videoView.setVideoURI(((Video) act.videoList.get(act.playIndex)).getUri());
                act.videoView.seekTo(0);
                act.videoView.start();
            } else {
                act.isError = false;
                // Wraps back to the first video: with 3 videos, index 2 goes to 0. The list must
                // not be empty.
                act.playIndex = (act.playIndex + 1) % act.videoList.size();
                act.titleView.setText(((Video) act.videoList.get(act.playIndex)).title);
                act.videoView.setVideoURI(((Video) act.videoList.get(act.playIndex)).getUri());
                act.videoView.start();
            }
        } else {
            act.finish();
        }
    }
}
