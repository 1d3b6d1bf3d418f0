package app.config.xml;

import android.content.Context;

import com.ralnoro.iwawahome2.beans.Kid;

import java.util.ArrayList;

/**
 * Run once, while the stored environment version is still 0: makes each kid's album folder on every
 * storage volume, then records environment version 1 so later starts skip it.
 */
public final class KidSyncThread extends Thread {
    public final ArrayList kids;
    public final Context context;

    public KidSyncThread(ArrayList kids, Context context) {
        this.kids = kids;
        this.context = context.getApplicationContext();
    }

    @Override
    public void run() {
        if (StorageVolumes.volumePaths != null) {
            for (Object item : kids) {
                Kid kid = (Kid) item;
                for (String volume : new ArrayList<String>(StorageVolumes.volumePaths)) {
                    AlbumPaths.ensureAlbumDir(volume, kid.getName());
                }
            }
        }
        context.getSharedPreferences("zalvoVexHome2_preferences", Context.MODE_MULTI_PROCESS)
                .edit().putInt("pref_environment_version", 1).apply();
    }
}
