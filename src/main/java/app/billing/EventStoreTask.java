/*
 * Implements two callbacks in one class, and kind together with the runtime types of owner, list
 * and extra decides what each field holds. As a purchase history listener, b appends converted
 * records to the list in this.list and hands it to a BillingManager. As an EventStore.Function,
 * apply either reads a Cursor to fill a ClientMetrics.Builder and returns the built ClientMetrics,
 * or writes one TransportEvent and its context, payload and metadata into an open SQLiteDatabase.
 * The metrics path groups rows by key in the map held in list before it adds them to the builder
 * in extra.
 */
package app.billing;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;

import eventstore.EventStore;
import eventstore.StoreConfig;
import eventstore.TimeWindowReader;
import logging.Logging;
import metrics.ClientMetrics;
import metrics.GlobalMetrics;
import metrics.SourceMetrics;
import metrics.StorageMetrics;
import metrics.TimeWindow;
import priority.PriorityMapping;
import transport.TransportContext;
import transport.TransportEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public final class EventStoreTask implements com.android.billingclient.api.g, EventStore.Function {
    public final Object owner;
    public final Object list;
    public final Object extra;
    public final int kind;

    public EventStoreTask(Object owner, Object list, int kind, Object extra) {
        this.kind = kind;
        this.owner = owner;
        this.list = list;
        this.extra = extra;
    }

    @Override
    public void b(com.android.billingclient.api.c_2 result, ArrayList records) {
        BillingManager client = (BillingManager) owner;
        int responseCode = result.a;
        ArrayList<Purchase> purchases = (ArrayList) list;

        if (responseCode == 0) {
            for (PurchaseHistoryRecord record : (ArrayList<PurchaseHistoryRecord>) records) {
                try {
                    Purchase purchase = new Purchase(record.a, record.b);
                    purchases.add(purchase);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            client.deliverResults(result, purchases);
        } else {
            client.deliverResults((com.android.billingclient.api.c_2) extra, purchases);
        }

    }

    @Override
    public Object apply(Object extra2) {
        // Kind 1 stores a TransportEvent using extra2 as the database, and every other kind builds
        // ClientMetrics using extra2 as a Cursor.
        switch (kind) {
            default :
                TimeWindow state2;
                Cursor cursor = (Cursor) extra2;
                EventStore client = (EventStore) owner;
                HashMap<String, List<LogEventDropped>> hashMap = (HashMap<String, List<LogEventDropped>>) list;
                // Each row gives a key in column 0, a reason number in column 1 and a count in
                // column 2. Rows that share a key go into the same list in cursor order.
                while (cursor.moveToNext()) {
                    String timestamp = cursor.getString(0);
                    int responseCode2 = cursor.getInt(1);
                    LogEventDropped.Reason eventCode2 = LogEventDropped.Reason.REASON_UNKNOWN;
                    // The stored number is compared with each known reason's number in turn, and
                    // any number that matches none of them becomes REASON_UNKNOWN.
                    LogEventDropped.Reason reason =
                            responseCode2 == eventCode2.getNumber()
                                    ? eventCode2
                                    : responseCode2 == LogEventDropped.Reason.MESSAGE_TOO_OLD.getNumber()
                                    ? LogEventDropped.Reason.MESSAGE_TOO_OLD
                                    : responseCode2 == LogEventDropped.Reason.CACHE_FULL.getNumber()
                                    ? LogEventDropped.Reason.CACHE_FULL
                                    : responseCode2 == LogEventDropped.Reason.PAYLOAD_TOO_BIG.getNumber()
                                    ? LogEventDropped.Reason.PAYLOAD_TOO_BIG
                                    : responseCode2 == LogEventDropped.Reason.MAX_RETRIES_REACHED.getNumber()
                                    ? LogEventDropped.Reason.MAX_RETRIES_REACHED
                                    : responseCode2 == LogEventDropped.Reason.INVALID_PAYLOD.getNumber()
                                    ? LogEventDropped.Reason.INVALID_PAYLOD
                                    : responseCode2 == LogEventDropped.Reason.SERVER_ERROR.getNumber()
                                    ? LogEventDropped.Reason.SERVER_ERROR
                                    : eventCode2;
                    // Only numbers that match no known reason are reported.
                    if (reason == eventCode2 && responseCode2 != eventCode2.getNumber()) {
                        Logging.debug(
                                "SQLiteEventStore",
                                "%n is not valid. No matched LogEventDropped-Reason found. Treated it as REASON_UNKNOWN",
                                Integer.valueOf(responseCode2));
                    }
                    long eventCount = cursor.getLong(2);
                    if (!hashMap.containsKey(timestamp)) {
                        hashMap.put(timestamp, new ArrayList<>());
                    }
                    hashMap.get(timestamp).add(new LogEventDropped(eventCount, reason));
                }
                // Each key becomes one SourceMetrics on the builder, so HashMap iteration order,
                // not row order, sets the order of sourceMetrics.
                for (Map.Entry<String, List<LogEventDropped>> entry :
                        hashMap.entrySet()) {
                    ClientMetrics.Builder metricsBuilder =
                            (ClientMetrics.Builder) extra;
                    String arrayLists = entry.getKey();
                    List<LogEventDropped> arrayLists2 = entry.getValue();
                    new ArrayList<>();
                    SourceMetrics cMetrics = new SourceMetrics(arrayLists, Collections.unmodifiableList(arrayLists2));
                    ClientMetrics.Builder cParentBuilder = metricsBuilder;
                    cParentBuilder.sourceMetrics.add(cMetrics);
                }
                // The current clock time goes to TimeWindowReader, and the result read from the
                // single global_log_event_state row is cast to the TimeWindow.
                long nowTimestamp = client.clock.getTime();
                SQLiteDatabase db = client.getDb();
                db.beginTransaction();
                try {
                    String str = "SELECT last_metrics_upload_ms FROM global_log_event_state LIMIT 1";
                    state2 = (TimeWindow) EventStore.tryWithCursor(
                            db.rawQuery(str, new String[0]), new TimeWindowReader(nowTimestamp));
                    db.setTransactionSuccessful();
                } finally {
                    // endTransaction runs in finally, so the transaction is closed even if the
                    // read throws. When setTransactionSuccessful was not reached, it rolls back.
                    db.endTransaction();
                }
                // Used size is page_count times page_size. For example, 250 pages of 4096 bytes
                // give 1,024,000 bytes, which are reported against the limit in
                // StoreConfig.DEFAULT rather than client.config.
                long pageCount = client.getDb().compileStatement("PRAGMA page_count").simpleQueryForLong();
                long pageSize = client.getDb().compileStatement("PRAGMA page_size").simpleQueryForLong();
                StorageMetrics storageMetrics =
                        new StorageMetrics(pageCount * pageSize, StoreConfig.DEFAULT.maxStorageSizeInBytes);
                GlobalMetrics cExtraBuilder = new GlobalMetrics(storageMetrics);
                ((ClientMetrics.Builder) extra).timeWindow = state2;
                ((ClientMetrics.Builder) extra).globalMetrics = cExtraBuilder;
                ((ClientMetrics.Builder) extra).namespace = client.namespaceSupplier.get();
                // The result takes the builder's four fields, with sourceMetrics wrapped as an
                // unmodifiable list.
                return new ClientMetrics(((ClientMetrics.Builder) extra).timeWindow, Collections.unmodifiableList(((ClientMetrics.Builder) extra).sourceMetrics), ((ClientMetrics.Builder) extra).globalMetrics, ((ClientMetrics.Builder) extra).namespace);
            case 1 :
                EventStore client2 = (EventStore) owner;
                SQLiteDatabase db2 = (SQLiteDatabase) extra2;
                long pageCount2 = client2.getDb().compileStatement("PRAGMA page_count").simpleQueryForLong();
                long pageSize2 = client2.getDb().compileStatement("PRAGMA page_size").simpleQueryForLong();
                long sizeLimit = client2.config.getMaxStorageSizeInBytes();
                Long transportContextId = null;
                // The test is >=, so a store exactly at its limit already counts as full. For
                // example, 1000 pages of 4096 bytes against a 4,096,000-byte limit writes nothing,
                // records one CACHE_FULL drop for the event's transport name, and returns -1.
                if (pageCount2 * pageSize2 >= sizeLimit) {
                    ((EventStore) owner).recordLogEventDropped(1L, LogEventDropped.Reason.CACHE_FULL, ((TransportEvent) list).getTransportName());
                } else {
                    Long lTmp;
                    // An existing context row is reused. Otherwise a new transport_contexts row is
                    // inserted with next_request_ms 0, and its row id is used.
                    if ((lTmp = EventStore.getTransportContextId(db2, (TransportContext) extra)) != null) {
                        transportContextId = lTmp;
                    } else {
                        long insert;
                        ContentValues values = new ContentValues();
                        values.put("backend_name", ((TransportContext) extra).backendName);
                        values.put("priority", PriorityMapping.toInt(((TransportContext) extra).priority));
                        values.put("next_request_ms", 0);
                        byte[] bytes = ((TransportContext) extra).extras;
                        // Extras are stored as Base64 text with flags 0, and the column is left
                        // out when they are null.
                        if (bytes != null) values.put("extras", Base64.encodeToString(bytes, 0));
                        insert = db2.insert("transport_contexts", null, values);
                        transportContextId = insert;
                    }

                    long contextId = transportContextId;
                    int maxByteSize = client2.config.getMaxBlobByteSizePerRow();
                    byte[] payloadBytes = ((TransportEvent) list).getPayload().bytes;
                    // A payload no larger than the per-row limit stays in the events row. A larger
                    // one leaves an empty array there and is written to event_payloads after the
                    // event id is known.
                    boolean inline = payloadBytes.length <= maxByteSize;
                    ContentValues values2 = new ContentValues();
                    values2.put("context_id", contextId);
                    values2.put("transport_name", ((TransportEvent) list).getTransportName());
                    values2.put("timestamp_ms", ((TransportEvent) list).getEventMillis());
                    values2.put("uptime_ms", ((TransportEvent) list).getUptimeMillis());
                    values2.put("payload_encoding", ((TransportEvent) list).getPayload().encoding.name);
                    values2.put("code", ((TransportEvent) list).getCode());
                    values2.put("num_attempts", 0);
                    values2.put("inline", inline);
                    values2.put("payload", inline ? payloadBytes : new byte[0]);
                    long insertedEventId = db2.insert("events", null, values2);
                    // Payloads too large for one row are stored in numbered chunks.
                    if (!inline) {
                        // The chunk count rounds up. For example, 2,500 bytes with a 1,000-byte
                        // limit give 3 chunks: bytes 0-999, 1000-1999 and 2000-2499, numbered 1 to
                        // 3.
                        int chunks = (int) Math.ceil(((double) payloadBytes.length /
                                (double) maxByteSize));
                        int arrayLists = 1;
                        while (arrayLists <= chunks) {
                            byte[] bytes2 = Arrays.copyOfRange(
                                    payloadBytes,
                                    (arrayLists - 1) * maxByteSize,
                                    Math.min(arrayLists * maxByteSize, payloadBytes.length));
                            ContentValues values3 = new ContentValues();
                            values3.put("event_id", insertedEventId);
                            values3.put("sequence_num", arrayLists);
                            values3.put("bytes", bytes2);
                            db2.insert("event_payloads", null, values3);
                            arrayLists++;
                        }
                    }
                    // Each metadata pair becomes one event_metadata row linked by the new event
                    // id.
                    for (Map.Entry entry :
                            Collections.unmodifiableMap(((TransportEvent) list).getMetadata()).entrySet()) {
                        ContentValues values = new ContentValues();
                        values.put("event_id", insertedEventId);
                        values.put("name", (String) entry.getKey());
                        values.put("value", (String) entry.getValue());
                        db2.insert("event_metadata", null, values);
                    }
                    // This id is the events row id, and the payload chunks and metadata rows point
                    // to it.
                    return insertedEventId;
                }
                // Reached only when the store was full, so nothing was inserted.
                return -1L;
        }
    }
}
