/*
 * Decides what follows when a preview video ends. If the activity is marked completed, playback
 * stops: the screen may sleep, the progress messages are removed and the play icon shows.
 * Otherwise the same video replays when finishAction is 1, or else the next one starts.
 */
package app.video.listener;

import android.media.MediaPlayer;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.apps.videoplayer.VideoPlayerPreviewActivity;

public final class PreviewCompletionListener implements MediaPlayer.OnCompletionListener {
    public final VideoPlayerPreviewActivity activity;

    public PreviewCompletionListener(VideoPlayerPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (activity.completed) {
            activity.videoView.setKeepScreenOn(false);
            activity.playState = 1;
            activity.progressHandler.removeMessages(1);
            activity.playPauseButton.setImageResource(R.drawable.btn_music_play);
            return;
        }
        if (activity.finishAction == 1) {
            activity.playVideo(activity.currentIndex, 0, true);
        } else {
            // The index wraps to the first video. For example, with 3 videos at index 2, (2 + 1) %
            // 3 gives 0.
            activity.playVideo((activity.currentIndex + 1) % activity.videos.size(), 0, true);
        }
    }
}
