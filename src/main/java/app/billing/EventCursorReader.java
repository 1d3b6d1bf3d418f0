/*
 * Serves four unrelated callback interfaces, and each method reads the owner, results and type
 * fields as different types. apply walks a cursor of stored event rows. It rebuilds each event
 * with an inline payload or one assembled from event_payloads chunks, then appends one j1.b per
 * row to the results list. b turns purchase history records into Purchase objects and passes them
 * to BillingManager.deliverResults, while execute and get forward their fields to other objects.
 * Callers must fill the fields with the types the method they trigger expects.
 */
package app.billing;

import android.database.Cursor;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.google.firebase.firestore.local.LocalStore;
import com.google.firebase.firestore.model.SnapshotVersion;
import com.google.firebase.firestore.remote.RemoteEvent;
import com.google.firebase.firestore.util.Supplier;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public final class EventCursorReader implements com.android.billingclient.api.g, Supplier, k1.a_2.a_3, j1.k.a_2 {
  /**
   * In apply this is a j1.k, in b a BillingManager, in execute an h1.a_2, and in get a LocalStore.
   */
  public final Object owner;
  public final Object results;
  public final Object type;

  public EventCursorReader(Object owner, Object results, Object type) {
        this.owner = owner;
        this.results = results;
        this.type = type;

    }

    @Override
    public Object apply(Object o) {
        Cursor cursor = (Cursor) o;
        j1.k store = (j1.k) owner;
        store.getClass();
        while (cursor.moveToNext()) {
            long id = cursor.getLong(0);
            // Any non-zero value in column 7 takes the payload from column 5; zero reads it from
            // event_payloads by the id in column 0.
            int isInline = cursor.getInt(7) != 0 ? 1 : 0;
            c1.b.a_2 builder = new c1.b.a_2();
            builder.f = new HashMap<>();
            String transportName = cursor.getString(1);
            // Rows already appended to results stay there when this throws.
            if (transportName == null) {
                throw new NullPointerException("Null transportName");
            }
            builder.a = transportName;
            builder.d = cursor.getLong(2);
            builder.e = cursor.getLong(3);
            if (isInline != 0) {
                String encodingName = cursor.getString(4);
                // A null encoding name in column 4 falls back to the static j1.k.f.
                Z0.b encoding = encodingName == null ? j1.k.f : new Z0.b(encodingName);
                byte[] inlinePayload = cursor.getBlob(5);
                builder.c = new c1.g(encoding, inlinePayload);
            } else {
                String encodingName = cursor.getString(4);
                Z0.b encoding = encodingName == null ? j1.k.f : new Z0.b(encodingName);
                // The payload is stored in chunks ordered by sequence number
                Cursor payloadCursor = store.k()
                        .query("event_payloads", new String[]{"bytes"}, "event_id = ?", new String[]{String.valueOf(id)},
                        null, null, "sequence_num");
                // Chunks are first gathered to learn the total size and then copied in order; for
                // chunks of 3 and 5 bytes, the array holds 8 bytes, and the second chunk starts at
                // offset 3.
                byte[] bytes;
                try {
                    ArrayList chunks = new ArrayList<>();
                    int totalLength = 0;
                    while (payloadCursor.moveToNext()) {
                        byte[] chunk = payloadCursor.getBlob(0);
                        chunks.add(chunk);
                        totalLength += chunk.length;
                    }
                    bytes = new byte[totalLength];
                    int offset = 0;
                    for (int chunkIndex = 0; chunkIndex < chunks.size(); chunkIndex++) {
                        byte[] chunk = (byte[]) chunks.get(chunkIndex);
                        System.arraycopy(chunk, 0, bytes, offset, chunk.length);
                        offset += chunk.length;
                    }
                } finally {
                    // The inner cursor is closed even if reading fails; the outer cursor is left
                    // for the caller.
                    payloadCursor.close();
                }
                builder.c = new c1.g(encoding, bytes);
            }
            // A null column 6 leaves builder.b unset.
            if (!cursor.isNull(6)) {
                builder.b = cursor.getInt(6);
            }
            c1.b event = builder.b();
            c1.d context = (c1.d) type;
            j1.b persistedEvent = new j1.b(id, context, event);
            ((ArrayList) results).add(persistedEvent);
        }
        // The output goes to the results list; apply itself returns null.
        return null;
    }

    @Override
    public void b(com.android.billingclient.api.c_2 billingResult, ArrayList list) {
        BillingManager manager = (BillingManager) owner;
        manager.getClass();
        int responseCode = billingResult.a;
        ArrayList purchases = (ArrayList) results;
        // On code 0 with a list, a record whose JSON fails to parse is printed and skipped, and
        // the rest are delivered with this result.
        if (responseCode == 0 && list != null) {
            for (PurchaseHistoryRecord record : (ArrayList<PurchaseHistoryRecord>) list) {
                try {
                    purchases.add(new Purchase(record.a, record.b));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            manager.deliverResults(billingResult, purchases);
        } else {
            // Otherwise the earlier result kept in type is delivered, along with whatever results
            // already holds.
            manager.deliverResults((com.android.billingclient.api.c_2) type, purchases);
        }
    }

@Override
public Object execute(){
      h1.a_2 scheduler = (h1.a_2)owner;
      j1.d limits = scheduler.d;
      Object o = results;
      c1.d event = (c1.d)o;
      c1.h_2 proto = (c1.h_2)type;
      limits.h(event, proto);
      scheduler.a.a(event,1);
      return null;
}

    @Override
    public Object get() {
        RemoteEvent remoteEvent = (RemoteEvent) results;
        SnapshotVersion version = (SnapshotVersion) type;
        // Returns whatever LocalStore.g gives for the stored remote event and snapshot version.
        return LocalStore.g((LocalStore) owner, remoteEvent, version);
    }


}
