/*
 * Keeps two fields that each callback method reads as different types. apply reads stored events
 * for a requested key up to the limit from limits.c(). It tops up with the same key at each other
 * Priority, then attaches rows from event_metadata to the matching events. a reposts a billing
 * list result to the manager's handler as a kind-1 DeferredTask. b posts a PurchaseAckTask on
 * response code 0 and otherwise logs the failure. attachCompleter and execute pass their fields on
 * to a coroutine adapter and to per-backend dropped-event reporting.
 */
package app.billing;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.privacysandbox.ads.adservices.java.internal.CoroutineAdapterKt;

import com.android.billingclient.api.Purchase;
import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import v5.N_2;

public final class EventMetadataLoader implements com.android.billingclient.api.m_2, CallbackToFutureAdapter.Resolver,
        k1.a_2.a_3, j1.k.a_2 {
  public final Object owner;
  public final Object payload;

  public EventMetadataLoader(Object owner, Object payload) {
      this.owner = owner;
      this.payload = payload;
  }

  @Override
  public void a(com.android.billingclient.api.c_2 billingResult, ArrayList list) {
      BillingManager monitor = (BillingManager) owner;
      monitor.getClass();
      // The listener's a therefore runs on the manager's handler, not on the thread that called
      // this method.
      DeferredTask task = new DeferredTask((com.android.billingclient.api.m_2) payload, billingResult, 1, list);
      monitor.handler.post(task);
  }

  @Override
  public Object apply(Object object) {
        j1.k store = (j1.k) owner;
        j1.e limits = store.d;
        int maxEventCountToRead = limits.c();
        c1.d requested = (c1.d) payload;

        SQLiteDatabase db = (SQLiteDatabase) object;
        // The first read takes only the requested key, at up to the full limit.
        ArrayList events = store.u(db, requested, maxEventCountToRead);
        // Fill the remaining capacity with events of the other priorities
        for (Priority priority : Priority.values()) {
            // The requested priority was already read. The remaining space is recomputed for each
            // priority, so a limit of 100 with 70 read leaves 30 for the next one, and the loop
            // stops at zero.
            if (priority == requested.c) {
                continue;
            }
            int remaining = limits.c() - events.size();
            if (remaining <= 0) {
                break;
            }

            // Copies the requested key with only the priority replaced.
            c1.d.a_2 builder = c1.m_2.a();
            builder.b(requested.b());
            if (priority == null) {
                throw new NullPointerException("Null priority");
            }
            builder.c = priority;
            builder.b = requested.c();
            c1.d build = builder.a();
            events.addAll(store.u(db, build, remaining));
        }
        HashMap<Object, Object> metadata_tmp = new HashMap<>();
        // Builds a literal id list, so ids 4, 7 and 9 give event_id IN (4,7,9).
        StringBuilder queryBuilder = new StringBuilder("event_id IN (");
        for (int eventIndex = 0; eventIndex < events.size(); eventIndex++) {
            queryBuilder.append(((j1.g) events.get(eventIndex)).b());
            if (eventIndex < events.size() - 1) {
                queryBuilder.append(',');
            }
        }
        queryBuilder.append(')');
        String[] as = {"event_id", "name", "value"};
        Cursor cursor = db.query("event_metadata", as, queryBuilder.toString(), null, null, null,
                null);
        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                // Rows are grouped into one set per event id.
                Set metadata = (Set) metadata_tmp.get(id);
                if (metadata == null) {
                    metadata = new HashSet<>();
                    metadata_tmp.put(id, metadata);
                }
                metadata.add(new j1.k.b(cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            cursor.close();
        }
        ListIterator listiterator = events.listIterator();

        while (listiterator.hasNext()) {
            j1.g curr = (j1.g) listiterator.next();
            // Events without metadata stay as they are. The rest are rebuilt with every name and
            // value pair and replaced through the iterator, so list order is kept.
            if (!metadata_tmp.containsKey(curr.b())) {
                continue;
            }
            c1.b.a_2 event_builder = curr.a().i();
            for (j1.k.b tmp_metadata : (Set<j1.k.b>) metadata_tmp.get(curr.b())) {
                event_builder.a(tmp_metadata.a, tmp_metadata.b);
            }
            listiterator.set(new j1.b(curr.b(), curr.c(), event_builder.b()));
        }

        return events;
    }

    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer completer){
      // Passes owner, payload and the completer to CoroutineAdapterKt.a and returns its result.
      return CoroutineAdapterKt.a((N_2) owner, payload, completer);
    }

  public void b(com.android.billingclient.api.c_2 billingResult) {
      BillingManager monitor = (BillingManager) owner;
      monitor.getClass();
      // Code 0 posts a kind-1 PurchaseAckTask, which calls the listener's onPurchaseUpdated. Any
      // other code only logs the result's b text.
      if (billingResult.a == 0) {
          Purchase purchase = (Purchase) payload;
          PurchaseAckTask tast = new PurchaseAckTask(monitor, purchase, 1);
          monitor.handler.post(tast);
      } else {
          String info = "acknowledge fail: ";
          Log.i("BillingManager", info + billingResult.b);
      }

  }

    @Override
    public Object execute() {
        i1.g logSource = (i1.g) owner;
        logSource.getClass();
        HashMap<String, Integer> droppedEventsByBackend = (HashMap<String, Integer>) payload;

        // Each backend's count is reported with the fixed reason INVALID_PAYLOD; an empty map
        // reports nothing.
        for (Map.Entry<String, Integer> entry : droppedEventsByBackend.entrySet()) {
            long totalDroppedEvents = entry.getValue();
            LogEventDropped.Reason reason = LogEventDropped.Reason.INVALID_PAYLOD;
            String backend = entry.getKey();
            logSource.i.i(totalDroppedEvents, reason, backend);
        }
            return null;
        }
}
