package app.billing;

import android.view.View;

import com.ralnoro.iwawahome2.ui.ParentHomeAdCallback;

/**
 * kind picks the action, and owner is cast to the type that action needs: 0 queries the "inapp"
 * purchase history, 6 hides the parent homepage ad container; any other kind treats owner as a View.
 */
public final class CallbackTask implements Runnable  {
    public final Object owner;
    public final int kind;

    public CallbackTask(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0 :
                BillingManager client = (BillingManager) (this.owner);
                client.billingClient.queryPurchaseHistoryAsync( "inapp"  , new PurchaseHistoryListener(client, null, null));
                break;
            case 6 :
                ((ParentHomeAdCallback) (this.owner)).owner.activity.adContainer.setVisibility(View.GONE);
                break;
            default :
                View view = ((View) owner);
                view.requestFocus();
        }

    }
}
