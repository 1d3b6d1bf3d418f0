/*
 * Loads the analytics user id from default shared preferences into a static field at most once per
 * process, using a volatile flag and the write half of a read-write lock.
 */
package app.analytics;

import android.preference.PreferenceManager;

import app.sdk.SdkValidator;

import com.facebook.LoggingBehavior;

import java.util.HashSet;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class UserIdStore {

    public static final ReentrantReadWriteLock userIdLock = new ReentrantReadWriteLock();
    public static String userId;
    public static volatile boolean userIdLoaded = false;

    public static void loadUserId() {
        // The fast path skips locking once the id is loaded. The flag is checked again under the
        // lock so that two racing callers read preferences only once. A missing preference leaves
        // userId null but still marks it as loaded.
        if (userIdLoaded) {
            return;
        }
        userIdLock.writeLock().lock();
        try {
            if (!userIdLoaded) {
                HashSet<LoggingBehavior> loggingBehaviors = com.facebook.h_2.a;
                SdkValidator.ensureInitialized();
                userId = PreferenceManager.getDefaultSharedPreferences(
                        com.facebook.h_2.j).getString(
                                "com.facebook.appevents.AnalyticsUserIDStore.userID", null);
                userIdLoaded = true;
            }
        } finally {
            userIdLock.writeLock().unlock();
        }
    }

}
