/*
 * Runs in the background to set up TrueTime against public NTP servers. It tries each host in
 * order and caches the result in the application's shared preferences.
 */
package app.config.xml;

import android.content.Context;
import android.os.AsyncTask;

import com.instacart.library.truetime.TrueTime;
import com.ralnoro.iwawahome2.ui.ApplicationImpl;

/**
 * NTP synchronization task.
 */
public final class NtpSyncTask extends AsyncTask {

    @Override
    public final Object doInBackground(Object[] params) {
        String[] hosts = {
                "time.google.com",
                "time.apple.com",
                "time.windows.com"
        };
        int i = 0;
        // Stops at the first host after which TrueTime reports that it is initialized. A failure
        // or exception moves on to the next host, and after all three the task simply returns
        // null.
        while (i < 3) {
            try {
                Context applicationContext = app.getApplicationContext();
                // The last good time is kept in the preferences file
                // "com.instacart.library.truetime.shared_preferences".
                TrueTime.build().withSharedPreferencesCache(applicationContext).withNtpHost(hosts[i]).initialize();
                if (TrueTime.isInitialized()) {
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
