package com.ralnoro.iwawahome2.utils;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.ralnoro.iwawahome2.utils.billing.Inventory;
import com.ralnoro.iwawahome2.utils.billing.Purchase;
import com.ralnoro.iwawahome2.utils.billing.PurchaseResult;

import java.util.Collections;
import java.util.List;

/**
 * In-app purchases of single products for the game screens, over the billing client: on setup it reports the owned
 * products (the inventory); purchase(sku) runs the store's purchase flow and reports its result.
 */
public class BillingHelper implements PurchasesUpdatedListener {
    private final Activity activity;
    private BillingClient client;
    private OnPurchaseListener listener;

    public BillingHelper(Activity activity) {
        this.activity = activity;
        client = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (listener != null) {
                    listener.onSetupFinished(new PurchaseResult(result.getResponseCode(), result.getDebugMessage()));
                }
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryInventory();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    public void setOnPurchaseListener(OnPurchaseListener listener) {
        this.listener = listener;
    }

    private void queryInventory() {
        client.queryPurchasesAsync(BillingClient.ProductType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, List<com.android.billingclient.api.Purchase> purchases) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && listener != null) {
                    Inventory inventory = new Inventory();
                    for (com.android.billingclient.api.Purchase purchase : purchases) {
                        for (String sku : purchase.getProducts()) {
                            inventory.addOwnedSku(sku);
                        }
                    }
                    listener.onQueryInventoryFinished(inventory);
                }
            }
        });
    }

    public void purchase(String sku) {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(sku).setProductType(BillingClient.ProductType.INAPP).build()))
                .build();
        client.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult result, List<ProductDetails> details) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && !details.isEmpty()) {
                    client.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(details.get(0)).build()))
                            .build());
                } else {
                    int code = result.getResponseCode() == BillingClient.BillingResponseCode.OK
                            ? BillingClient.BillingResponseCode.ITEM_UNAVAILABLE : result.getResponseCode();
                    finished(new PurchaseResult(code, "The item is not available for purchase"), null);
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<com.android.billingclient.api.Purchase> purchases) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (com.android.billingclient.api.Purchase purchase : purchases) {
                for (String sku : purchase.getProducts()) {
                    finished(new PurchaseResult(0, "OK"), new Purchase(sku));
                }
            }
        } else {
            int code = result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED ? -1005 : result.getResponseCode();
            finished(new PurchaseResult(code, result.getDebugMessage()), null);
        }
    }

    private void finished(PurchaseResult result, Purchase purchase) {
        if (listener != null) {
            listener.onPurchaseFinished(result, purchase);
        }
    }

    /** The billing client reports purchases through onPurchasesUpdated, so no activity result is its. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        listener = null;
        if (client != null) {
            client.endConnection();
            client = null;
        }
    }

    public interface OnPurchaseListener {
        void onQueryInventoryFinished(Inventory inventory);

        void onSetupFinished(PurchaseResult result);

        void onFindPurchase(Purchase purchase);

        void onNotFindPurchase(Purchase purchase);

        void onPurchaseFinished(PurchaseResult result, Purchase purchase);
    }
}
