package app.billing;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.common.collect.ImmutableList;
import com.google.firebase.firestore.core.FirestoreClient;

import java.util.ArrayList;

/**
 * The first constructor sets kind 0, which launches a purchase for one product. The second sets
 * kind 1, which forwards to FirestoreClient.i.
 */
public final class PurchaseTask implements Runnable {
    public final Object client;
    public final String productId;
    public final Object listener;
    public final int kind;

    public PurchaseTask(BillingManager client, com.android.billingclient.api.e productDetails, String productId) {
        kind = 0;
        this.client = client;
        // listener holds the product details for kind 0 and a TaskCompletionSource for kind 1.
        this.listener = productDetails;
        this.productId = productId;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 :
                BillingManager manager = (BillingManager) (this.client);
                com.android.billingclient.api.b.b_2.a_2 builder = new com.android.billingclient.api.b.b_2.a_2();
                builder.b((com.android.billingclient.api.e) (listener));
                builder.b = productId;

                // Exactly one product goes into the flow, and no old purchase information is set.
                ImmutableList products = ImmutableList.of(builder.a());
                com.android.billingclient.api.b.a_2 builder2 = com.android.billingclient.api.b.a();
                builder2.a = new ArrayList<>(products);
                builder2.c = true;
                com.android.billingclient.api.b params = builder2.a();
                com.android.billingclient.api.a_2 billingClient = manager.billingClient;
                billingClient.t(manager.activity, params);
                break;
            default :
                FirestoreClient.i((FirestoreClient) (this.client), this.productId, (TaskCompletionSource) (this.listener));
        }

    }

    public PurchaseTask(FirestoreClient client, String productId, TaskCompletionSource taskCompletionSource) {
        this.client = client;
        this.productId = productId;
        this.listener = taskCompletionSource;

        kind = 1;
    }
}
