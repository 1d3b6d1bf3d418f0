/*
 * Static wrappers for single platform calls: color component reads, a notification's channel id,
 * job enqueueing and a configuration's color mode. They also register receivers for a context,
 * several activities and a service, including the AppLoader and ZalvoVexAppActivity receiver
 * types. Every register method passes RECEIVER_NOT_EXPORTED, so other apps' broadcasts don't reach
 * the receiver.
 */
package app.callbacks;

import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;

import com.ralnoro.zalvovex.iwawaapps.ui.ZalvoVexAppActivity;
import com.ralnoro.iwawahome2.apps.gallery.GalleryFolderActivity;
import com.ralnoro.iwawahome2.apps.music.MusicService;
import com.ralnoro.iwawahome2.apps.photos.PhotosActivity;
import com.ralnoro.iwawahome2.apps.videoplayer.VideoPlayerFolderSelectActivity;

import app.config.xml.AppLoader;

/**
 * Static-method helpers wrapping platform API calls.
 */
public final class SystemApiHelper {

    public static float getBlue(Color color) {
        // For RGB color spaces such as sRGB, index 2 is blue and index 1 is green.
        return color.getComponent(2);
    }

    public static void setChannelId(Notification.Builder builder, String channelId) {
        // On Android 8 and later, a notification must name an existing channel, or it is not
        // shown.
        builder.setChannelId(channelId);
    }

    public static void enqueueWorkItem(JobScheduler scheduler, JobInfo jobInfo, JobWorkItem item) {
        // enqueue adds the work item to the job described by jobInfo. Work for a job with the same
        // id queues behind earlier items rather than replacing them.
        scheduler.enqueue(jobInfo, item);
    }

    public static void registerSystemReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static void registerMediaScanReceiver(Context context, AppLoader.PackageChangeReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static void setColorMode(Configuration configuration, int colorMode) {
        // Writes the field straight into the given Configuration, which changes nothing on screen
        // unless that configuration is then applied.
        configuration.colorMode = colorMode;
    }

    public static void registerZalvoVexAppReceiver(ZalvoVexAppActivity activity, ZalvoVexAppActivity.PackageChangeReceiver receiver, IntentFilter filter) {
        activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static void registerReceiver(GalleryFolderActivity activity, BroadcastReceiver receiver, IntentFilter filter) {
        activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static void registerMusicServiceReceiver(MusicService service, BroadcastReceiver receiver, IntentFilter filter) {
        service.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static void registerPhotosReceiver(PhotosActivity activity, BroadcastReceiver receiver, IntentFilter filter) {
        activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static void registerVideoFolderReceiver(VideoPlayerFolderSelectActivity activity, BroadcastReceiver receiver, IntentFilter filter) {
        activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static float getGreen(Color color) {
        return color.getComponent(1);
    }
}
