package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands a SKU details result to the listener on the manager's handler.
 */
public final class SkuDetailsCallback implements SkuDetailsResponseListener {
    public final BillingManager manager;
    public final SkuDetailsResponseListener listener;

    public SkuDetailsCallback(BillingManager manager, SkuDetailsResponseListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onSkuDetailsResponse(final BillingResult billingResult, final List<SkuDetails> list) {
        manager.handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(billingResult, list == null ? new ArrayList<SkuDetails>() : list);
            }
        });
    }
}
