package app.config.xml;

import android.content.Context;
import android.os.AsyncTask;

import com.ralnoro.iwawahome2.ui.ApplicationImpl;

/**
 * NTP synchronization task.
 */
public final class NtpSyncTask extends AsyncTask {

    @Override
    public final Object doInBackground(Object[] params) {
        // Hosts are tried in order, and the loop stops at the first host after which the success
        // check passes. An exception is logged and the next host is tried. If all three fail, the
        // task simply returns null.
        String[] hosts = {
                "time.google.com",
                "time.apple.com",
                "time.windows.com"
        };
        int i = 0;
        while (i < 3) {
            try {
                y2.b trueTime = y2.b.b;
                Context applicationContext = app.getApplicationContext();
                synchronized (trueTime) {
                    C3.m_2 cacheHolder = y2.b.c;
                    y2.a_2 cache = new y2.a_2();
                    // Mode 0 is MODE_PRIVATE; a fresh preferences-backed object is installed on
                    // every attempt while the shared instance is locked.
                    cache.a = applicationContext.getSharedPreferences("com.instacart.library.truetime.shared_preferences", 0);
                    cacheHolder.b = cache;
                }
                trueTime.f(hosts[i]).e().a();
                if (y2.b.b()) {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            i++;
        }
        return null;
    }

    public final ApplicationImpl app;

    public NtpSyncTask(ApplicationImpl app) {
        super();
        this.app = app;
    }
}
