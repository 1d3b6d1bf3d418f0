package app.billing;

import java.util.AbstractCollection;
import java.util.List;

/**
 * Second-stage callback. It merges a follow-up query's results into the first query's list and
 * delivers once.
 */
public final class PurchaseHistoryCollector implements com.android.billingclient.api.h_2 {
  public final com.android.billingclient.api.c_2 billingResult;
  public final BillingManager manager;
  public final AbstractCollection purchases;
  public final int kind;

  public PurchaseHistoryCollector(BillingManager manager, List setupFinishedListener, com.android.billingclient.api.c_2 onPurchaseFinishedListener, int kind) {
      this.kind = kind;
      this.manager = manager;
      // The List parameter holds the first query's purchases and the c_2 parameter holds the first
      // query's result, whatever their names say. A List that is not an AbstractCollection makes
      // this cast throw.
      this.purchases = (AbstractCollection) setupFinishedListener;
      this.billingResult = onPurchaseFinishedListener;
  }

  @Override
  public final void c(com.android.billingclient.api.c_2 billingResult, List purchasesList) {
        switch (kind) {
            case 0: {
                BillingManager billingManager = manager;
                billingManager.getClass();
                // Only code 0 appends the new entries and reports the second result. A null
                // purchasesList here makes addAll throw NullPointerException.
                if (billingResult.a == 0) {
                    purchases.addAll(purchasesList);
                    billingManager.deliverResults(billingResult, (List) purchases);
                } else {
                    // On any other code, the first query's result is reported with only the first
                    // query's purchases.
                    billingManager.deliverResults(this.billingResult, (List) purchases);
                }
                return;
            }
            default: {
                BillingManager billingManager = manager;
                billingManager.getClass();
                if (billingResult.a == 0) {
                    purchases.addAll(purchasesList);
                    billingManager.deliverResults(billingResult, (List) purchases);
                } else {
                    billingManager.deliverResults(this.billingResult, (List) purchases);
                }

            }
        }

  }
}
