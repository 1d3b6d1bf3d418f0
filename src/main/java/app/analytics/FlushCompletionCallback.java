/*
 * Completion callback for a flush Graph request. It sorts the response into success, no
 * connectivity or server error. On any error it moves in-flight events back to pending, and when
 * offline it also stores those events through a DispatchTask of type 0. It keeps the most serious
 * outcome in the shared FlushStatistics.
 */
package app.analytics;

import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.FlushResult;

public final class FlushCompletionCallback implements GraphRequest.b {

    public final com.facebook.appevents.a_2 accessKey;
    public final SessionEventsState eventsState;
    public final FlushStatistics flushStats;

    public FlushCompletionCallback(com.facebook.appevents.a_2 accessTokenAppId, GraphRequest graphRequest,
            SessionEventsState sessionEventsState, FlushStatistics flushState) {
        this.accessKey = accessTokenAppId;
        this.eventsState = sessionEventsState;
        this.flushStats = flushState;
    }

    @Override
    public final void b(GraphResponse response) {
        com.facebook.appevents.a_2 accessTokenAppId = accessKey;
        SessionEventsState sessionEventsState = eventsState;
        FlushStatistics flushState = flushStats;
        FlushResult result;
        FacebookRequestError error = response.c;
        result = FlushResult.SUCCESS;
        if (error != null) {
            // An error whose field b is -1 counts as no connectivity; any other error counts as a
            // server error.
            if (error.b == -1) {
                result = FlushResult.NO_CONNECTIVITY;
            } else {
                response.toString();
                error.toString();
                result = FlushResult.SERVER_ERROR;
            }
        }

        com.facebook.h_2.f();
        boolean hasError = error != null;

        synchronized (sessionEventsState) {
            if (hasError) {
                // The state object itself is the lock. On any error the in-flight events go back
                // to pending so a later flush sends them again; on success they are simply
                // cleared.
                sessionEventsState.pendingEvents.addAll(sessionEventsState.inFlightEvents);
            }

            sessionEventsState.inFlightEvents.clear();
            sessionEventsState.skippedCount = 0;
        }

        // Only the offline case sends the state to DispatchTask type 0, which merges its taken
        // events into stored events.
        if (result == FlushResult.NO_CONNECTIVITY) {
            com.facebook.h_2.a().execute(new DispatchTask(0, accessTokenAppId, sessionEventsState));
        }

        // NO_CONNECTIVITY sticks: once it is recorded it is never replaced, while a recorded
        // server error can be overwritten by a later server error or no-connectivity result.
        // Success never changes the field.
        if (result != FlushResult.SUCCESS && (FlushResult) flushState.result != FlushResult.NO_CONNECTIVITY) {
            flushState.result = result;
        }
    }
}
