/*
 * Plays short sound effects from a SoundPool and background music from a MediaPlayer, both built
 * from raw resource ids. Callers construct it, call prepare to load the sounds and create the
 * player, then use playSound and playNextTrack. release frees both and clears the loaded flags, so
 * prepare can run again. Music advances through callbacks: playNextTrack prepares asynchronously,
 * onPrepared starts playback, and onCompletion picks the next track. An error drops the player and
 * leaves music unloaded until prepare is called again.
 */
package app.config.xml;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;
import android.util.SparseIntArray;

import java.util.Random;

/**
 * Sound effect and background music player.
 */
public final class SoundEffectPlayer  implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    public SoundPool soundPool;
    /**
     * Maps each resource id to the sample id that SoundPool.load returned for it, so playSound can
     * look up a sample by resource id.
     */
    public SparseIntArray soundIds;
    public MediaPlayer musicPlayer;
    public boolean soundEnabled;
    public final int[] soundResIds;
    public boolean musicEnabled;
    public int[] musicResIds;
    public final Random random;
    /**
     * Index into musicResIds of the track chosen last. It is -1 before the first pick, so any
     * random index is accepted then.
     */
    public int currentTrack = -1;
    public boolean soundLoaded = false;
    public boolean musicLoaded = false;
    public final AudioManager audioManager;
    public final Context context;

    public SoundEffectPlayer(Context context, boolean soundEffectsEnabled, boolean musicEnabled, int[] sounds, int[] audioRes) {
        this.context = context;
        this.random = new Random();

        this.soundEnabled = soundEffectsEnabled;
        this.soundResIds = sounds;
        this.musicEnabled = musicEnabled;
        this.musicResIds = audioRes;

        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public final void prepare() {
        if (!this.soundLoaded) {
            // An empty or missing resource array turns the feature off for good, because the flag
            // stays false and later calls do nothing.
            if (!this.soundEnabled || this.soundResIds == null || this.soundResIds.length <= 0) {
                this.soundEnabled = false;
            } else {
                // At most 10 effects play at once, on the music stream; the last argument is the
                // source quality.
                this.soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
                this.soundIds = new SparseIntArray();
                for (int index = 0; index < this.soundResIds.length; index++) {
                    this.soundIds.put(soundResIds[index], this.soundPool.load(this.context, soundResIds[index], 1));
                }
                this.soundLoaded = true;
            }
        }
        if (!this.musicLoaded) {
            if (!this.musicEnabled || this.musicResIds == null || this.musicResIds.length <= 0) {
                this.musicEnabled = false;
                return;
            }
            this.musicPlayer = new MediaPlayer();
            this.musicPlayer.setOnPreparedListener(this);
            this.musicPlayer.setOnCompletionListener(this);
            this.musicPlayer.setOnErrorListener(this);
            this.musicLoaded = true;
        }
    }

    public final void pauseMusic() {
        if (this.musicEnabled && this.musicLoaded && this.musicPlayer != null && this.musicPlayer.isPlaying()) {
            this.musicPlayer.pause();
        }
    }

    public final void playNextTrack() {
        if (this.musicEnabled && this.musicLoaded) {
            int length = this.musicResIds.length;
            // With one track, index 0 is replayed and loops. With more, the index is redrawn until
            // it differs from the current one: with 3 tracks and current index 1, a draw of 1 is
            // retried until 0 or 2 comes up.
            if (length < 2) {
                this.currentTrack = 0;
            } else {
                int nextInt;
                do {
                    nextInt = this.random.nextInt(length);
                } while (nextInt == this.currentTrack);
                this.currentTrack = nextInt;
            }
            try {
                this.musicPlayer.reset();
                this.musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                AssetFileDescriptor openRawResourceFd = this.context.getResources().openRawResourceFd(this.musicResIds[this.currentTrack]);
                try {
                    this.musicPlayer.setDataSource(openRawResourceFd.getFileDescriptor(), openRawResourceFd.getStartOffset(), openRawResourceFd.getDeclaredLength());
                } finally {
                    // The descriptor is closed right after setDataSource, even when that call
                    // throws.
                    openRawResourceFd.close();
                }
                if (length < 2) {
                    this.musicPlayer.setLooping(true);
                } else {
                    this.musicPlayer.setLooping(false);
                }
                // Playback does not begin here; onPrepared starts it once preparation finishes.
                this.musicPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void playSound(int resId) {
        if (this.soundEnabled && this.soundLoaded) {
            AudioManager audioManager = this.audioManager;
            // Effects follow the music stream's volume as a fraction of its maximum, so level 6 of
            // 15 plays both channels at 0.4.
            float streamVolume = ((float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) / ((float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            this.soundPool.play(this.soundIds.get(resId), streamVolume, streamVolume, 1, 0, 1.0f);
        }
    }

    public final void release() {
        if (this.soundPool != null) {
            this.soundPool.release();
            this.soundPool = null;
        }
        if (this.soundIds != null) {
            this.soundIds.clear();
            this.soundIds = null;
        }
        this.soundLoaded = false;
        if (this.musicPlayer != null) {
            this.musicPlayer.reset();
            this.musicPlayer.release();
            this.musicPlayer = null;
        }
        this.musicLoaded = false;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        playNextTrack();
    }

    @Override
    public final boolean onError(MediaPlayer player, int what, int extra) {
        Log.e("H", "play background music error, force to stop.");
        if (this.musicPlayer != null) {
            this.musicPlayer.reset();
            this.musicPlayer.release();
            this.musicPlayer = null;
        }
        this.musicLoaded = false;
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public final void onPrepared(MediaPlayer player) {
        // Playback starts only while musicEnabled is still true and the player is not already
        // playing.
        if (!this.musicEnabled) {
            return;
        }
        if (this.musicPlayer != null && !this.musicPlayer.isPlaying()) {
            this.musicPlayer.start();
        }
    }
}
