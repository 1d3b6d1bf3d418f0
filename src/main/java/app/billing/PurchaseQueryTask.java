/*
 * Starts or reports purchase queries for a BillingManager according to kind. Kind 0 passes the
 * manager's current purchases list to its listener's onPurchasesLoaded. Kind 1 queries inapp
 * purchase history with a PurchaseHistoryListener. Any other kind queries inapp purchases with a
 * kind-1 PurchaseListener, which chains a subs query before delivering.
 */
package app.billing;

import java.util.ArrayList;

import com.android.billingclient.api.BillingClient;

public final class PurchaseQueryTask implements Runnable {
  public final int kind;
  public final BillingManager manager;

  public PurchaseQueryTask(BillingManager manager, int kind) {
      this.kind = kind;
      this.manager = manager;
  }

  @Override
  public final void run() {
        switch (kind) {
            case 0: {
                BillingManager billingManager = manager;
                // The manager's own list object is passed to the listener; no copy is made here.
                ArrayList currentPurchases = billingManager.purchases;
                BillingManager.BillingManagerListener billingManagerListener =
                        (BillingManager.BillingManagerListener) billingManager.listener;
                ((BillingManager.BillingManagerListener) billingManagerListener).
                        onPurchasesLoaded(currentPurchases);
                return;
            }
            case 1: {
                BillingManager billingManager = manager;
                BillingClient billingClient = billingManager.billingClient;
                PurchaseHistoryListener productPurchasesListener =
                        new PurchaseHistoryListener(billingManager, null, null);

                billingClient.queryPurchaseHistoryAsync("inapp", productPurchasesListener);
                return;
            }
            default: {
                BillingManager billingManager = manager;
                billingManager.getClass();
                // An exception thrown while starting the query is printed and swallowed, so run
                // still returns normally.
                try {
                    BillingClient billingClient = billingManager.billingClient;
                    PurchaseListener purchasesListener =
                            new PurchaseListener(billingManager, 1);

                    billingClient.queryPurchasesAsync("inapp", purchasesListener);

                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        }

  }
}
