/*
 * Merges the answer of a later purchase query into the purchases of an earlier one and delivers
 * the combined list through BillingManager.deliverResults. It is built with the first query's list
 * and result, which are used again if the later query fails. Both kind branches do the same work.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.AbstractCollection;
import java.util.List;

public final class PurchaseHistoryCollector implements PurchasesResponseListener {
  public final BillingResult billingResult;
  public final BillingManager manager;
  public final AbstractCollection purchases;
  public final int kind;

  public PurchaseHistoryCollector(BillingManager manager, List setupFinishedListener, BillingResult onPurchaseFinishedListener, int kind) {
      this.kind = kind;
      this.manager = manager;
      // The List parameter holds the first query's purchases and the BillingResult parameter holds the first
      // query's result, whatever their names say. A List that is not an AbstractCollection makes
      // this cast throw.
      this.purchases = (AbstractCollection) setupFinishedListener;
      this.billingResult = onPurchaseFinishedListener;
  }

  @Override
  public final void onQueryPurchasesResponse(BillingResult billingResult, List purchasesList) {
        switch (kind) {
            case 0: {
                BillingManager billingManager = manager;
                billingManager.getClass();
                // On success, the new purchases are appended to the first list, which changes the
                // caller's list itself, and the merged list is delivered with the new result. On
                // failure, the first list is delivered with the first result, so a failed later
                // query still reports the earlier purchases.
                if (billingResult.getResponseCode() == 0) {
                    purchases.addAll(purchasesList);
                    billingManager.deliverResults(billingResult, (List) purchases);
                } else {
                    billingManager.deliverResults(this.billingResult, (List) purchases);
                }
                return;
            }
            default: {
                BillingManager billingManager = manager;
                billingManager.getClass();
                // Same steps as kind 0.
                if (billingResult.getResponseCode() == 0) {
                    purchases.addAll(purchasesList);
                    billingManager.deliverResults(billingResult, (List) purchases);
                } else {
                    billingManager.deliverResults(this.billingResult, (List) purchases);
                }

            }
        }

  }
}
