package app.config.xml;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.MediaBucket;
import com.ralnoro.iwawahome2.enums.MediaPathType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

/**
 * Runs one of several deferred tasks, chosen by kind.
 */
public final class DeferredAction implements Runnable {
    /**
     * kind selects the branch in run(); target must have the type that branch casts to, or run()
     * throws ClassCastException.
     */
    public DeferredAction(Object object, int i) {
        this.kind = i;
        this.target = object;
    }

    @Override
    public final void run() {
        MediaScanHelper mediaScanHelper;
        // Kind 0 expects a MediaScanHelper; other kinds do nothing.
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
            default:
                return;
        }
    }
    public final Object target;
    public final int kind;
}
