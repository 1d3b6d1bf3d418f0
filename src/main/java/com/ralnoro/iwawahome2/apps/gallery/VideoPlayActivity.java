/*
 * Full-screen video player activity that runs in one of two launch modes. A "video_player" caller
 * passes a video list, index, position and play state, and gets them back as a result when the
 * activity closes. Any other caller passes the video location in the intent's type. A single
 * handler drives the work: message 2 refreshes the time label and seek bar every 500 ms while
 * playing, and message 3 hides the control panels three seconds after the last interaction. The
 * seek bar spans 0 to 1000, scaled against the duration in milliseconds, and a media-eject
 * receiver closes the player when its storage is removed.
 */
package com.ralnoro.iwawahome2.apps.gallery;

import app.callbacks.ReceiverRegistrar;
import app.callbacks.VideoCompletionListener;
import app.callbacks.VideoErrorListener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.MediaObject;
import com.ralnoro.iwawahome2.media.Video;
import com.ralnoro.iwawahome2.ui.HomeBaseActivity2;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

public class VideoPlayActivity extends HomeBaseActivity2 {

    public static final int NO_VALUE = 0;

    public VideoView videoView;
    public TextView titleView;

    public TextView progressText;
    public TextView durationText;
    public SeekBar seekBar;
    /**
     * Duration in milliseconds, replaced once the player is prepared; it starts at 1 rather than 0
     * so scale arithmetic before preparation has a nonzero divisor.
     */
    public long duration = 1L;
    public StringBuilder formatBuilder;
    public Formatter formatter;

    public ImageButton switcherButton;
    public LinearLayout progressPanel;
    public LinearLayout topPanel;
    public CheckBox playCheckBox;
    public LinearLayout topLeftPanel;
    public ImageButton backButton;

    public MediaObject mediaObject;
    /**
     * Raw list whose elements are cast to Video; playIndex must be a valid index into it.
     */
    public ArrayList videoList;
    public int playIndex;
    public int finishAction;

    public String whoCall;
    public String mediaPath;
    public boolean isError;

    /**
     * Closes the player when the volume holding the current video is ejected, comparing the
     * ejected mount path with the video's path.
     */
    public final BroadcastReceiver mediaEjectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)) {
                boolean remove = false;
                // Without the player caller only mediaPath is checked; with it, the media object's
                // type flag bit 8 alone is also enough to close.
                if (whoCall == null || !whoCall.equals("video_player")) {
                    if (mediaPath != null && mediaPath.startsWith(intent
                            .getData().getPath()))
                        remove = true;
                } else if (mediaObject != null
                        && ((mediaObject.getMediaType() & 8) != 0
                        || mediaObject.getPath().startsWith(intent
                        .getData().getPath())))
                    remove = true;
                if (remove) {
                    videoView.stopPlayback();
                    finish();
                }
            }
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gallery_video);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        switcherButton = findViewById(R.id.gallery_switcher_layout);

        videoView = findViewById(R.id.gallery_videoplay);
        playCheckBox = findViewById(R.id.gallery_video_icon);

        topPanel = findViewById(R.id.video_top_panel);
        topLeftPanel = findViewById(R.id.video_top_left);
        progressPanel = findViewById(R.id.video_progress_panel);
        progressText = findViewById(R.id.video_txt_progress);
        durationText = findViewById(R.id.video_txt_duration);
        seekBar = findViewById(R.id.video_seek_progress);
        backButton = findViewById(R.id.gallery_video_back);
        titleView = findViewById(R.id.gallery_video_title);

        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        // Progress is expressed in thousandths of the duration, so 250 means a quarter of the way
        // through.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(seekListener);

        backButton.setOnClickListener(backClickListener);
        topLeftPanel.setOnClickListener(backClickListener);

        whoCall = getIntent().getStringExtra("who_call");
        // without a video list the playback setup is skipped, the rest still runs
        setup:
        {
            Uri videoUri = null;
            String titleName = null;
            if (whoCall != null && whoCall.equals("video_player")) {
                mediaObject = getIntent().getParcelableExtra("video_bucket");
                videoList = getIntent().getParcelableArrayListExtra("video_list");
                playIndex = getIntent().getIntExtra("play_item", 0);
                finishAction = getIntent().getIntExtra("finish_action", 0);

                if (videoList == null || videoList.size() == 0) {
                    break setup;
                }

                // An out-of-range play_item makes these list lookups throw.
                videoUri = ((Video) videoList.get(playIndex)).getUri();
                titleName = ((Video) videoList.get(playIndex)).title;
                playState = getIntent().getBooleanExtra("play_state", false);
                long durat = ((Video) videoList.get(playIndex)).duration;
                // Clamping the stored duration to 1 prevents division by zero; e.g. position 45000
                // ms of 90000 ms gives progress 500.
                if (durat < 1) {
                    durat = 1;
                }
                long progress = getIntent().getIntExtra("play_position", 0) * 1000L / durat;
                seekBar.setProgress((int) progress);
            } else {
                Intent intent = getIntent();
                // The video location travels in the intent's type string and is also kept as
                // mediaPath for the eject check.
                videoUri = Uri.parse(intent.getType());
                mediaPath = getIntent().getType();
                Bundle extras = getIntent().getExtras();
                // getExtras returns null when the intent carries no extras, so this branch needs a
                // bundle with a title.
                titleName = extras.getString("title");
            }

            titleView.setText(titleName);
            // A checked box means paused; the change listener is attached only later, so this
            // initial state triggers no play or pause.
            playCheckBox.setChecked(!playState);
            isError = false;
            videoView.setVideoURI(videoUri);
            videoView.seekTo(getIntent().getIntExtra("play_position", 0));
            videoView.start();

            // When the caller asked for a paused state, the video starts, seeks, and is paused 500
            // ms later, with the play icon shown.
            if (!playState) {
                videoView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        videoView.pause();
                    }
                }, 500L);
                playCheckBox.setBackgroundResource(R.drawable.btn_video_play);
            }

            videoView.setOnPreparedListener(preparedListener);
            videoView.setOnCompletionListener(new VideoCompletionListener(this));
            videoView.setOnErrorListener(new VideoErrorListener(this));
        }

        // Toggles both panels; showing them restarts the three-second auto-hide by dropping any
        // pending hide first.
        switcherButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (progressPanel.getVisibility() != View.VISIBLE) {
                    progressPanel.setVisibility(View.VISIBLE);
                    topPanel.setVisibility(View.VISIBLE);
                    progressHandler.removeMessages(3);
                    progressHandler.sendEmptyMessageDelayed(3, 3000L);
                } else {
                    progressPanel.setVisibility(View.INVISIBLE);
                    topPanel.setVisibility(View.INVISIBLE);
                }
            }
        });

        playCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Checked pauses through pausePlayback; unchecked resumes, restarts the
                        // progress loop and reschedules the auto-hide.
                        if (isChecked) {
                            pausePlayback();
                        } else {
                            playCheckBox
                                    .setBackgroundResource(R.drawable.btn_video_pause);

                            videoView.start();

                            progressHandler.sendEmptyMessage(2);
                            progressHandler.removeMessages(3);
                            progressHandler.sendEmptyMessageDelayed(3, 3000L);
                        }
                    }
                });

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        // Media broadcasts carry file-scheme data, so without this scheme the filter would not
        // match them.
        filter.addDataScheme("file");

        // On Android 14 and newer registration goes through ReceiverRegistrar; older versions
        // register directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ReceiverRegistrar.registerVideoPlayReceiver(this, mediaEjectReceiver, filter);
        } else {
            registerReceiver(mediaEjectReceiver, filter);
        }
    }

    /**
     * Field initializers run at construction, so this default of true applies whenever the intent
     * does not override it.
     */
    public boolean playState = true;

    @Override
    public final void onPause() {
        // Pausing here and then checking the box keeps the icon and the check state consistent;
        // the check change also fires the listener's pause branch.
        if (videoView.isPlaying()) {
            pausePlayback();
            playCheckBox.setChecked(true);
        }
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mediaEjectReceiver);
        // Only the progress loop is cancelled; a pending hide message may still run.
        progressHandler.removeMessages(2);
        videoView.stopPlayback();
    }

    @Override
    public final void onBackPressed() {
        // The result is set before finishing so the caller receives the current index, state and
        // position.
        finishWithResult();
        finish();
        super.onBackPressed();
    }

    // handler to update the play progress
    public final Handler progressHandler = new Handler() {
        public void handleMessage(Message msg) {
            int play = msg.what;
            switch (play) {
                case 2:
                    long currentPosition = videoView.getCurrentPosition();
                    if (videoView.isPlaying()) {
                        if (duration > 0) {
                            progressText.setText(formatTime((int) currentPosition));
                            // Example: 30000 ms into a 120000 ms video gives 1000 * 30000 / 120000
                            // = 250.
                            long pos = 1000L * currentPosition / duration;
                            seekBar.setProgress((int) pos);
                            progressHandler
                                    .sendMessageDelayed(
                                            progressHandler.obtainMessage(2), 500L);
                        }
                    }
                    break;
                case 3:
                    progressPanel.setVisibility(View.INVISIBLE);
                    topPanel.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Stores the real duration, shows it as elapsed-time text in seconds, and starts the progress
     * loop.
     */
    public final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mediaPlayer) {
            duration = mediaPlayer.getDuration();
            durationText.setText(DateUtils.formatElapsedTime(new StringBuilder(), duration / 1000L));
            progressHandler.sendEmptyMessage(2);
        }
    };

    public final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        // Set only during a touch drag, so the programmatic setProgress calls from the handler and
        // onCreate do not seek the video.
        private Boolean tracking = false;

        public void onStartTrackingTouch(SeekBar seekBar) {
            this.tracking = true;
            // Cancels the auto-hide so the panels stay visible while dragging.
            progressHandler.removeMessages(3);
        }

        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (this.tracking) {
                // Inverse of the progress scale: progress 500 of a 90000 ms video seeks to 45000
                // ms.
                long currentPosition = duration * progress / 1000L;
                videoView.seekTo((int) currentPosition);
                if (progressText != null) {
                    progressText.setText(formatTime((int) currentPosition));
                }
            }
        }

        // Re-reads the real position after the drag, since seeking may land away from the dragged
        // point, and snaps the bar to it.
        public void onStopTrackingTouch(SeekBar bar) {
            long currentPosition = videoView.getCurrentPosition();
            if (seekBar != null) {
                if (duration > 0) {
                    // using the long type for calculation
                    long pos = 1000L * currentPosition / duration;
                    seekBar.setProgress((int) pos);
                }
                int percent = videoView.getBufferPercentage();
                // Buffer percent is multiplied by 10 to fit the 0–1000 scale, so 40 percent
                // becomes 400.
                seekBar.setSecondaryProgress(percent * 10);
            }
            if (progressText != null) {
                progressText.setText(formatTime((int) currentPosition));
            }
            tracking = false;
            progressHandler.sendEmptyMessageDelayed(3, 3000L);
        }
    };

    public final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finishWithResult();
            finish();
        }
    };

    /**
     * Formats milliseconds as m:ss or h:mm:ss; e.g. 3725000 gives 3725 seconds, so hours 1,
     * minutes 2, seconds 5 and "1:02:05".
     */
    public final String formatTime(int mesc) {
        int totalSeconds = mesc / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // The formatter appends to this shared builder, so it must be cleared or each result would
        // carry the previous ones.
        formatBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Only the media play/pause key is handled here; every other key goes to the superclass.
     */
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            Log.e("VideoPlay", "onKeyDown");
            // Changing the check state afterwards also fires the check box listener, which runs
            // its own play or pause branch.
            if (playCheckBox.isChecked()) {
                pausePlayback();
                playCheckBox.setChecked(false);
            } else {
                playCheckBox.setBackgroundResource(R.drawable.btn_video_pause);
                videoView.start();
                progressHandler.sendEmptyMessage(2);
                progressHandler.removeMessages(3);
                progressHandler.sendEmptyMessageDelayed(3, 3000);
                playCheckBox.setChecked(true);
            }

            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    /**
     * Pausing stops the progress loop and restarts the three-second auto-hide.
     */
    public final void pausePlayback() {
        playCheckBox.setBackgroundResource(R.drawable.btn_video_play);
        videoView.pause();
        progressHandler.removeMessages(2);
        progressHandler.removeMessages(3);
        progressHandler.sendEmptyMessageDelayed(3, 3000);
    }

    public final void finishWithResult() {
        // Only the list caller expects a result; in the other mode nothing is returned and
        // playback is stopped by onDestroy.
        if (whoCall != null && whoCall.equals("video_player")) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("play_item", playIndex);
            // State and position are read before stopPlayback below, which would reset them.
            resultIntent.putExtra("play_state", videoView.isPlaying());
            resultIntent.putExtra("play_position", videoView.getCurrentPosition());
            resultIntent.putExtra("is_error", isError);
            setResult(RESULT_OK, resultIntent);
            videoView.stopPlayback();
        }
    }
}
