package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Purchase history, in two stages. The first ("inapp", no earlier list) turns the records into
 * purchases and, when the client is ready, asks for the "subs" history with a second stage that
 * holds that list and result; otherwise it hands the list on at once. The second stage appends its
 * records when its result is 0 and hands the merged list on, else the first result with the first
 * list. A record whose JSON fails to parse is logged and dropped.
 */
public final class PurchaseHistoryListener implements PurchaseHistoryResponseListener {
    public final BillingManager manager;
    public final ArrayList<Purchase> purchases;
    public final BillingResult firstResult;

    public PurchaseHistoryListener(BillingManager manager, ArrayList<Purchase> purchases, BillingResult firstResult) {
        this.manager = manager;
        this.purchases = purchases;
        this.firstResult = firstResult;
    }

    @Override
    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
        if (purchases == null) {
            ArrayList<Purchase> list2 = new ArrayList<>();
            if (list != null) {
                for (PurchaseHistoryRecord record : list) {
                    try {
                        list2.add(new Purchase(record.getOriginalJson(), record.getSignature()));
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            if (manager.isReady()) {
                manager.billingClient.queryPurchaseHistoryAsync("subs", new PurchaseHistoryListener(manager, list2, billingResult));
            } else {
                manager.deliverResults(billingResult, list2);
            }
            return;
        }
        if (billingResult.getResponseCode() == 0) {
            for (PurchaseHistoryRecord record : list) {
                try {
                    purchases.add(new Purchase(record.getOriginalJson(), record.getSignature()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            manager.deliverResults(billingResult, purchases);
        } else {
            manager.deliverResults(firstResult, purchases);
        }
    }
}
