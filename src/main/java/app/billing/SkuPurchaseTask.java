package app.billing;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;

/**
 * Kind 0 launches a purchase flow for one SKU (billing clients without product details).
 */
public final class SkuPurchaseTask implements Runnable {
    public final int kind;
    public final BillingManager manager;
    public final SkuDetails skuDetails;

    public SkuPurchaseTask(int kind, BillingManager manager, SkuDetails skuDetails) {
        this.kind = kind;
        this.manager = manager;
        this.skuDetails = skuDetails;
    }

    @Override
    public final void run() {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        manager.billingClient.launchBillingFlow(manager.activity, params);
    }
}
