package shared.home.core.task;

import android.content.Context;
import android.media.AudioManager;

import com.ralnoro.iwawahome2.services.AppFilterService;

/**
 * Keeps the music volume inside the range the parent set: key_lock_volume_min and
 * key_lock_volume_max are percentages of the stream maximum, 0 and 100 when unset. AppFilterService
 * runs it on its executor at start and on each volume change.
 */
public final class VolumeCheckTask implements Runnable {
    public final AppFilterService service;

    public VolumeCheckTask(AppFilterService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // A value that is not a number skips the check.
        try {
            String minText = service.settings.getSetting("key_lock_volume_min");
            String maxText = service.settings.getSetting("key_lock_volume_max");
            int min = minText == null ? 0 : Integer.parseInt(minText);
            int max = maxText == null ? 100 : Integer.parseInt(maxText);
            if (service.audioManager == null) {
                service.audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
            }
            AudioManager audio = service.audioManager;
            int maxVol = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int currentVol = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
            int volMax = (maxVol * max) / 100;
            int volMin = (maxVol * min) / 100;
            if (currentVol > volMax) {
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, volMax, AudioManager.FLAG_SHOW_UI);
            } else if (currentVol < volMin) {
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, volMin, AudioManager.FLAG_SHOW_UI);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
