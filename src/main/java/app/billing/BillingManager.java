package app.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The one billing front for BillingActivity and KidLoginPageActivity: connects the billing client,
 * runs the billing tasks of this package once it is ready, and hands purchases to the listener.
 */
public final class BillingManager implements PurchasesUpdatedListener {
    public BillingClient billingClient;
    public final Activity activity;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Object listener;
    public final ArrayList<Purchase> purchases = new ArrayList<>();
    /** The response code of the last connection; -1 until the client has answered. */
    public int state = -1;
    /** 0 disconnected, 1 connecting, 2 connected, 3 closed. */
    public int connectionState = 0;

    public BillingManager(Activity activity, BillingManagerListener listener) {
        this.activity = activity;
        this.listener = listener;
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        queryPurchases();
    }

    public boolean isReady() {
        return billingClient != null && billingClient.isReady();
    }

    public boolean isProductDetailsSupported() {
        return billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS).getResponseCode()
                == BillingClient.BillingResponseCode.OK;
    }

    public void executeServiceRequest(Runnable runnable) {
        if (isReady()) {
            runnable.run();
        } else {
            connect(runnable);
        }
    }

    public void connect() {
        connect(null);
    }

    private void connect(final Runnable onConnected) {
        connectionState = 1;
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                state = billingResult.getResponseCode();
                connectionState = state == BillingClient.BillingResponseCode.OK ? 2 : 0;
                ((BillingManagerListener) listener).onBillingSetupFinished(billingResult);
                if (state == BillingClient.BillingResponseCode.OK && onConnected != null) {
                    onConnected.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                connectionState = 0;
            }
        });
    }

    /** Queries "inapp" purchases, then "subs", and delivers both (PurchaseQueryTask, PurchaseListener). */
    public void queryPurchases() {
        executeServiceRequest(new PurchaseQueryTask(this, 2));
    }

    /** Result of a purchase flow. */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        } else {
            Log.i("BillingManager", "onPurchasesUpdated: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        }
    }

    /** Result of a purchases or history query: the listener gets the whole list, then each purchase. */
    public void deliverResults(BillingResult billingResult, List list) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.i("BillingManager", "query purchases: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
            return;
        }
        purchases.clear();
        purchases.addAll(list);
        handler.post(new PurchaseQueryTask(this, 0));
        for (Purchase purchase : purchases) {
            handlePurchase(purchase);
        }
    }

    /** A bought purchase is acknowledged once; the listener hears of it when it is acknowledged. */
    private void handlePurchase(final Purchase purchase) {
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        if (purchase.isAcknowledged()) {
            handler.post(new PurchaseAckTask(this, purchase, 0));
            return;
        }
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    handler.post(new PurchaseAckTask(BillingManager.this, purchase, 1));
                } else {
                    Log.i("BillingManager", "acknowledge fail: " + billingResult.getDebugMessage());
                }
            }
        });
    }

    public void release() {
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
        connectionState = 3;
    }

    /** The first subscription offer of a product, or null for a one-time product. */
    public static ProductDetails.SubscriptionOfferDetails getOfferDetails(ProductDetails productDetails) {
        List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
        return offers == null || offers.isEmpty() ? null : offers.get(0);
    }

    /** BillingActivity and KidLoginPageActivity implement the setup and purchase-list callbacks under different names. */
    public interface BillingManagerListener {
        default void onBillingSetupFinished(BillingResult billingResult) {
            onBillingResult(billingResult);
        }

        default void onBillingResult(BillingResult billingResult) {
        }

        default void onPurchaseUpdated(Purchase purchase) {
        }

        default void onPurchasesLoaded(ArrayList purchases) {
            onPurchasesRestored(purchases);
        }

        default void onPurchasesRestored(ArrayList purchases) {
        }
    }
}
