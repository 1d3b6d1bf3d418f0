/*
 * Hands one purchase to the manager's listener through onPurchaseUpdated on the thread that runs
 * it. Both switch branches make the same call, so kind does not change the outcome. The listener
 * is cast at run time, so a listener of another type throws ClassCastException then.
 */
package app.billing;

import com.android.billingclient.api.Purchase;

public final class PurchaseAckTask implements Runnable {
  public final BillingManager manager;
  public final Purchase purchase;
  public final int kind;

  public PurchaseAckTask(BillingManager manager, Purchase purchase, int kind) {
      this.kind = kind;
      this.manager = manager;
      this.purchase = purchase;
  }

  @Override
  public final void run() {
        switch (kind) {
            case 0:
                ((BillingManager.BillingManagerListener) manager.listener).onPurchaseUpdated(purchase);
                break;
            default:
                ((BillingManager.BillingManagerListener) manager.listener).onPurchaseUpdated(purchase);
                return;
        }

  }
}
