/*
 * A Runnable that carries several unrelated one-shot jobs, chosen by an int type. The jobs are:
 * storing one app key's session events, uploading a UI component tree for app indexing, passing a
 * gRPC Status to each N_2 in a w_2, recording the billing result held in q_2.m and handing it to
 * one of three billing listeners, and, by default, resuming a continuation on a dispatcher.
 * payload and target hold the job's two objects and are cast by type at run time, so a type that
 * does not match its arguments fails with ClassCastException.
 */
package app.analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import app.billing.EventMetadataLoader;
import app.common.UnitValue;
import app.coroutines.Dispatcher;
import app.coroutines.SuspendContinuation;
import app.data.ContentRepository;
import app.indexing.IndexingCallback;
import app.indexing.IndexingSession;
import app.indexing.TreeIndexer;
import app.sdk.HashUtils;
import app.sdk.RequestHeaders;
import app.sdk.SdkValidator;
import app.util2.AppUtils;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEvent;
import com.google.android.gms.internal.play_billing.zzu;

import io.grpc.Status;
import io.grpc.internal.N_2;
import io.grpc.internal.w_2;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class DispatchTask implements Runnable {

    /**
     * First job argument, cast per type: the app key, the tree string, the Status, the billing
     * client object or the continuation.
     */
    public final Object payload;
    public final int type;
    /**
     * Second job argument, cast per type: the SessionEventsState, the TreeIndexer, the w_2, the
     * billing listener or the Dispatcher.
     */
    public final Object target;

    public DispatchTask(int i, Object dataObj, Object jsonObj) {
        this.type = i;
        this.payload = dataObj;
        this.target = jsonObj;
    }

    @Override
    public final void run() {
        GraphRequest request = null;
        switch (this.type) {
            case 0: {
                com.facebook.appevents.a_2 accessTokenAppId = (com.facebook.appevents.a_2) this.payload;
                SessionEventsState sessionEventsState = (SessionEventsState) this.target;
                // This is the same class lock that the type-0 AppEventsSessionTask takes, so the
                // two merges into stored events cannot interleave.
                synchronized (com.facebook.appevents.d.class) {
                    StoredEvents persistedEvents = com.facebook.appevents.d.a();
                    List<AppEvent> events;
                    // Events already stored for this key stay first and the session's taken events
                    // are appended, so stored [a] plus taken [b] gives [a, b]. Either way the
                    // updated StoredEvents is then passed to d.b.
                    if (persistedEvents.eventsByApp.containsKey(accessTokenAppId)) {
                        events = persistedEvents.eventsByApp.get(accessTokenAppId);
                        events.addAll(sessionEventsState.takeEvents());
                    } else {
                        events = sessionEventsState.takeEvents();
                        if (!persistedEvents.eventsByApp.containsKey(accessTokenAppId)) {
                            persistedEvents.eventsByApp.put(accessTokenAppId, events);
                        } else {
                            persistedEvents.eventsByApp.get(accessTokenAppId).addAll(events);
                        }
                    }

                    com.facebook.appevents.d.b(persistedEvents);
                    return;
                }
            }
            case 1: {
                // The MD5 of the tree string is compared with the digest recorded after the last
                // successful upload, and an identical tree skips the network call. If the hash
                // comes back null, the upload goes ahead.
                String localDeviceListSignature = HashUtils.hash("MD5", ((String) this.payload).getBytes());
                Date expirationDate = AccessToken.l;
                AccessToken accessToken = com.facebook.e.a().c;
                if (localDeviceListSignature == null
                        || !localDeviceListSignature.equals(((TreeIndexer) this.target).previousDigest)) {
                    String tree = (String) this.payload;
                    HashSet<LoggingBehavior> loggingBehaviors = com.facebook.h_2.a;
                    SdkValidator.ensureInitialized();
                    String applicationId = com.facebook.h_2.c;
                    // A null tree leaves request null, so nothing is sent.
                    if (tree != null) {
                        Locale locale = Locale.US;
                        request = GraphRequest.m(accessToken, applicationId + "/app_indexing", null, null);
                        Bundle parameters = request.e_3;
                        // The request may carry no parameter Bundle yet, so a new one is created;
                        // it is assigned back to e_3 once it is filled.
                        if (parameters == null) {
                            parameters = new Bundle();
                        }

                        parameters.putString("tree", tree);
                        SdkValidator.ensureInitialized();
                        Context applicationContext = com.facebook.h_2.j;
                        String appVersion = "";
                        // If the package lookup fails, app_version is sent as the empty string
                        // instead of the upload being stopped.
                        try {
                            appVersion = applicationContext.getPackageManager().getPackageInfo(
                                    applicationContext.getPackageName(), 0).versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                        }
                        parameters.putString("app_version", appVersion);
                        parameters.putString("platform", "android");
                        parameters.putString("request_type", "app_indexing");
                        // A single random id is created on first use and kept in a static field,
                        // so every upload in this process sends the same device_session_id.
                        if (IndexingSession.deviceSessionId == null) {
                            IndexingSession.deviceSessionId = UUID.randomUUID().toString();
                        }

                        parameters.putString("device_session_id", IndexingSession.deviceSessionId);
                        request.e_3 = parameters;
                        request.u(new IndexingCallback());
                    }
                    if (request != null) {
                        GraphResponse response = request.d();
                        try {
                            JSONObject responseJSON = response.b;
                            if (responseJSON != null) {
                                // The digest is stored only when success is exactly "true", so
                                // after a failed upload the same tree is sent again the next time
                                // it arrives.
                                if ("true".equals(responseJSON.optString("success"))) {
                                    HashMap<String, String> headers = RequestHeaders.values;
                                    com.facebook.h_2.f();
                                    ((TreeIndexer) this.target).previousDigest = localDeviceListSignature;
                                }

                                // This flag updates IndexingSession.indexingEnabled whenever the
                                // response carries it, whether or not success was true.
                                if (responseJSON.has("is_app_indexing_enabled")) {
                                    IndexingSession.indexingEnabled = responseJSON.getBoolean("is_app_indexing_enabled");
                                }
                            } else {
                                // A response without a JSON body is logged rather than thrown, and
                                // the stored digest stays unchanged.
                                Log.e("P.g", "Error sending UI component tree to Facebook: " + response.c);
                            }
                        } catch (JSONException e) {
                            Log.e("P.g", "Error decoding server response.", e);
                        }
                    }
                }

                return;
            }
            case 2: {
                // Looping over a copy means a listener that changes the original collection during
                // the loop does not disturb the iteration.
                Iterator iterator = (new ArrayList(((w_2) this.target).s)).iterator();
                while (iterator.hasNext()) {
                    ((N_2) iterator.next()).e((Status) this.payload);
                }
                return;
            }
            case 3: {
                ContentRepository repository = ((com.android.billingclient.api.a_2) this.payload).g;
                com.android.billingclient.api.c_2 billingResult = com.android.billingclient.api.q_2.m;
                // Cases 3 to 5 share one shape: build a request from (24, a code, the result),
                // record it in the client's repository, then hand the same result to the listener.
                // Only the code (11, 8 or 9) and the listener type differ.
                repository.record(AppUtils.buildBillingRequest(24, 11, billingResult));
                ((com.android.billingclient.api.g) this.target).b(billingResult, null);
                return;
            }
            case 4: {
                com.android.billingclient.api.a_2 appDetails = (com.android.billingclient.api.a_2) this.payload;
                ContentRepository repository2 = appDetails.g;

                com.android.billingclient.api.c_2 result = com.android.billingclient.api.q_2.m;
                repository2.record(AppUtils.buildBillingRequest(24, 8, result));
                ((EventMetadataLoader) this.target).onPurchasesResult(result, null);
                return;
            }
            case 5: {
                ContentRepository repository3 = ((com.android.billingclient.api.a_2) this.payload).g;
                com.android.billingclient.api.c_2 billingResult2 = com.android.billingclient.api.q_2.m;
                repository3.record(AppUtils.buildBillingRequest(24, 9, billingResult2));
                // Cases 3 and 4 pass null as the listener's second argument; this case passes the
                // value of zzu.zzk().
                zzu emptyList = zzu.zzk();
                ((com.android.billingclient.api.h_2) this.target).c(billingResult2, emptyList);
                return;
            }
            default: {
                // Every type not listed above, including negative ones, resumes payload with
                // UnitValue.INSTANCE through resumeUndispatched on target.
                UnitValue unit = UnitValue.INSTANCE;
                ((SuspendContinuation) this.payload).resumeUndispatched((Dispatcher) this.target, unit);
            }
        }
    }

    /**
     * Unlike the three-argument constructor, this one stores data as target and target as payload
     * and ignores flag. Callers must therefore pass the two objects in the reverse order.
     */
    public DispatchTask(int type, Object data, Object target, boolean flag) {
        this.type = type;
        this.target = data;
        this.payload = target;
    }
}
