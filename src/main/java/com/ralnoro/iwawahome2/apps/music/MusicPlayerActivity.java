package com.ralnoro.iwawahome2.apps.music;

import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.config.xml.FileUtils;
import app.config.xml.StorageVolumes;

import com.ralnoro.iwawahome2.beans.MediaObject;
import com.ralnoro.iwawahome2.enums.MediaPathType;
import com.ralnoro.iwawahome2.media.Song;
import com.ralnoro.iwawahome2.ui.HomeBaseActivity2;
import com.ralnoro.iwawahome2.ui.TitleBar;
import com.ralnoro.zalvovex.iwawahome.R;

import java.io.File;
import java.util.ArrayList;

import executors.AppExecutors;

/**
 * Plays one music folder ("music_player", extras music_bucket and FOLDERNAME): lists the folder's
 * songs and hands them to MusicService, which plays them in order; previous, play/pause and next
 * send the service the same actions as the media keys. A folder with no songs opens "music_empty".
 */
public class MusicPlayerActivity extends HomeBaseActivity2 implements TitleBar.OnBackClickListener,
        View.OnClickListener, AdapterView.OnItemClickListener {

    public MediaObject bucket;
    public final ArrayList<Song> songs = new ArrayList<Song>();
    public ListView songList;
    public ImageView playPauseButton;
    public SongAdapter adapter;
    private SongLoadTask songLoadTask;
    /** Redraws the playing song and the play/pause icon while the screen shows. */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            showState();
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_music_player);
        bucket = getIntent().getParcelableExtra("music_bucket");
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setOnBackClickListener(this);
        titleBar.setTitleText(getIntent().getStringExtra(MediaPathType.FOLDERNAME.toString()));
        adapter = new SongAdapter();
        songList = findViewById(R.id.lst_songs);
        songList.setAdapter(adapter);
        songList.setOnItemClickListener(this);
        findViewById(R.id.iv_previous).setOnClickListener(this);
        findViewById(R.id.iv_next).setOnClickListener(this);
        playPauseButton = findViewById(R.id.iv_play_pause);
        playPauseButton.setOnClickListener(this);
        StorageVolumes.discoverVolumes(this);
        songLoadTask = new SongLoadTask();
        songLoadTask.executeOnExecutor(AppExecutors.getInstance().executor);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (songLoadTask != null) {
            songLoadTask.cancel(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.post(refresh);
    }

    @Override
    public void onPause() {
        handler.removeCallbacks(refresh);
        super.onPause();
    }

    /** The songs directly in the folder (on every volume when media type bit 8 is set). */
    public final class SongLoadTask extends AsyncTask<Void, Void, ArrayList<Song>> {
        @Override
        public ArrayList<Song> doInBackground(Void... params) {
            ArrayList<Song> result = new ArrayList<Song>();
            String vPath0 = StorageVolumes.volumePaths.get(0);
            boolean allVolumes = (bucket.getMediaType() & 8) != 0 && bucket.getPath().startsWith(vPath0);
            int count = allVolumes ? StorageVolumes.volumePaths.size() : 1;
            for (int i = 0; i < count; i++) {
                String folder = allVolumes ? StorageVolumes.volumePaths.get(i) + bucket.getPath().substring(vPath0.length()) : bucket.getPath();
                Cursor cursor = FileUtils.queryByPath(0, folder, Song.PROJECTION, "title").query(getContentResolver());
                if (cursor == null) {
                    continue;
                }
                while (cursor.moveToNext()) {
                    if (FileUtils.getParentPath(cursor.getString(1)).equalsIgnoreCase(folder)) {
                        Song song = new Song(1);
                        song.readFrom(cursor);
                        result.add(song);
                    }
                }
                cursor.close();
            }
            return result;
        }

        @Override
        public void onPostExecute(ArrayList<Song> result) {
            songs.clear();
            songs.addAll(result);
            adapter.notifyDataSetChanged();
            if (songs.isEmpty()) {
                Intent intent = app.config.xml.ActivityRouter.createIntent(MusicPlayerActivity.this, "music_empty");
                intent.putExtra(MediaPathType.FOLDERNAME.toString(), bucket.getBucketDisplayName());
                startActivity(intent);
                finish();
                return;
            }
            MusicService service = MusicService.instance;
            if (service == null || service.currentBucket == null || !bucket.getBucketId().equals(service.currentBucket.getBucketId())) {
                play(0);
            }
        }
    }

    /** Hands the folder's songs to MusicService and plays song index. */
    public final void play(int index) {
        ArrayList<String> paths = new ArrayList<String>();
        for (Song song : songs) {
            paths.add(song.path);
        }
        Intent intent = new Intent(this, MusicService.class);
        intent.setAction(MusicService.ACTION_PLAY);
        intent.putExtra("music_bucket", bucket);
        intent.putStringArrayListExtra("songs", paths);
        intent.putExtra("song_index", index);
        startService(intent);
    }

    public final void sendAction(String action) {
        startService(new Intent(this, MusicService.class).setAction(action));
    }

    /** The song the service is playing from this folder, or -1. */
    public final int playingIndex() {
        MusicService service = MusicService.instance;
        if (service == null || service.currentBucket == null || !bucket.getBucketId().equals(service.currentBucket.getBucketId())) {
            return -1;
        }
        return service.songIndex;
    }

    public final void showState() {
        MusicService service = MusicService.instance;
        boolean playing = playingIndex() >= 0 && service.player != null && service.player.isPlaying();
        playPauseButton.setImageResource(playing ? R.drawable.btn_music_pause : R.drawable.btn_music_play);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (!isNotRapidClick() || songs.isEmpty()) {
            return;
        }
        int id = v.getId();
        if (playingIndex() < 0) {
            play(0);
        } else if (id == R.id.iv_previous) {
            sendAction(MusicService.ACTION_REWIND);
        } else if (id == R.id.iv_next) {
            sendAction(MusicService.ACTION_SKIP);
        } else if (id == R.id.iv_play_pause) {
            sendAction(MusicService.ACTION_TOGGLE_PLAYBACK);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        play(position);
    }

    @Override
    public boolean onBackClick() {
        onBackPressed();
        return false;
    }

    @Override
    public void onBackPressed() {
        launchPageAndFinish("music_folder_select");
    }

    public final class SongAdapter extends ArrayAdapter<Song> {
        public SongAdapter() {
            super(MusicPlayerActivity.this, R.layout.listview_song_item, R.id.txt_song_name, songs);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            Song song = songs.get(position);
            ((TextView) view.findViewById(R.id.txt_song_name)).setText(song.title != null ? song.title : new File(song.path).getName());
            view.setBackgroundResource(position == playingIndex() ? R.drawable.ic_xuanze : 0);
            return view;
        }
    }
}
