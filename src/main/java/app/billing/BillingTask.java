/*
 * Runs one billing action on a BillingManager, chosen by kind. Kind 0 builds a single-product flow
 * with subscription update params and opens it on manager.activity. Any other kind turns data into
 * a product details query that goes to queryProductDetailsAsync, and extra receives the results as
 * the listener.
 */
package app.billing;

import android.text.TextUtils;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public final class BillingTask implements Runnable {
    public final BillingManager client;
    public final Object data;
    public final String tag;
    public final Object extra;
    /**
     * Selects the branch in run: 0 starts the update flow, and every other value runs the product
     * details query.
     */
    public final int kind;

    public BillingTask(BillingManager client, Object data, String tag, Object extra, int kind) {
        this.kind = kind;
        this.client = client;
        this.data = data;
        this.tag = tag;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 :
                BillingManager manager = (BillingManager) client;
                // data is the product, tag its offer token, extra the token of the purchase it
                // replaces.
                BillingFlowParams.ProductDetailsParams product = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails((ProductDetails) data).setOfferToken(tag).build();
                String oldSkuToken = (String) extra;
                // A null or empty old token throws IllegalArgumentException before any flow is
                // built, so kind 0 can only replace an existing purchase.
                if (TextUtils.isEmpty(oldSkuToken)) {
                    throw new IllegalArgumentException("Old SKU purchase information(token/id) or original external transaction id must be provided.");
                }
                // The only entry in the product list is the one product, and the update params
                // link the new offer to the purchase that oldSkuToken identifies.
                BillingFlowParams params = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(new ArrayList<>(Collections.singletonList(product)))
                        .setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                .setOldPurchaseToken(oldSkuToken).build())
                        .build();
                manager.billingClient.launchBillingFlow(manager.activity, params);
                break;
            default :
                manager = (BillingManager) client;
                ArrayList<QueryProductDetailsParams.Product> list = new ArrayList<>();
                // Each id in data becomes one Product, and all of them share tag as their type.
                // For example, ids [a, b] with tag "subs" give two entries.
                Iterator iterator = ((ArrayList<String>) data).iterator();
                while (iterator.hasNext()) {
                    String sub = (String) iterator.next();
                    list.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sub).setProductType(tag).build());
                }
                // An empty id list throws here, so no request is sent and the listener is never
                // called.
                if (list.isEmpty()) {
                    throw new IllegalArgumentException("Product list cannot be empty.");
                }
                manager.billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(list).build(),
                        (ProductDetailsResponseListener) extra);
                break;
        }
    }
}
