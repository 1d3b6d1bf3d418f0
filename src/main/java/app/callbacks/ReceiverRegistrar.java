package app.callbacks;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;

import com.ralnoro.iwawahome2.apps.gallery.GalleryActivity;
import com.ralnoro.iwawahome2.apps.gallery.GalleryHorizontalActivity;
import com.ralnoro.iwawahome2.apps.gallery.VideoPlayActivity;
import com.ralnoro.iwawahome2.apps.music.FolderSelectActivity;
import com.ralnoro.iwawahome2.apps.music.MusicService;
import com.ralnoro.iwawahome2.apps.videoplayer.VideoPlayerPreviewActivity;
import com.ralnoro.iwawahome2.services.AppFilterService;
import com.ralnoro.iwawahome2.services.TimeLimitService;
import com.ralnoro.register.RegisterActivity;

/**
 * Static wrappers around platform calls. Each registration uses RECEIVER_NOT_EXPORTED, so the
 * receiver gets broadcasts from this app and the system but none from other apps.
 */
public final class ReceiverRegistrar {

    /**
     * Index 3 is alpha and index 0 is red only for a three-component space such as RGB. In other
     * color spaces these indices mean other components.
     */
    public static float getAlpha(Color color) {
        return color.getComponent(3);
    }

    public static float getRed(Color color) {
        return color.getComponent(0);
    }

    /** Creates a NotificationChannel. */
    public static NotificationChannel createNotificationChannel(String channelId, String channelName) {
        // The importance is fixed at IMPORTANCE_DEFAULT, and callers cannot pick another level.
        return new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
    }

    /** Creates a JobWorkItem. */
    public static JobWorkItem createJobWorkItem(Intent intent) {
        // The wrapped intent is delivered to the job as one unit of work when the item is
        // enqueued.
        return new JobWorkItem(intent);
    }

    /** Registers the GalleryReceiver for GalleryActivity. */
    public static void registerGalleryReceiver(GalleryActivity activity, GalleryActivity.GalleryReceiver receiver, IntentFilter filter) {
        // The receiver must be unregistered from this same activity before it is destroyed, or the
        // platform reports it as leaked. The same rule holds for every registration below.
        activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /** Registers the GalleryHorizontalReceiver for GalleryHorizontalActivity. */
    public static void registerGalleryHorizontalReceiver(GalleryHorizontalActivity activity, GalleryHorizontalActivity.GalleryHorizontalReceiver receiver, IntentFilter filter) {
        activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /** Registers the MediaEjectReceiver for VideoPlayActivity. */
    public static void registerVideoPlayReceiver(VideoPlayActivity activity, VideoPlayActivity.MediaEjectReceiver receiver, IntentFilter filter) {
        activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /** Registers the MediaChangeReceiver for FolderSelectActivity. */
    public static void registerFolderSelectReceiver(FolderSelectActivity activity, FolderSelectActivity.MediaChangeReceiver receiver, IntentFilter filter) {
        activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /** Registers the MusicServiceReceiver for MusicService. */
    public static void registerMusicReceiver(MusicService service, MusicService.MusicServiceReceiver receiver, IntentFilter filter) {
        // Tied to the service's lifetime rather than to an activity's.
        service.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /** Registers the PreviewReceiver for VideoPlayerPreviewActivity. */
    public static void registerVideoPlayerPreviewReceiver(VideoPlayerPreviewActivity activity, VideoPlayerPreviewActivity.PreviewReceiver receiver, IntentFilter filter) {
        activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /** Registers the AppFilterReceiver for AppFilterService. */
    public static void registerAppFilterReceiver(AppFilterService service, AppFilterService.AppFilterReceiver receiver, IntentFilter filter) {
        service.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /** Registers the ScreenStateReceiver for TimeLimitService. */
    public static void registerTimeLimitReceiver(TimeLimitService service, TimeLimitService.ScreenStateReceiver receiver, IntentFilter filter) {
        service.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /** Registers the RegisterReceiver for RegisterActivity. */
    public static void registerRegisterReceiver(RegisterActivity activity, RegisterActivity.RegisterReceiver receiver, IntentFilter filter) {
        activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }
}
