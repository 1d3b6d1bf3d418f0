package app.billing;

import collections.CollectionUtils;

import net.CallAdapters;
import net.Callback;

import util.PathUtils;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.core.AsyncEventListener;
import com.google.firebase.firestore.core.FirestoreClient;
import com.google.firebase.firestore.util.AsyncQueue;
import com.ralnoro.zalvovex.iwawavideo.core.player.views.WebViewYouTubePlayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * Kind 0 launches a purchase flow, with an upgrade when a matching purchase exists. Kind 1 reports
 * a failure to a Callback. Kinds 2 to 4 forward to Firestore helpers. Any other kind runs a
 * JavaScript call in the player.
 */
public final class UiTask implements Runnable {
    public final Object owner;
    public final Object arg;
    public final Object arg2;
    public final int kind;

    /**
     * This constructor always sets kind 5, which reaches the default branch.
     */
    public UiTask(WebViewYouTubePlayer owner, String arg, ArrayList arg2) {
        kind = 5;
        this.owner = owner;
        this.arg = arg;
        this.arg2 = arg2;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 :
                BillingManager client = (BillingManager) (this.owner);
                com.android.billingclient.api.b.a_2 builder = com.android.billingclient.api.b.a();

                ArrayList<SkuDetails> list = new ArrayList<>();
                list.add((SkuDetails) (arg2));
                builder.b = list;
                // Find the first purchase that holds the given product id.
                Purchase mPurchaseToBeUpgraded = null;
                // Purchases are checked in list order, and only the first match is used.
                Iterator iterator = client.purchases.iterator();
                search:
                while (true) {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    Purchase purchase = (Purchase) iterator.next();
                    String productId = (String) arg;
                    Iterator it = purchase.b().iterator();
                    while (true) {
                        if (!it.hasNext()) break;
                        if (it.next().equals(productId)) {
                            mPurchaseToBeUpgraded = purchase;
                            break search;
                        }
                    }
                }

                // With no matching purchase, the flow launches without any old purchase
                // information.
                if (mPurchaseToBeUpgraded != null) {
                    // Set up the update from the existing purchase
                    String oldSkuToken = mPurchaseToBeUpgraded.a();
                    boolean hasOldSkuPurchaseInformation = !TextUtils.isEmpty(oldSkuToken) || !TextUtils.isEmpty(null);
                    boolean isProrationModeSet = !TextUtils.isEmpty(null);
                    if (hasOldSkuPurchaseInformation && isProrationModeSet) {
                        throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
                    } else if (!hasOldSkuPurchaseInformation && !isProrationModeSet) {
                        throw new IllegalArgumentException("Old SKU purchase information(token/id) or original external transaction id must be provided.");
                    }
                    com.android.billingclient.api.b.c_2 oldSkuPurchaseInfo = new com.android.billingclient.api.b.c_2(); oldSkuPurchaseInfo.a = oldSkuToken; oldSkuPurchaseInfo.b = 1; oldSkuPurchaseInfo.c = 0;
                    com.android.billingclient.api.b.c_2.a_2 oldSkuPurchaseBuilder = new com.android.billingclient.api.b.c_2.a_2();
                    oldSkuPurchaseBuilder.a = oldSkuPurchaseInfo.a;
                    oldSkuPurchaseBuilder.c = oldSkuPurchaseInfo.b;
                    oldSkuPurchaseBuilder.d = oldSkuPurchaseInfo.c;
                    builder.d = oldSkuPurchaseBuilder;
                }
                com.android.billingclient.api.b params = builder.a();
                com.android.billingclient.api.a_2 billingClient = client.billingClient;
                billingClient.t(client.activity, params);
                break  ;
            case 1 :
                CallAdapters.ExecutorCall call = ((CallAdapters.ExecutorCall.ForwardingCallback) owner).this$0;
                ((Callback) arg2).onFailure(call, (Throwable) arg);
                break;
            case 2:
                AsyncEventListener.a((AsyncEventListener) owner, arg2, (FirebaseFirestoreException) arg);
                break  ;
            case 3 :
                FirestoreClient.e((FirestoreClient) (this.owner), (List) (this.arg2), (TaskCompletionSource) (this.arg));
                break  ;
            case 4 :
                AsyncQueue.c((Callable) (owner), (Executor) (arg2), (TaskCompletionSource) (arg));
                break  ;
            default :
                // The values in arg2 are joined with commas into one call. For example, arg
                // "seekTo" with arg2 [12, true] loads "javascript:seekTo(12,true)".
                String script = CollectionUtils.joinToString((ArrayList) arg2, ",",
                        null, null, null, 62);

                String command_ = PathUtils.appendAll(new StringBuilder("javascript:"), (String) arg, "(", script, ")");

                ((WebViewYouTubePlayer) owner).loadUrl(command_);
                break;
        }
    }

    /**
     * Parameter order differs from field order: arg2 comes before kind, and arg comes last.
     */
    public UiTask(Object owner, Object arg2, int kind, Object arg) {
        this.kind = kind;
        this.owner = owner;
        this.arg2 = arg2;
        this.arg = arg;
    }
}
