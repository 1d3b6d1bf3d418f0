/*
 * Bundles a target, an argument, an extra object and an integer kind into one Runnable, so that
 * unrelated deferred calls can be posted and later dispatched by kind. Kind 0 checks a purchase
 * token and the billing client's state, then hands an asynchronous request with a 30000 ms timeout
 * to the client, and sends any early failure to the EventMetadataLoader held in extra. Kinds 1 to
 * 5 forward their three objects to one callback or static helper. Every other kind looks up a
 * backend by transport name. All casts happen in run, so a mismatched kind and object set fails
 * only when the task runs.
 */
package app.billing;

import Z5.i_2$a_2$a;
import Z5.v_2;

import android.text.TextUtils;

import app.callbacks.MultiCallback;
import app.data.ContentRepository;
import app.util2.AppUtils;

import com.android.billingclient.api.B_2;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.x_2;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.firebase.firestore.LoadBundleTask;
import com.google.firebase.firestore.bundle.BundleReader;
import com.google.firebase.firestore.core.FirestoreClient;
import com.google.firebase.firestore.util.AsyncQueue;
import com.ralnoro.zalvovex.iwawainstant.iwibridge.apis.AdsApis;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;
import java.util.logging.Logger;

public final class DeferredTask implements Runnable {

    /**
     * Its type depends on kind: for example, a BillingManager for kind 0 and an h1.a_2 for the
     * default branch.
     */
    public final Object target;
    public final Object argument;
    public final Object extra;
    public final int kind;

    /**
     * Parameter order differs from field order: kind is third and extra is last.
     */
    public DeferredTask(Object target, Object argument, int kind,  Object extra) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
        this.extra = extra;
    }

    /**
     * Fixes kind at 6 so run takes the default branch; the scheduler parameter is not stored.
     */
    public DeferredTask(h1.a_2 backendRegistry , c1.d context, android.support.v4.media.session.g scheduler, c1.b eventBatch) {
        this.kind = 6;
        this.target = backendRegistry;
        this.argument = context;
        this.extra = eventBatch;
    }



    @Override
    public final void run() {
        switch (kind){
          case 0:
              BillingManager manager = (BillingManager)target;
              manager.getClass();
              // A null token throws IllegalArgumentException before any client state is read, so
              // the loader is not called in that case.
              String token = ((Purchase) argument).a();
              if (token == null) {
                  throw new IllegalArgumentException("Purchase token must be set");
              }
              // The token goes into the MultiCallback's value field so the same holder can be
              // passed into the B_2 below.
              MultiCallback holder = new MultiCallback(10);
              holder.value = token;
              com.android.billingclient.api.a_2 aClient = manager.billingClient;
              // The checks run in this order, and each failure logs one event with its own first
              // code (2, 26, 27 or 25, always paired with 3) and reports the matching c_2 to the
              // loader's b. That b logs an acknowledge failure for any non-zero code.
              if (!aClient.s()) {
                  ContentRepository repo = aClient.g;
                  com.android.billingclient.api.c_2 r = com.android.billingclient.api.q_2.l;
                  repo.logEvent(AppUtils.buildBillingRequest(2,3,r));
                  ((EventMetadataLoader) extra).b(r);
              } else if (TextUtils.isEmpty((String)holder.value)) {
                  zzb.zzj("BillingClient", "Please provide a valid purchase token.");
                  ContentRepository repo = aClient.g;
                  com.android.billingclient.api.c_2 r = com.android.billingclient.api.q_2.i;
                  repo.logEvent(AppUtils.buildBillingRequest(26,3,r));
                  ((EventMetadataLoader) extra).b(r);
              } else if (!aClient.o) {
                  ContentRepository repo = aClient.g;
                  com.android.billingclient.api.c_2 r = com.android.billingclient.api.q_2.b;
                  repo.logEvent(AppUtils.buildBillingRequest(27,3,r));
                  ((EventMetadataLoader) extra).b(r);
              } else if (aClient.y(new B_2(aClient, holder, ((EventMetadataLoader) extra), 2),
                      30000L,
                      new x_2(aClient, ((EventMetadataLoader) extra), 1),
                      aClient.v())
                      == null) {
                  com.android.billingclient.api.c_2 r = aClient.x();
                  aClient.g.logEvent(AppUtils.buildBillingRequest(25,3,r));
                  ((EventMetadataLoader) extra).b(r);
              }
              return;
            case 1:
                ((com.android.billingclient.api.m_2) target).a((com.android.billingclient.api.c_2) argument,
                        (ArrayList) extra);
                return;
            case 2:
                i_2$a_2$a runner = (i_2$a_2$a)target;
                Z5.d callback = (Z5.d)argument;
                Z5.i_2.a_2 outer = runner.this$0;

                // A canceled call gets an IOException through the callback's a, so the v_2 in
                // extra is never delivered for it.
                if (outer.b.isCanceled()) {
                    callback.a(outer, new IOException("Canceled"));
                } else {
                    callback.b(outer, (v_2) extra);
                }
                return;
            case 3:
                BundleReader bundleReader = (BundleReader)argument;
                LoadBundleTask task = (LoadBundleTask)extra;
                FirestoreClient.c((FirestoreClient)target,(BundleReader)bundleReader,(LoadBundleTask)task);
                return;
          case 4:
              Throwable[] uncaughtHandler = (Throwable[])argument;
              Semaphore runningTasksEmpty = (Semaphore)extra;
              AsyncQueue.b((Runnable)target,(Throwable[])uncaughtHandler, runningTasksEmpty);
              return;
            case 5:

                AdsApis.runCreateInterstitialAd((AdsApis)target,(String)argument,(String)extra);
              return;
        default:
            c1.d event = ((c1.d)argument);
            String transportName = event.a;
            c1.b eventInternal = ((c1.b)extra);
            h1.a_2 scheduler = (h1.a_2)target;
            scheduler.getClass();

            Logger logger = h1.a_2.f;
            try {
                // A transport name with no entry only logs a warning, so the event is dropped and
                // no exception leaves run.
                d1.j_2 eventSchedulers = (d1.j_2)scheduler.c.get(transportName);
                if (eventSchedulers == null) {
                    String loc = "Transport backend '" + transportName + "' is not registered";
                    logger.warning(loc);
                    new IllegalArgumentException(loc);
                } else {
                    // The EventCursorReader passed on here calls d.h and then a.a(event, 1) when
                    // its execute runs.
                    c1.b events = eventSchedulers.a(eventInternal);
                    scheduler.e.a(new EventCursorReader(scheduler, event, events));
                }

            } catch (Exception e) {
                // Any exception from the lookup or the handoff is logged with its message and not
                // rethrown.
                String string = "Error scheduling event ";
                logger.warning(string + e.getMessage());
            }
    }

}
}
