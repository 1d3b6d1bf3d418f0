/*
 * Builds one SKU purchase flow from the SkuDetails in arg2 and opens it on the manager's activity.
 * Before building it, run scans client.purchases in iteration order for the first purchase whose
 * SKU list contains arg. That purchase's token, if one is found, becomes the old token, and with
 * no match the flow is built from the SkuDetails alone.
 */
package app.billing;

import android.text.TextUtils;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.Iterator;

/**
 * Kind 0 launches a SKU purchase flow, as an upgrade when a purchase of the old SKU exists.
 */
public final class UiTask implements Runnable {
    public final Object owner;
    public final Object arg;
    public final Object arg2;
    public final int kind;

    @Override
    public final void run() {
        switch (kind) {
            case 0 :
                BillingManager client = (BillingManager) (this.owner);
                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder().setSkuDetails((SkuDetails) (arg2));
                // Find the first purchase that holds the given product id.
                Purchase mPurchaseToBeUpgraded = null;
                Iterator iterator = client.purchases.iterator();
                // The label lets a match in the inner SKU loop end both loops at once. Without it
                // the scan would go on, and a later matching purchase could replace the first.
                search:
                while (true) {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    Purchase purchase = (Purchase) iterator.next();
                    String productId = (String) arg;
                    Iterator it = purchase.getSkus().iterator();
                    while (true) {
                        if (!it.hasNext()) break;
                        if (it.next().equals(productId)) {
                            mPurchaseToBeUpgraded = purchase;
                            break search;
                        }
                    }
                }

                if (mPurchaseToBeUpgraded != null) {
                    // Set up the update from the existing purchase
                    String oldSkuToken = mPurchaseToBeUpgraded.getPurchaseToken();
                    // A matched purchase with a null or empty token throws
                    // IllegalArgumentException, and no flow is launched.
                    if (TextUtils.isEmpty(oldSkuToken)) {
                        throw new IllegalArgumentException("Old SKU purchase information(token/id) or original external transaction id must be provided.");
                    }
                    builder.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                            .setOldPurchaseToken(oldSkuToken).build());
                }
                BillingFlowParams params = builder.build();
                client.billingClient.launchBillingFlow(client.activity, params);
                break  ;
            // Any kind other than 0 does nothing.
            default :
                break;
        }
    }

    /**
     * The argument order differs from the field order: arg2, the SkuDetails, comes before kind,
     * and arg, the SKU id compared in run, comes last.
     */
    public UiTask(Object owner, Object arg2, int kind, Object arg) {
        this.kind = kind;
        this.owner = owner;
        this.arg2 = arg2;
        this.arg = arg;
    }
}
