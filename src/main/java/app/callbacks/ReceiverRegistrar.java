/*
 * Static one-call wrappers for newer platform APIs: reading color components, creating a
 * notification channel and a job work item, and registering broadcast receivers for several
 * activities and services. Each register method passes RECEIVER_NOT_EXPORTED, so the receiver gets
 * broadcasts from the system and this app but not from other apps.
 */
package app.callbacks;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobWorkItem;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;

import com.ralnoro.iwawahome2.apps.gallery.VideoPlayActivity;
import com.ralnoro.iwawahome2.apps.music.FolderSelectActivity;
import com.ralnoro.iwawahome2.apps.music.MusicService;
import com.ralnoro.iwawahome2.apps.videoplayer.VideoPlayerPreviewActivity;
import com.ralnoro.iwawahome2.services.TimeLimitService;

public final class ReceiverRegistrar {

    public static float getAlpha(Color color) {
        // Component order follows the color's color space. For RGB spaces such as sRGB, index 3 is
        // alpha and index 0 is red.
        return color.getComponent(3);
    }

    public static float getRed(Color color) {
        return color.getComponent(0);
    }

    /** Creates a NotificationChannel. */
    public static NotificationChannel createNotificationChannel(String channelId, String channelName) {
        // The channel gets default importance and takes effect only once it is passed to
        // NotificationManager.createNotificationChannel.
        return new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
    }

    /** Creates a JobWorkItem. */
    public static JobWorkItem createJobWorkItem(Intent intent) {
        // The work item wraps the intent and can be handed to a job through JobScheduler.enqueue,
        // as SystemApiHelper.enqueueWorkItem does.
        return new JobWorkItem(intent);
    }

    /** Registers the MediaEjectReceiver for VideoPlayActivity. */
    public static void registerVideoPlayReceiver(VideoPlayActivity activity, BroadcastReceiver receiver, IntentFilter filter) {
        activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /** Registers the MediaChangeReceiver for FolderSelectActivity. */
    public static void registerFolderSelectReceiver(FolderSelectActivity activity, BroadcastReceiver receiver, IntentFilter filter) {
        activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /** Registers the MusicServiceReceiver for MusicService. */
    public static void registerMusicReceiver(MusicService service, BroadcastReceiver receiver, IntentFilter filter) {
        service.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /** Registers the PreviewReceiver for VideoPlayerPreviewActivity. */
    public static void registerVideoPlayerPreviewReceiver(VideoPlayerPreviewActivity activity, BroadcastReceiver receiver, IntentFilter filter) {
        activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /** Registers the ScreenStateReceiver for TimeLimitService. */
    public static void registerTimeLimitReceiver(TimeLimitService service, TimeLimitService.ScreenStateReceiver receiver, IntentFilter filter) {
        service.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }
}
