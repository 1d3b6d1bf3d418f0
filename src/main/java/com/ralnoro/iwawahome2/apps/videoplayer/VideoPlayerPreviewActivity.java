/*
 * Plays the videos of one media bucket in an inline VideoView beside a scrollable list of those
 * videos. onCreate wires the views and listeners, registers a storage broadcast receiver and
 * starts LoadVideosTask, which queries the videos off the main thread. When the query finishes, it
 * resumes from the index saved for this kid and bucket in SharedPreferences. playVideo is the
 * single entry for switching clips; it updates playState, currentIndex, the seek bar and the list
 * highlight. A Handler loop driven by updateProgress keeps the seek bar in step while playing. The
 * fullscreen button hands the current state to VideoPlayActivity, and onActivityResult takes it
 * back.
 */
package com.ralnoro.iwawahome2.apps.videoplayer;

import app.video.listener.PreviewCompletionListener;
import app.video.listener.PreviewErrorListener;
import app.video.listener.PreviewTouchListener;

import app.config.xml.StorageVolumes;
import app.config.xml.KidSettings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.apps.gallery.VideoPlayActivity;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.beans.MediaObject;
import com.ralnoro.iwawahome2.enums.MediaPathType;
import com.ralnoro.iwawahome2.media.Video;
import com.ralnoro.iwawahome2.ui.ApplicationImpl;
import com.ralnoro.iwawahome2.ui.HomeBaseActivity2;
import com.ralnoro.iwawahome2.ui.TitleBar;

import app.callbacks.ReceiverRegistrar;

import executors.AppExecutors;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayerPreviewActivity extends HomeBaseActivity2 implements
		View.OnClickListener, TitleBar.OnBackClickListener, SeekBar.OnSeekBarChangeListener, Handler.Callback {
	/**
	 * Start position (ms) and fallback list index used when no saved index exists.
	 */
	public static final int DEFAULT_INDEX = 0;
	public ListView videoListView;
	public ImageView playPauseButton;
	public ImageView finishActionButton;
	public VideoView videoView;
	public ProgressBar progressBar;

	/**
	 * Reads videos on each call, so notifyDataSetChanged after replacing videos is enough to
	 * refresh the list.
	 */
	public VideoAdapter videoAdapter;
	/**
	 * Null while LoadVideosTask is running or after it was cancelled; most methods return early on
	 * null or empty.
	 */
	public List<Video> videos;
	public SeekBar seekBar;

	// 1: stop 0:play
	public int playState;
	/**
	 * Cleared by every playVideo call; while true, togglePlayPause restarts the current clip from
	 * 0 and seek bar drags are ignored.
	 */
	public boolean completed;

	private static final int MESSAGE_PROGRESS = 1;
	/**
	 * Either 0 or 1: onClick cycles it through those two values, and it indexes finishActionIcons;
	 * it is also sent to the fullscreen player.
	 */
	public int finishAction = 0;
	public final int[] finishActionIcons = {
			R.drawable.ic_xunhuanbofang_disabled,
			R.drawable.ic_xunhuanbofang, };
	/**
	 * Only written from the fullscreen player's result in onActivityResult.
	 */
	public boolean hasError = false;
	/**
	 * Stays -1 until the first successful playVideo, and onPause saves an index only once it is 0
	 * or more.
	 */
	public int currentIndex = -1;
	// point to current Kid object
	public Kid currentKid;
	// point to incoming MediaBucket object
	public MediaObject mediaObject;

	/**
	 * Uses this activity as its callback, so delayed MESSAGE_PROGRESS messages land in
	 * handleMessage on the main thread.
	 */
	public final Handler progressHandler = new Handler(this);
	public TitleBar titleBar;

	/**
	 * Set between onStartTrackingTouch and onStopTrackingTouch so updateProgress does not move the
	 * thumb under the user's finger.
	 */
	public boolean seekBarTouching;
	public FrameLayout videoSongLayout;
	public FrameLayout previewLayout;
	/**
	 * Kept so onDestroy can cancel an unfinished query.
	 */
	private LoadVideosTask loadVideosTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Routes the hardware volume keys to the media stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.activity_video_player_preview);

		// get current Kid
		currentKid = getDataManager().getActiveKid();

		ContentResolver cr = getContentResolver();

		// get incoming MediaBucket object
		mediaObject = getIntent().getParcelableExtra(
				"video_bucket");

		// get incoming FOLDERNAME extra
		getIntent().getStringExtra(MediaPathType.FOLDERNAME.toString());
		titleBar = findViewById(R.id.title_bar);
		titleBar.setOnBackClickListener(this);
		String FolderName = getIntent().getStringExtra(
				MediaPathType.FOLDERNAME.toString());
		titleBar.setTitleText(FolderName);

		videoListView = findViewById(R.id.lst_videos);
		videoListView.setItemsCanFocus(true);
		videoAdapter = new VideoAdapter();
		videoListView.setAdapter(videoAdapter);
		videoListView.setOnItemClickListener(new PreviewItemClickListener(this));

		videoView = findViewById(R.id.video_player);
		videoView.setOnCompletionListener(new PreviewCompletionListener(this));
		videoView.setOnErrorListener(new PreviewErrorListener(this));
		videoView.setOnTouchListener(new PreviewTouchListener(this));

		progressBar = findViewById(R.id.progress_bar);
		seekBar = findViewById(R.id.seek_progress);
		// Progress is kept in thousandths of the clip, so 250 means a quarter of the way in;
		// playVideo, updateProgress and onProgressChanged all scale by 1000.
		seekBar.setMax(1000);
		seekBar.setOnSeekBarChangeListener(this);

		ImageView previousButton = findViewById(R.id.iv_previous);
		previousButton.setOnClickListener(this);

		ImageView nextButton = findViewById(R.id.iv_next);
		nextButton.setOnClickListener(this);

		playPauseButton = findViewById(R.id.iv_play_pause);
		playPauseButton.setOnClickListener(this);

		finishActionButton = findViewById(R.id.iv_finish_action);
		// finishAction starts at 0, so the first icon shown is finishActionIcons[0].
		finishActionButton.setImageResource(finishActionIcons[finishAction]);
		finishActionButton.setOnClickListener(this);

		View fullscreenButton = findViewById(R.id.iv_fullscreen);
		fullscreenButton.setOnClickListener(this);

		videoSongLayout = findViewById(R.id.fl_video_song);
		previewLayout = findViewById(R.id.flyt_preview);
		// Only the portrait arrangement is applied at creation; the landscape arrangement is
		// applied only in onConfigurationChanged.
		if (this.isPortrait()) {
			int bottomMargin = getResources().getDimensionPixelSize(
					R.dimen.music_song_list_bottom_margin);
			int leftMargin = getResources().getDimensionPixelSize(
					R.dimen.music_song_list_left_margin);
			int rightMargin = getResources().getDimensionPixelSize(
					R.dimen.music_song_list_right_margin);
			int topMargin = getResources().getDimensionPixelSize(
					R.dimen.music_song_list_top_margin);
			LayoutParams layoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.BELOW, R.id.flyt_preview);
			layoutParams.setMargins(leftMargin, 0, rightMargin, bottomMargin);
			videoSongLayout.setLayoutParams(layoutParams);

			RelativeLayout.LayoutParams preLayoutParams = (RelativeLayout.LayoutParams) previewLayout
					.getLayoutParams();
			preLayoutParams.width = LayoutParams.MATCH_PARENT;
			preLayoutParams.height = LayoutParams.WRAP_CONTENT;
			preLayoutParams.topMargin = getResources().getDimensionPixelSize(
					R.dimen.music_song_list_top_margin);
			preLayoutParams.leftMargin = 0;
		}

		// add MEDIA_EJECT listener
		final IntentFilter mediaFilter = new IntentFilter();
		mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		mediaFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		mediaFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		mediaFilter.addDataScheme("file");
		mediaFilter.setPriority(999);
		// From API 34 onward, registration is handed to ReceiverRegistrar; older versions register
		// directly.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			ReceiverRegistrar.registerVideoPlayerPreviewReceiver(this, this.mediaReceiver, mediaFilter);
		}else {
			this.registerReceiver(this.mediaReceiver, mediaFilter);
		}

		// get videos for the current MediaBucket
		loadVideosTask = new LoadVideosTask();
		// Runs on the shared app executor rather than AsyncTask's default serial queue.
		loadVideosTask.executeOnExecutor(AppExecutors.getInstance().executor);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// cancel(false) does not interrupt the thread; doInBackground stops at its next
		// isCancelled check, and onPostExecute is then not called.
		if (loadVideosTask != null) {
			loadVideosTask.cancel(false);
		}

		// remove MEDIA_EJECT listener
		this.unregisterReceiver(this.mediaReceiver);

		// release video view
		videoView.stopPlayback();
	}

	@Override
	public void onPause() {
		// Pausing through togglePlayPause also clears keep-screen-on, stops the progress messages
		// and updates the button icon.
		if (videoView.isPlaying()) {
			togglePlayPause();
		}

		if (currentIndex >= 0) {
			// persist current index of this video bucket
			SharedPreferences.Editor prefs = this.getSharedPreferences(
					KidSettings.toFileName(currentKid.getName()),
					MODE_MULTI_PROCESS).edit();
			// Saved in the kid-named preferences file under the bucket id;
			// LoadVideosTask.onPostExecute reads the same key to resume.
			prefs.putInt(mediaObject.getBucketId(), currentIndex).apply();
		}

		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		int bottomMargin = getResources().getDimensionPixelSize(
				R.dimen.music_song_list_bottom_margin);
		int leftMargin = getResources().getDimensionPixelSize(
				R.dimen.music_song_list_left_margin);
		int rightMargin = getResources().getDimensionPixelSize(
				R.dimen.music_song_list_right_margin);
		int topMargin = getResources().getDimensionPixelSize(
				R.dimen.music_song_list_top_margin);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// Landscape places the list to the right of a fixed-width preview; portrait, below, stacks
		// it under a full-width preview.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.flyt_preview);
			layoutParams.setMargins(leftMargin, topMargin, rightMargin,
					bottomMargin);
			videoSongLayout.setLayoutParams(layoutParams);

			RelativeLayout.LayoutParams preLayoutParams = (RelativeLayout.LayoutParams) previewLayout
					.getLayoutParams();
			preLayoutParams.width = getResources().getDimensionPixelSize(
					R.dimen.video_player_preview_window_width);
			preLayoutParams.height = LayoutParams.MATCH_PARENT;
			preLayoutParams.leftMargin = getResources().getDimensionPixelSize(
					R.dimen.music_song_list_right_margin);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Same layout as the portrait branch in onCreate.
			layoutParams.addRule(RelativeLayout.BELOW, R.id.flyt_preview);
			layoutParams.setMargins(leftMargin, 0, rightMargin, bottomMargin);
			videoSongLayout.setLayoutParams(layoutParams);

			RelativeLayout.LayoutParams preLayoutParams = (RelativeLayout.LayoutParams) previewLayout
					.getLayoutParams();
			preLayoutParams.width = LayoutParams.MATCH_PARENT;
			preLayoutParams.height = LayoutParams.WRAP_CONTENT;
			preLayoutParams.topMargin = getResources().getDimensionPixelSize(
					R.dimen.music_song_list_top_margin);
			preLayoutParams.leftMargin = 0;
		}
	}

	public final class ViewHolder {
		public TextView nameView;
		public ImageView thumbnail;
	}

	public final class VideoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reports zero rows while videos is null, so the list shows empty during loading.
			return videos == null ? 0 : videos.size();
		}

		@Override
		public Object getItem(int index) {
			return null;
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup viewGroup) {
			ViewHolder holder;
			// Inflates and builds a holder only for new rows; recycled rows reuse the holder
			// stored in their tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.listview_video_item, viewGroup, false);
				holder = new ViewHolder();
				holder.thumbnail = (ImageView) (convertView
						.findViewById(R.id.iv_thumbnail));
				holder.nameView = (TextView) convertView
						.findViewById(R.id.txt_video_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Recycled views keep their old background, so it is set on every call: highlighted
			// for the playing row, cleared otherwise.
			if (index == currentIndex) {
				convertView.setBackgroundResource(R.drawable.ic_xuanze);
			} else {
				convertView.setBackgroundResource(0);
				// Restores END ellipsis on non-current rows, undoing the MARQUEE that
				// PreviewItemClickListener sets on a tapped row.
				holder.nameView.setEllipsize(TextUtils.TruncateAt.END);
			}
			Video video = videos.get(index);
			System.out.println("111video.getUri()-------:"+video.getUri());
			// Glide shows the default video icon until the thumbnail from the video URI is ready.
			Glide.with(
					ApplicationImpl.instance)
					.load(video.getUri())
					.placeholder(R.drawable.ic_file_video_default)
					.into(holder.thumbnail);
			holder.nameView.setText(video.name);
			return convertView;
		}
	}

	@Override
	public void onBackPressed() {
		launchPageAndFinish("video_player_folder_select");
	}

	@Override
	public boolean onBackClick() {
		onBackPressed();
		return false;
	}

	public final class LoadVideosTask extends AsyncTask<Void, Void, List<Video>> {

		@Override
		public void onPreExecute() {
			// Clears the list and shows the spinner before the background query starts.
			videos = null;
			videoAdapter.notifyDataSetChanged();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public List<Video> doInBackground(Void... params) {
			// When bit 8 of the media type is set, the bucket is looked up on every mounted
			// volume; otherwise only its own path is queried once.
			List<Video> _videos = new ArrayList<Video>();
			// storage buckets are looked up on every mounted volume
			int pathCount = (mediaObject.getMediaType()
					& 8) != 0 ? StorageVolumes.volumePaths
					.size() : 1;
			// Finds which volume root the bucket path starts with and keeps the rest of the path.
			// For example, a path A/Movies with roots [A, B] gives prefix /Movies. Only the first
			// pathCount roots are checked.
			String prefixPath = null;
			for (int i = 0; i < pathCount; i++) {
				if (mediaObject.getPath().startsWith(StorageVolumes.volumePaths.get(i))) {
					prefixPath = mediaObject.getPath().substring(
							StorageVolumes.volumePaths.get(i).length());
					break;
				}
			}
			// For the multi-volume case, each root is joined to the prefix, so the example queries
			// A/Movies and then B/Movies, and the rows from all volumes are appended in root
			// order.
			for (int i = 0; i < pathCount; i++) {
				// Checked once per volume and again per row so a cancel from onDestroy stops the
				// loop promptly; returning null is discarded because onPostExecute is skipped for
				// cancelled tasks.
				if (isCancelled()) {
					return null;
				}
				String dataPath;
				dataPath = pathCount == 1 ? mediaObject.getPath() :
					(StorageVolumes.volumePaths.get(i) + prefixPath);
				if (dataPath == null)
					continue;
				Cursor cursor = queryVideoCursor(dataPath, mediaObject.getPathType());
				System.out.println("cursor-------------------:"+cursor);
				System.out.println("cursor.getCount()-------------------:"+cursor.getCount());
				// An empty cursor skips the do/while, which would otherwise read from an invalid
				// row; the cursor is closed on both paths.
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						if (isCancelled()) {
							// Closed here too, because this early return bypasses the close below
							// the loop.
							cursor.close();
							return null;
						}
						Video video = new Video(4);
						video.readFromCursor(cursor);
						_videos.add(video);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
			return _videos;
		}

		@Override
		public void onPostExecute(List<Video> result) {
			progressBar.setVisibility(View.GONE);
			// The list is an ArrayList built in doInBackground, which openFullscreen relies on
			// when it casts videos.
			videos = result;
			videoAdapter.notifyDataSetChanged();

			// An empty result returns to the folder-select page instead of showing an empty
			// player.
			if (videos != null && videos.size() > 0) {
				// try to resume playing from SharedPreferences
				SharedPreferences pref = getSharedPreferences(
						KidSettings.toFileName(currentKid.getName()),
						Context.MODE_MULTI_PROCESS);
				int index = pref.getInt(mediaObject.getBucketId(),
						DEFAULT_INDEX);
				// A saved index can be past the end if the folder shrank since it was stored; for
				// example, 7 with five videos falls back to 0.
				if (index >= videos.size())
					index = 0;

				// start playing from remembered position
				playVideo(index, 0, true);
			} else {
				// nothing to play
				// go back to incoming fragment
				launchPageAndFinish("video_player_folder_select");
			}
		}
	}

	/**
	 * Plays the video at index from seek milliseconds. With playing false, the clip is still
	 * started and then paused 500 ms later. A null or empty list, or an index outside 0 to size
	 * minus 1, returns before anything changes.
	 */
	public void playVideo(int index, int seek, boolean playing) {
		if (videos == null || videos.size() == 0)
			return;
		if (index < 0 || index >= videos.size())
			return;

		if (playing)
			playState = 0;
		else
			playState = 1;

		completed = false;
		try {
			// A failure to set the URI is only printed; the seek and start below still run.
			videoView.setVideoURI(videos.get(index).getUri());
		} catch (Exception e) {
			System.out.println("e:" + e);
		}
		videoView.seekTo(seek);
		videoView.start();

		// While playing, the first progress tick is scheduled one second out; updateProgress then
		// reschedules itself.
		if (playState == 0) {
			videoView.setKeepScreenOn(true);
			playPauseButton.setImageResource(R.drawable.btn_music_pause);
			// send progress update message
			progressHandler.sendEmptyMessageDelayed(MESSAGE_PROGRESS, 1000);
		} else {
			// Stopping the progress messages here keeps an old loop from moving the seek bar of a
			// paused clip.
			videoView.postDelayed(new PausePlaybackRunnable(this), 500);
			videoView.setKeepScreenOn(false);
			playPauseButton.setImageResource(R.drawable.btn_music_play);
			// remove progress update message
			progressHandler.removeMessages(MESSAGE_PROGRESS);
		}

		// set SEEKBAR's progress
		long duration = videos.get(index).duration;
		// Multiplying as long avoids int overflow. For example, seek 30000 in a 120000 ms clip
		// gives 30000 × 1000 / 120000 = 250. A zero duration shows 0.
		seekBar.setProgress(duration == 0 ? 0 : (int) (seek * 1000L / duration));

		// set currently playing video
		currentIndex = index;
		// Redraws rows so the highlight moves to the new currentIndex.
		videoAdapter.notifyDataSetChanged();

		// Scrolls only when the playing row is outside the visible range, so a visible row does
		// not make the list jump.
		int firstVisiblePosition = videoListView.getFirstVisiblePosition();
		int lastVisiblePosition = videoListView.getLastVisiblePosition();

		if (currentIndex < firstVisiblePosition
				|| currentIndex > lastVisiblePosition) {
			videoListView.setSelection(currentIndex);
		}
	}

	public void updateProgress() {
		// Ending the message loop here stops updates once the list is cleared.
		if (videos == null || videos.size() == 0) {
			progressHandler.removeMessages(MESSAGE_PROGRESS);
			return;
		}

		// update progress
		long position = videoView.getCurrentPosition();
		// A duration of 0 is replaced by 1 to keep the division defined.
		if (!seekBarTouching) {
			// set SEEKBAR's progress
			long duration = videos.get(currentIndex).duration;
			if (duration == 0)
				duration = 1;

			// For example, position 2350 in a 10000 ms clip gives 235.
			seekBar.setProgress(duration == 0 ? 0
					: (int) (position * 1000 / duration));
		}

		// The next tick is timed to land just after the next whole second. Position 2350 gives
		// 1000 − 350 + 50 = 700 ms, firing near 3050. Any queued tick is removed first so only one
		// loop runs.
		if (videoView.isPlaying()) {
			// send next progress update message
			long delay = 1000 - position % 1000 + 50;

			progressHandler.removeMessages(MESSAGE_PROGRESS);
			progressHandler.sendEmptyMessageDelayed(MESSAGE_PROGRESS, delay);
		}
	}

	public void togglePlayPause() {
		if (videos == null || videos.size() == 0) {
			return;
		}

		// After completion, play/pause restarts the current clip from the start rather than
		// resuming.
		if (completed) {
			playVideo(currentIndex, 0, true);
		} else {
			completed = false;
			// playState 0 means playing and 1 means paused, so this branch pauses and the other
			// resumes.
			if (playState == 0) {
				// pause play
				videoView.pause();
				videoView.setKeepScreenOn(false);
				playState = 1;

				progressHandler.removeMessages(MESSAGE_PROGRESS);

				playPauseButton.setImageResource(R.drawable.btn_music_play);
			} else {
				// resume play
				videoView.start();
				videoView.setKeepScreenOn(true);
				// Resuming restarts the progress loop, because updateProgress schedules its next
				// tick while the view is playing.
				updateProgress();

				playState = 0;

				playPauseButton.setImageResource(R.drawable.btn_music_pause);
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// user moved the PROGRESS thumb to another position
		if (fromUser && !completed) {
			// Only user drags seek; programmatic setProgress calls from playVideo and
			// updateProgress pass fromUser false and are ignored.
			int duration = videoView.getDuration();
			// Casting to long before multiplying avoids overflow on long clips. For example,
			// duration 200000 and progress 250 give 50000 ms.
			int seek = (int) ((long) duration * progress / 1000);

			videoView.seekTo(seek);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		this.seekBarTouching = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		this.seekBarTouching = false;

		// After completion, the thumb snaps back to 0 when released.
		if (completed) {
			this.seekBar.setProgress(0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
			togglePlayPause();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
			if (videos != null && videos.size() > 0) {
				// Adding size before subtracting keeps the result non-negative. With five videos,
				// index 0 wraps to 4, and the unset index −1 gives 3.
				int index = (videos.size() + currentIndex - 1) % videos.size();

				playVideo(index, 0, true);
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
			if (videos != null && videos.size() > 0) {
				// Wraps from the last video to the first; with no video played yet (−1), it starts
				// at 0.
				int index = (currentIndex + 1) % videos.size();

				playVideo(index, 0, true);
			}
			return true;
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case MESSAGE_PROGRESS:
				updateProgress();
				return true;
			default:
				return false;
		}
	}

	@Override
	public void onClick(View v) {
		// Returns before handling the click when isNotRapidClick reports false.
		if (!isNotRapidClick()) return;
		final int id = v.getId();

		if (id == R.id.iv_previous) {
			if (videos != null && videos.size() > 0) {
				// Same wrap-around as the media-previous key in onKeyDown.
				int index = (videos.size() + currentIndex - 1) % videos.size();

				playVideo(index, 0, true);
			}
		} else if (id == R.id.iv_next) {
			if (videos != null && videos.size() > 0) {
				int index = (currentIndex + 1) % videos.size();

				playVideo(index, 0, true);
			}
		} else if (id == R.id.iv_play_pause) {
			togglePlayPause();
		} else if (id == R.id.iv_finish_action) {
			// Cycles 0 → 1 → 0, keeping the value a valid index into finishActionIcons.
			finishAction++;
			if (finishAction > 1)
				finishAction = 0;
			finishActionButton.setImageResource(finishActionIcons[finishAction]);
		} else if (id == R.id.iv_fullscreen) {
			openFullscreen();
		}
	}

	/**
	 * Registered in onCreate for mount, eject and scan-finished broadcasts with the file scheme,
	 * and unregistered in onDestroy; only eject is acted on.
	 */
	public final BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
				// Leaves when the bucket spans all volumes (bit 8) or its path lies under the
				// ejected volume's path; ejecting an unrelated volume keeps playing.
				if((mediaObject.getMediaType() & 8) != 0
						|| mediaObject.getPath().startsWith(intent.getData().getPath())){
					videoView.stopPlayback();
					launchPageAndFinish("video_player_folder_select");
				}
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the one openFullscreen uses, so this restores the item, play state and
		// position the fullscreen player returns.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			int index = data.getIntExtra("play_item", 0);
			boolean playing = data.getBooleanExtra(
					"play_state", false);
			int position = data.getIntExtra(
					"play_position", 0);
			hasError = data.getBooleanExtra("is_error",
					false);

			playVideo(index, position, playing);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void openFullscreen() {
		if (videos == null || videos.size() <= 0) {
			return;
		}

		// Hands over the bucket, the full list and the current item, play state, position and
		// finish action so the fullscreen player continues where the preview was.
		Intent intent = new Intent(this, VideoPlayActivity.class);
		intent.putExtra("video_bucket", mediaObject);
		// The cast holds because LoadVideosTask produces an ArrayList.
		intent.putParcelableArrayListExtra("video_list",
				(ArrayList<? extends Parcelable>) videos);
		intent.putExtra("play_item", currentIndex);
		intent.putExtra("play_state",
				videoView.isPlaying());
		intent.putExtra("play_position",
				videoView.getCurrentPosition());
		intent.putExtra("finish_action", finishAction);
		intent.putExtra("who_call",
				"video_player");

		// Playback stops here after the position has been read into the intent, so the fullscreen
		// player takes over from that point.
		videoView.stopPlayback();
		startActivityForResult(intent, 1);
	}

}
