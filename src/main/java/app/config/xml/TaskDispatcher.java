package app.config.xml;

import android.view.View;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.profileinstaller.ProfileInstallerInitializer;

import android.content.Context;

import app.callbacks.CallbackRunner;
import app.lists.ListUpdater;
import auth.handlers.ContinuationAdapter;
import app.updates.DeferredUpdater;
import app.views.ViewHolder;
import com.google.firebase.firestore.util.AsyncQueue;
import com.google.firebase.firestore.util.Util;
import com.google.firebase.installations.FirebaseInstallations;
import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.zalvovex.iwawavideo.core.ui.views.YouTubePlayerSeekBar;
import com.ralnoro.iwawahome2.beans.MediaBucket;
import com.ralnoro.iwawahome2.enums.MediaPathType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

/**
 * Runs one of several deferred tasks, chosen by kind.
 */
public final class TaskDispatcher implements Runnable {
    /**
     * kind selects the branch in run(); target must have the type that branch casts to, or run()
     * throws ClassCastException.
     */
    public TaskDispatcher(Object object, int i) {
        this.kind = i;
        this.target = object;
    }

    @Override
    public final void run() {
        MediaScanHelper mediaScanHelper;
        // Kinds 0 to 12 expect fixed target types; any other kind treats target as a
        // CallbackRunner.
        switch (kind) {
            case 0:
                // Scan the configured media folders that live under /system/.
                mediaScanHelper = (MediaScanHelper) target;
                // Only buckets whose path starts with "/system/" are scanned; other configured
                // buckets are ignored.
                ArrayList<MediaBucket> buckets = KidsConfigParser.readMediaBuckets(mediaScanHelper.context, R.xml.configuration);
                if (buckets.size() > 0) {
                    ArrayList arrayList2 = new ArrayList();
                    for (MediaBucket bucket : buckets) {
                        if (bucket.getPath().startsWith("/system/")) {
                            arrayList2.add(bucket);
                        }
                    }
                    if (arrayList2.size() > 0) {
                        Iterator it = arrayList2.iterator();
                        while (it.hasNext()) {
                            MediaBucket mediaBucket = (MediaBucket) it.next();
                            // The path type is compared with the enum constant's name, so it must
                            // be stored as exactly that string; RECURSION also scans
                            // subdirectories.
                            mediaScanHelper.scanDirectory(mediaBucket.getPath(), Objects.equals(mediaBucket.getPathType(), MediaPathType.RECURSION.name()));
                        }
                    }
                }
                return;
            case 1:
                ContentLoadingProgressBar.c((ContentLoadingProgressBar) target);
                return;
            case 2:
                ComputableLiveData.b((ComputableLiveData) target);
                return;
            case 3:
                ProcessLifecycleOwner.a((ProcessLifecycleOwner) target);
                return;
            case 4:
                ProfileInstallerInitializer.b((Context) target);
                return;
            case 5:
                ((DeferredUpdater) target).update();
                return;
            case 6:
                AsyncQueue.DelayedTask.a((AsyncQueue.DelayedTask) target);
                return;
            case 7:
                Util.d((RuntimeException) target);
                return;
            case 8:
                FirebaseInstallations.d((FirebaseInstallations) target);
                return;
            case 9:
                ListUpdater listUpdater = (ListUpdater) target;
                // This does not update inline; it hands a ContinuationAdapter to the updater's
                // executor, so the work runs there.
                listUpdater.executor.execute(new ContinuationAdapter(listUpdater, 9));
                return;
            case 10:
                ((YouTubePlayerSeekBar) target).textView.setText("");
                return;
            case 11:
                ViewHolder viewHolder = (ViewHolder) target;
                // Resets the holder: timestamp 0 and both views GONE, so they take no layout
                // space.
                viewHolder.timestamp = 0;
                viewHolder.primaryView.setVisibility(View.GONE);
                viewHolder.secondaryView.setVisibility(View.GONE);
                return;
            case 12:
                ((com.firebase.ui.auth.ui.email.c_2) target).e.i.setVisibility(View.VISIBLE);
                return;
            default:
                ((CallbackRunner) target).run();
                return;
        }
    }
    public final Object target;
    public final int kind;
}
