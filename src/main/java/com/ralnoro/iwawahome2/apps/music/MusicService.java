package com.ralnoro.iwawahome2.apps.music;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import com.ralnoro.iwawahome2.beans.MediaObject;

import java.util.ArrayList;

/**
 * The kid's music playback, kept in a service so that it goes on outside the music screens.
 * It plays the songs of currentBucket in order and takes the media-key actions that
 * MediaButtonReceiver sends (toggle, play, pause, skip, rewind). MusicPlayerActivity hands it a
 * folder: music_bucket, its song paths (songs) and the song to start (song_index).
 */
public class MusicService extends Service implements MediaPlayer.OnCompletionListener {

    public static final String ACTION_TOGGLE_PLAYBACK = "com.ralnoro.zalvovex.iwawahome.musicplayer.action.TOGGLE_PLAYBACK";
    public static final String ACTION_PLAY = "com.ralnoro.zalvovex.iwawahome.musicplayer.action.PLAY";
    public static final String ACTION_PAUSE = "com.ralnoro.zalvovex.iwawahome.musicplayer.action.PAUSE";
    public static final String ACTION_SKIP = "com.ralnoro.zalvovex.iwawahome.musicplayer.action.SKIP";
    public static final String ACTION_REWIND = "com.ralnoro.zalvovex.iwawahome.musicplayer.action.REWIND";

    /** The running service, or null. */
    public static MusicService instance;

    /** Held while the song list or the player changes; readers wait on it. */
    public final Object lock = new Object();
    /** The folder whose songs are playing. */
    public MediaObject currentBucket;
    /** Paths of the folder's songs, in play order. */
    public final ArrayList<String> songs = new ArrayList<String>();
    public int songIndex = 0;
    public MediaPlayer player;

    public static boolean isRunning() {
        return instance != null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        synchronized (lock) {
            if (intent != null && intent.hasExtra("songs")) {
                releasePlayer();
                currentBucket = intent.getParcelableExtra("music_bucket");
                songs.clear();
                songs.addAll(intent.getStringArrayListExtra("songs"));
                songIndex = intent.getIntExtra("song_index", 0);
            }
            if (ACTION_TOGGLE_PLAYBACK.equals(action)) {
                if (player != null && player.isPlaying()) {
                    player.pause();
                } else {
                    resume();
                }
            } else if (ACTION_PLAY.equals(action)) {
                resume();
            } else if (ACTION_PAUSE.equals(action)) {
                if (player != null && player.isPlaying()) {
                    player.pause();
                }
            } else if (ACTION_SKIP.equals(action)) {
                playSong(songIndex + 1);
            } else if (ACTION_REWIND.equals(action)) {
                // Within the first 3 s the previous song starts, later the current one restarts.
                if (player != null && player.getCurrentPosition() > 3000) {
                    player.seekTo(0);
                } else {
                    playSong(songIndex - 1);
                }
            }
        }
        return START_NOT_STICKY;
    }

    public final void resume() {
        if (player != null) {
            player.start();
        } else {
            playSong(songIndex);
        }
    }

    /** Plays song index (wrapping round the list); does nothing without songs. */
    public final void playSong(int index) {
        if (songs.isEmpty()) {
            return;
        }
        songIndex = (index % songs.size() + songs.size()) % songs.size();
        releasePlayer();
        try {
            player = new MediaPlayer();
            player.setOnCompletionListener(this);
            player.setDataSource(songs.get(songIndex));
            player.prepare();
            player.start();
        } catch (Exception e) {
            Log.e("MusicService", "cannot play " + songs.get(songIndex), e);
            releasePlayer();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        synchronized (lock) {
            playSong(songIndex + 1);
        }
    }

    /** The kid left the music screens: the service ends unless music is playing. */
    public void onMusicAppExit() {
        synchronized (lock) {
            if (player == null || !player.isPlaying()) {
                stopSelf();
            }
        }
    }

    /** Stops the music and the service (the kid logs out). */
    public void stopMusic() {
        synchronized (lock) {
            releasePlayer();
            currentBucket = null;
        }
        stopSelf();
    }

    public final void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        synchronized (lock) {
            releasePlayer();
        }
        instance = null;
        super.onDestroy();
    }
}
