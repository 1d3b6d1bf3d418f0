/*
 * Wraps a purchase lookup on a BillingManager in a Runnable, and kind, set at construction,
 * decides which lookup run performs.
 */
package app.billing;

import com.android.billingclient.api.BillingClient;

/**
 * Kind 0 queries "inapp" purchases through a PurchaseListener. Any other kind calls
 * queryPurchases.
 */
public final class  InAppQueryTask implements Runnable {
    public final BillingManager client;
    public final int kind;

    public InAppQueryTask(BillingManager client, int kind) {
        this.kind = kind;
        this.client = client;
    }

    @Override
    public final void run()
    {
        switch (kind) {
            case 0 :
                BillingManager manager = client;
                // Any exception from starting the query is printed and dropped, so run does not
                // throw on this path and the listener may never be called.
                try
                {
                    BillingClient billingClient = manager.billingClient;
                    PurchaseListener anonListener =
                            new PurchaseListener(manager,
                                    0);
                    billingClient.queryPurchasesAsync( "inapp", anonListener );
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            default :
                // This path has no catch, so exceptions from queryPurchases leave run.
                client.queryPurchases();
        }

    }
}
