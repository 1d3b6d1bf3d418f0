/*
 * A map from app key (a_2) to SessionEventsState, with every method synchronized on the instance.
 * getOrCreateEventsState builds a state on first use for a key, holding the attribution info and
 * anonymous device id read at that moment. AppEventsSessionTask walks the keys, takes each state's
 * events, then replaces the whole map.
 */
package app.analytics;

import android.content.Context;

import app.sdk.AttributionInfo;
import app.sdk.SdkValidator;

import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class SessionEventsStateMap {

    /**
     * A raw HashMap from a_2 keys to SessionEventsState values; reach it only through the
     * synchronized methods below.
     */
    public final HashMap sessionEventsMap;

    /**
     * Every mode leaves sessionEventsMap as a new, empty map.
     */
    public SessionEventsStateMap(int mode) {
        switch (mode) {
            case 0:
                this.sessionEventsMap = new HashMap();
                break;
            case 1:
                this.sessionEventsMap = new HashMap();
                new HashMap();
                break;
            default:
                this.sessionEventsMap = new HashMap();
        }
    }

    /**
     * Returns null for a key that was never added.
     */
    public synchronized SessionEventsState getEventsState(com.facebook.appevents.a_2 accessTokenAppId) {
        return (SessionEventsState) this.sessionEventsMap.get(accessTokenAppId);
    }

    /**
     * Sums getCount() over all states, so two apps with 3 and 4 events give 7, and an empty map
     * gives 0.
     */
    public synchronized int getTotalEventCount() {
        int result;
        result = 0;
        Iterator iterator = this.sessionEventsMap.values().iterator();
        while (iterator.hasNext()) {
            SessionEventsState sessionEventsState = (SessionEventsState) iterator.next();
            result += sessionEventsState.getCount();
        }
        return result;
    }

    public synchronized SessionEventsState getOrCreateEventsState(com.facebook.appevents.a_2 accessTokenAppId) {
        SessionEventsState sessionEventState = (SessionEventsState) this.sessionEventsMap.get(accessTokenAppId);
        // A missing state is built once, with fresh pending and in-flight lists and the
        // attribution and anonymous id read now.
        if (sessionEventState == null) {
            HashSet<LoggingBehavior> loggingBehaviors = com.facebook.h_2.a;
            SdkValidator.ensureInitialized();
            Context applicationContext = com.facebook.h_2.j;
            AttributionInfo attributionIdentifiers = AttributionInfo.obtain(applicationContext);
            String anonymousAppDeviceGUID = AppEventsLogger.a(applicationContext);
            sessionEventState = new SessionEventsState();
            sessionEventState.pendingEvents = new ArrayList();
            sessionEventState.inFlightEvents = new ArrayList();
            sessionEventState.attribution = attributionIdentifiers;
            sessionEventState.anonymousId = anonymousAppDeviceGUID;
        }

        // The put also runs for an existing state, where it only rewrites the same mapping.
        this.sessionEventsMap.put(accessTokenAppId, sessionEventState);
        return sessionEventState;
    }

    /**
     * Returns the map's live key set rather than a copy, so later puts show up in it, and the lock
     * is held only for this call.
     */
    public synchronized Set getKeys() {
        return this.sessionEventsMap.keySet();
    }
}
