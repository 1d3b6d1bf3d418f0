/*
 * Opens the billing flow for one product on manager.activity without subscription update params,
 * so the flow does not refer to an earlier purchase.
 */
package app.billing;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Launches a purchase for one subscription product with the chosen offer.
 */
public final class PurchaseTask implements Runnable {
    public final Object client;
    public final String productId;
    public final Object listener;
    public final int kind;

    public PurchaseTask(BillingManager client, ProductDetails productDetails, String productId) {
        // kind is always 0 here, and run never reads it.
        kind = 0;
        this.client = client;
        // listener holds the product details, productId the offer token.
        this.listener = productDetails;
        this.productId = productId;
    }

    @Override
    public final void run() {
        BillingManager manager = (BillingManager) (this.client);
        // The details held in listener and the offer token held in productId are combined into the
        // only entry of the product list.
        BillingFlowParams.ProductDetailsParams product = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails((ProductDetails) listener).setOfferToken(productId).build();
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(new ArrayList<>(Collections.singletonList(product))).build();
        manager.billingClient.launchBillingFlow(manager.activity, params);
    }
}
