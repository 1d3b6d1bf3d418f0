/*
 * Wraps single Android calls: registering broadcast receivers for the video, gallery and music add
 * screens and a profile update receiver, reading one notification channel, and setting a battery
 * condition on a job. Each register method passes RECEIVER_NOT_EXPORTED, so the receiver does not
 * get broadcasts that other apps send.
 */
package app.callbacks;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.ralnoro.iwawahome2.apps.gallery.GalleryAddActivity;
import com.ralnoro.iwawahome2.apps.music.MusicAddActivity;
import com.ralnoro.iwawahome2.apps.videoplayer.VideoAddActivity;

import app.sync.ProfileUpdateReceiver;

/**
 * Static-method helpers for common Android API calls.
 */
public final class ComponentHelper {

    public static void registerVideoAddReceiver(VideoAddActivity activity, BroadcastReceiver receiver, IntentFilter filter) {
        activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static NotificationChannel getOfflineNotificationChannel(NotificationManager manager) {
        // Returns null when no channel with this id has been created in the manager.
        return manager.getNotificationChannel("offline_notification_channel");
    }

    public static void setRequiresBatteryNotLow(JobInfo.Builder builder, boolean requiresBatteryNotLow) {
        // With true, the scheduler holds the job back while the device's battery is low.
        builder.setRequiresBatteryNotLow(requiresBatteryNotLow);
    }

    public static void registerContextReceiver(Context context, ProfileUpdateReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static void registerGalleryAddReceiver(GalleryAddActivity activity, BroadcastReceiver receiver, IntentFilter filter) {
        activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static void registerMusicAddReceiver(MusicAddActivity activity, BroadcastReceiver receiver, IntentFilter filter) {
        activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }
}
