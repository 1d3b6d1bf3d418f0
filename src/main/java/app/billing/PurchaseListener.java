package app.billing;

import java.util.List;

/**
 * Callback for one purchase query. When the client is ready it starts a "subs" query, and
 * PurchaseHistoryCollector adds those results to this same list before delivery.
 */
public final class PurchaseListener implements com.android.billingclient.api.h_2 {
  public final int kind;
  public final BillingManager manager;

  public PurchaseListener(BillingManager manager, int kind) {
      this.kind = kind;
      this.manager = manager;
  }

  @Override
  public final void c(com.android.billingclient.api.c_2 billingResult, List purchasesList) {
        switch (kind) {
            case 0: {
                BillingManager billingManager = manager;
                // When not ready, only this first result and its list are delivered.
                if (billingManager.isReady()) {
                    com.android.billingclient.api.a_2 billingClient = billingManager.client;
                    com.android.billingclient.api.k.a_2 paramsBuilder =
                            new com.android.billingclient.api.k.a_2();
                    paramsBuilder.a = "subs";
                    com.android.billingclient.api.k queryPurchaseHistoryParams =
                            new com.android.billingclient.api.k(paramsBuilder);

                    // The collector keeps this first billingResult to report if the "subs" query
                    // fails. It appends to purchasesList, so that list must be a mutable
                    // AbstractCollection, since the collector's constructor casts it.
                    PurchaseHistoryCollector listener =
                            new PurchaseHistoryCollector(
                                    billingManager, purchasesList, billingResult, 0);

                    billingClient.A(queryPurchaseHistoryParams.a, listener);
                } else {
                    billingManager.deliverResults(billingResult, purchasesList);
                }
                break;
            }
            // Any kind other than 0 comes here. PurchaseQueryTask uses kind 1 after an "inapp"
            // query, so subscriptions are added to in-app results.
            default: {
                BillingManager billingManager = manager;
                if (billingManager.isReady()) {
                    com.android.billingclient.api.a_2 billingClient = billingManager.client;
                    com.android.billingclient.api.h_2 purchasesListener =
                            new PurchaseHistoryCollector(
                                    billingManager, purchasesList, billingResult, 1);

                    billingClient.A("subs", purchasesListener);
                } else {
                    billingManager.deliverResults(billingResult, purchasesList);
                }
                return;
            }
        }

  }
}
