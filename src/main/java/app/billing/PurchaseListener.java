/*
 * Runs as the first-stage purchase listener. After one query answers, it starts a subs purchase
 * query and gives the first answer to a PurchaseHistoryCollector, so both sets reach
 * deliverResults together. When the manager is not ready, the first answer is delivered alone. The
 * kinds differ only in how the subs query is issued: kind 0 builds QueryPurchasesParams, and any
 * other kind passes the product type string.
 */
package app.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.List;

public final class PurchaseListener implements PurchasesResponseListener {
  public final int kind;
  public final BillingManager manager;

  public PurchaseListener(BillingManager manager, int kind) {
      this.kind = kind;
      this.manager = manager;
  }

  @Override
  public final void onQueryPurchasesResponse(BillingResult billingResult, List purchasesList) {
        switch (kind) {
            case 0: {
                BillingManager billingManager = manager;
                // Either path ends in a deliverResults call: directly here, or through the
                // collector once the subs query answers.
                if (billingManager.isReady()) {
                    BillingClient billingClient = billingManager.billingClient;
                    QueryPurchasesParams queryPurchaseHistoryParams =
                            QueryPurchasesParams.newBuilder().setProductType("subs").build();

                    PurchaseHistoryCollector listener =
                            new PurchaseHistoryCollector(
                                    billingManager, purchasesList, billingResult, 0);

                    billingClient.queryPurchasesAsync(queryPurchaseHistoryParams, listener);
                } else {
                    billingManager.deliverResults(billingResult, purchasesList);
                }
                break;
            }
            default: {
                BillingManager billingManager = manager;
                if (billingManager.isReady()) {
                    BillingClient billingClient = billingManager.billingClient;
                    PurchasesResponseListener purchasesListener =
                            new PurchaseHistoryCollector(
                                    billingManager, purchasesList, billingResult, 1);

                    // Same chain as kind 0, using the queryPurchasesAsync overload that takes the
                    // product type string.
                    billingClient.queryPurchasesAsync("subs", purchasesListener);
                } else {
                    billingManager.deliverResults(billingResult, purchasesList);
                }
                return;
            }
        }

  }
}
