/*
 * A Runnable with two jobs, chosen by taskType. Type 0 takes every app key's events out of the
 * shared SessionEventsStateMap in b.a and merges them per key into the StoredEvents that d.a()
 * returns. It hands the result to d.b while holding the lock on d's class, then installs an empty
 * map. Any other type rebuilds the last session from default shared preferences into
 * SessionStore.currentSession, but only while no session is set.
 */
package app.analytics;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.sdk.SdkValidator;
import app.session.SessionRecord;
import app.session.SessionStore;
import app.session.SourceAppInfo;

import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEvent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public final class AppEventsSessionTask implements Runnable {

    /**
     * 0 selects the flush-into-storage job; every other value selects session restoration.
     */
    public final int taskType;

    public AppEventsSessionTask(final int taskType) {
        this.taskType = taskType;
    }

    @Override
    public final void run() {
        if (this.taskType == 0) {
            SessionEventsStateMap stateMap = com.facebook.appevents.b.a;
            // Holding d's class lock across the read, the merge and the d.b call keeps
            // DispatchTask case 0, which locks the same class, from merging into the same
            // StoredEvents at the same time.
            synchronized (com.facebook.appevents.d.class) {
                StoredEvents storedEvents = com.facebook.appevents.d.a();
                for (com.facebook.appevents.a_2 accessTokenAppId
                        : (Set<com.facebook.appevents.a_2>) stateMap.getKeys()) {
                    List<AppEvent> events = stateMap.getEventsState(accessTokenAppId).takeEvents();
                    HashMap<com.facebook.appevents.a_2, List<AppEvent>> eventsByApp = storedEvents.eventsByApp;
                    // A key new to storage takes the taken list as is. An existing key gets the
                    // new events appended after its stored ones, so stored [e1] plus taken [e2,
                    // e3] gives [e1, e2, e3].
                    if (!eventsByApp.containsKey(accessTokenAppId)) {
                        eventsByApp.put(accessTokenAppId, events);
                        continue;
                    }
                    eventsByApp.get(accessTokenAppId).addAll(events);
                }
                com.facebook.appevents.d.b(storedEvents);
            }
            // The fresh map replaces the drained one, so later events start from an empty set of
            // app keys.
            com.facebook.appevents.b.a = new SessionEventsStateMap(0);
        } else if (SessionStore.currentSession == null) {
            HashSet<LoggingBehavior> loggingBehaviors = com.facebook.h_2.a;
            SdkValidator.ensureInitialized();
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                    com.facebook.h_2.j);
            long startTime = sharedPreferences.getLong(
                    "com.facebook.appevents.SessionInfo.sessionStartTime", 0L);
            long endTime = sharedPreferences.getLong("com.facebook.appevents.SessionInfo.sessionEndTime",
                    0L);
            SessionRecord sessionInfo = null;
            SourceAppInfo sourceApplicationInfo = null;
            String sessionIDCacheFile = sharedPreferences.getString(
                    "com.facebook.appevents.SessionInfo.sessionId", null);
            // A session is rebuilt only when start time, end time and session id were all saved.
            // For example, a stored start time of 0 or a missing id leaves sessionInfo null, and
            // null is what gets written to currentSession.
            if (!(startTime == 0L || endTime == 0L || sessionIDCacheFile == null)) {
                sessionInfo = new SessionRecord(startTime, endTime);
                sessionInfo.interruptionCount = sharedPreferences.getInt(
                        "com.facebook.appevents.SessionInfo.interruptionCount", 0);
                SdkValidator.ensureInitialized();
                SharedPreferences sharedPreferences2 = PreferenceManager.getDefaultSharedPreferences(
                        com.facebook.h_2.j);
                // Source-app details are optional; without the calling-package key, sourceApp
                // stays null on the rebuilt session.
                if (sharedPreferences2.contains(
                        "com.facebook.appevents.SourceApplicationInfo.callingApplicationPackage")) {
                    String callingPackage = sharedPreferences2.getString(
                            "com.facebook.appevents.SourceApplicationInfo.callingApplicationPackage",
                            null);
                    boolean openedByAppLink = sharedPreferences2.getBoolean(
                            "com.facebook.appevents.SourceApplicationInfo.openedByApplink", false);
                    sourceApplicationInfo = new SourceAppInfo();
                    sourceApplicationInfo.callingPackage = callingPackage;
                    sourceApplicationInfo.openedByAppLink = openedByAppLink;
                }
                sessionInfo.sourceApp = sourceApplicationInfo;
                // lastEventTime is set to the current clock rather than read from preferences.
                sessionInfo.lastEventTime = System.currentTimeMillis();
                // UUID.fromString throws IllegalArgumentException when the saved id is not in UUID
                // form, and nothing in this method catches it.
                sessionInfo.sessionId = UUID.fromString(sessionIDCacheFile);
            }
            SessionStore.currentSession = sessionInfo;
        }
    }
}
