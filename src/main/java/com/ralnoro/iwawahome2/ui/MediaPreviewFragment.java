/*
 * Shows a preview page for one media item, choosing a layout by the item's type. Type 1 gets an
 * audio page with a spinning disk and a MediaPlayer, type 4 gets a video page with a snapshot, a
 * lazily bound VideoView and fading controls, and any other type gets a still image loaded by
 * Glide. Players are built on the first play click, toggled on later clicks, and released when the
 * page is hidden or destroyed. playStep, controlsShown and seeking are shared by the click,
 * seek-bar and handler paths, and a Handler drives control auto-hide and the once-a-second
 * progress refresh.
 */
package com.ralnoro.iwawahome2.ui;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.media.Media;
import com.ralnoro.iwawahome2.media.Video;
import com.ralnoro.iwawahome2.ui.widget.InterceptTouchSeekBar;

public final class MediaPreviewFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, Handler.Callback {
    /**
     * Loaded only for audio items; the fade animations below are loaded only for video items.
     */
    public Animation rotateAnimation;
    public Animation fadeInAnimation;
    public Animation fadeOutAnimation;
    public InterceptTouchSeekBar seekBar;
    public final Media video;
    public VideoView videoView;
    public View progressPanel;
    public TextView progressText;
    public TextView durationText;
    /**
     * The still image present in every layout; on the audio page it is the disk that rotates
     * during playback.
     */
    public ImageView currSnapshot = null;
    public ImageView playbackButton;
    /**
     * True while the video controls are shown; updateProgress keeps rescheduling itself only while
     * this holds and the video plays.
     */
    public boolean controlsShown = false;
    /**
     * 0 means idle, with the snapshot showing or audio paused; 1 means the video surface is up or
     * audio is playing. releaseMediaPlayers stops players only when it is 1.
     */
    public int playStep = 0;
    public MediaPlayer mediaPlayer = null;
    /**
     * Scratch buffer reused by every DateUtils.formatElapsedTime call here.
     */
    public final StringBuilder timeBuilder = new StringBuilder();
    /**
     * Video length in milliseconds, read on the first video click; while it is 0, progress stays 0
     * instead of dividing by zero.
     */
    public long duration = 0;
    /**
     * True while the user's finger is on the seek bar, so refreshes do not pull the thumb back
     * under it.
     */
    public boolean seeking = false;
    /**
     * Handler(Callback) binds to the looper of the thread that creates the fragment and routes
     * each message to handleMessage.
     */
    public final Handler handler = new Handler(this);

    @Override
    public boolean handleMessage(Message msg) {
        // 0 hides the controls, 1 refreshes the progress display
        switch (msg.what) {
            case 0:
                setControlsVisible(false, true);
                return true;
            case 1:
                updateProgress();
                return true;
            // Unknown codes return false, so the Handler's own handleMessage receives them.
            default:
                return false;
        }
    }

    /**
     * Switches from the snapshot to the video surface. The button is
     * hidden until the controls are shown again.
     */
    public void handleVideoPlaying() {
        this.playStep = 1;
        this.playbackButton.setImageResource(R.drawable.btn_music_pause);
        this.playbackButton.setVisibility(View.GONE);
        this.currSnapshot.setVisibility(View.GONE);
        this.videoView.setVisibility(View.VISIBLE);
    }

    /**
     * Stops playback only when playStep is 1; an audio player is always released. Nulling the
     * fields makes the next click build fresh players.
     */
    public void releaseMediaPlayers() {
        if (this.playStep == 1) {
            if (this.videoView != null) {
                this.videoView.stopPlayback();
                this.videoView = null;
            }
            if (this.mediaPlayer != null) {
                this.mediaPlayer.stop();
                this.mediaPlayer.reset();
            }
        }
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }

    /**
     * Returns the audio page to idle: playStep 0, the disk stops turning and the play icon comes
     * back. The video views are not touched.
     */
    public void resetControls() {
        this.playStep = 0;
        this.currSnapshot.clearAnimation();
        this.playbackButton.setImageResource(R.drawable.btn_music_play);
    }

    public void setControlsVisible(boolean visible, boolean animate) {
        // Nothing to show before the video is bound or while idle; audio pages always stop here,
        // since their videoView stays null.
        if (this.videoView == null || this.playStep == 0) {
            return;
        }
        this.controlsShown = visible;
        // Drops any pending auto-hide, so an older timer cannot hide controls that were just
        // shown.
        this.handler.removeMessages(0);
        int visibility = visible ? View.VISIBLE : View.GONE;
        this.playbackButton.setVisibility(visibility);
        this.progressPanel.setVisibility(visibility);
        if (animate) {
            if (visible) {
                this.playbackButton.startAnimation(this.fadeInAnimation);
                this.progressPanel.startAnimation(this.fadeInAnimation);
            } else {
                this.playbackButton.startAnimation(this.fadeOutAnimation);
                this.progressPanel.startAnimation(this.fadeOutAnimation);
            }
        }
        // Showing refreshes at once; with controlsShown now true, updateProgress also starts its
        // refresh loop if the video is playing.
        if (visible) {
            updateProgress();
        }
    }

    /**
     * Moves the seek bar to the position on a 0 to 1000 scale and sets the elapsed label. At 45300
     * ms of 180000 ms, 45300 × 1000 / 180000 = 251, and the label shows 45 seconds.
     */
    public void updateProgress() {
        long progress;
        if (this.videoView == null) {
            return;
        }
        long position = this.videoView.getCurrentPosition();
        if (!this.seeking) {
            if (this.duration == 0) {
                progress = 0;
            } else {
                progress = (position * 1000) / this.duration;
            }
            this.seekBar.setProgress((int) progress);
        }
        this.progressText.setText(DateUtils.formatElapsedTime(this.timeBuilder, position / 1000));
        if (this.controlsShown && this.videoView.isPlaying()) {
            // schedule the next refresh shortly after the next full second
            long delay = 1050 - (position % 1000);
            // At position 45300 the delay is 1050 − 300 = 750 ms, landing at 46050. Removing
            // pending 1 messages first keeps only one refresh queued.
            this.handler.removeMessages(1);
            this.handler.sendEmptyMessageDelayed(1, delay);
        }
    }

    /**
     * Pausing keeps the controls up, fading them in only if they were hidden, and sets no hide
     * timer. Resuming refreshes progress and queues an auto-hide in 3 seconds.
     */
    public void togglePlayback() {
        if (this.videoView == null) {
            return;
        }
        if (this.videoView.isPlaying()) {
            this.videoView.pause();
            this.playbackButton.setImageResource(R.drawable.btn_music_play);
            setControlsVisible(true, !this.controlsShown);
            return;
        }
        this.videoView.start();
        updateProgress();
        this.playbackButton.setImageResource(R.drawable.btn_music_pause);
        this.handler.sendEmptyMessageDelayed(0, 3000L);
    }

    /**
     * Returns to the snapshot with the play button showing and playStep 0. videoView stays bound,
     * so the next click takes the playStep 0 branch of onClick.
     */
    public void showPreview() {
        this.playStep = 0;
        this.videoView.setVisibility(View.GONE);
        this.progressPanel.setVisibility(View.GONE);
        this.playbackButton.setImageResource(R.drawable.btn_music_play);
        this.playbackButton.setVisibility(View.VISIBLE);
        this.currSnapshot.setVisibility(View.VISIBLE);
    }

    public MediaPreviewFragment(Media video) {
        this.video = video;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Type 1 is audio, 4 is video, and anything else is shown as a still image.
        if (video.type == 1) {
            View view = inflater.inflate(R.layout.parent_audio_preview, container, false);
            this.rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.animation_music_disk);
            this.currSnapshot = view.findViewById(R.id.iv_image);
            this.playbackButton = view.findViewById(R.id.iv_audio_play_pause);
            this.playbackButton.setOnClickListener(this);
            return view;
        }
        if (video.type == 4) {
            View view = inflater.inflate(R.layout.parent_video_preview, container, false);
            this.fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
            this.fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
            this.currSnapshot = view.findViewById(R.id.iv_image);
            // Glide loads the snapshot from the video's Uri; a failed load shows image_load_fail.
            Glide.with(container.getContext()).load(video.getUri()).error(R.drawable.image_load_fail).into(this.currSnapshot);
            this.playbackButton = view.findViewById(R.id.iv_video_play_pause);
            this.playbackButton.setOnClickListener(this);
            return view;
        }
        View view = inflater.inflate(R.layout.parent_image_preview, container, false);
        this.currSnapshot = view.findViewById(R.id.iv_image);
        Glide.with(getContext()).load(video.getUri().toString()).into(this.currSnapshot);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseMediaPlayers();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Acts only when a page that is on screen is told it is no longer visible to the user.
        if (isVisible() && !isVisibleToUser) {
            if (this.videoView != null) {
                this.videoView.stopPlayback();
                showPreview();
            }
            if (this.mediaPlayer != null) {
                // releaseMediaPlayers must run before resetControls because it reads playStep;
                // once resetControls sets playStep to 0, a playing player would be released
                // without stop and reset.
                releaseMediaPlayers();
                resetControls();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_video_play_pause) {
            // The first click binds the video views and listeners; the video is loaded and sought
            // to 0 but not started here.
            if (this.videoView == null) {
                View viewFindViewById = getView();
                this.videoView = viewFindViewById.findViewById(R.id.video_player);
                this.videoView.setOnPreparedListener(new PreparedListener(this));
                this.videoView.setOnErrorListener(new ErrorListener(this));
                this.videoView.setOnCompletionListener(new CompletionListener(this));
                this.videoView.setOnTouchListener(new ToggleTouchListener(this));
                this.progressPanel = viewFindViewById.findViewById(R.id.progress_panel);
                this.progressPanel.setOnTouchListener(new ProgressTouchListener(this));
                this.progressText = viewFindViewById.findViewById(R.id.txt_progress);
                this.durationText = viewFindViewById.findViewById(R.id.txt_duration);
                // The cast assumes a type 4 item is a Video.
                this.duration = ((Video) this.video).duration;
                this.durationText.setText(DateUtils.formatElapsedTime(this.timeBuilder, this.duration / 1000));
                this.seekBar = (InterceptTouchSeekBar) viewFindViewById.findViewById(R.id.seek_progress);
                // A max of 1000 matches the scale used by updateProgress and onProgressChanged.
                this.seekBar.setMax(1000);
                this.seekBar.setOnSeekBarChangeListener(this);
                handleVideoPlaying();
                this.videoView.setVideoURI(this.video.getUri());
                this.videoView.seekTo(0);
                return;
            }
            // After showPreview, the surface returns and playback restarts; otherwise the click
            // pauses or resumes.
            if (this.playStep == 0) {
                handleVideoPlaying();
                this.videoView.start();
                return;
            } else {
                togglePlayback();
                return;
            }
        }
        if (view.getId() == R.id.iv_audio_play_pause) {
            if (this.mediaPlayer == null) {
                if (this.mediaPlayer == null) {
                    // The first audio click only builds the player and prepares it asynchronously;
                    // what happens after preparation is up to MusicPreparedListener.
                    this.mediaPlayer = new MediaPlayer();
                    this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    this.mediaPlayer.setOnPreparedListener(new MusicPreparedListener(this));
                    this.mediaPlayer.setOnCompletionListener(new MusicCompletionListener(this));
                    this.mediaPlayer.setOnErrorListener(new MusicErrorListener(this));
                    try {
                        // From Android 10 the source is opened through the content resolver by
                        // Uri, and the descriptor may be closed once setDataSource returns. Older
                        // versions read the file path directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            ParcelFileDescriptor descriptor = getActivity().getContentResolver().openFileDescriptor(this.video.getUri(), "r");
                            this.mediaPlayer.setDataSource(descriptor.getFileDescriptor());
                            descriptor.close();
                        } else {
                            this.mediaPlayer.setDataSource(this.video.path);
                        }
                        this.mediaPlayer.prepareAsync();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.mediaPlayer.release();
                        this.mediaPlayer = null;
                        return;
                    }
                }
                return;
            }
            if (this.mediaPlayer != null) {
                if (this.mediaPlayer.isPlaying()) {
                    this.mediaPlayer.pause();
                    // Pausing audio sets playStep to 0.
                    resetControls();
                } else {
                    this.mediaPlayer.start();
                    this.playStep = 1;
                    this.currSnapshot.startAnimation(this.rotateAnimation);
                    this.playbackButton.setImageResource(R.drawable.btn_music_pause);
                }
            }
        }
    }

    /**
     * Only user drags seek. The progress maps back to milliseconds, e.g. 180000 ms × 250 / 1000 =
     * 45000 ms, and dividing by 1000000 gives 45 seconds for the label.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.videoView != null) {
            this.progressText.setText(DateUtils.formatElapsedTime(this.timeBuilder, (this.duration * progress) / 1000000));
            this.videoView.seekTo((int) ((this.duration * progress) / 1000));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops updateProgress from moving the bar while the user drags; the label and the seek
        // still follow onProgressChanged.
        this.seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.seeking = false;
    }
}
