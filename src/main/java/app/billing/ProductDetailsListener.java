package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.ralnoro.iwawahome2.ui.BillingActivity;
import com.ralnoro.zalvovex.iwawahome.R;

import java.util.List;

/**
 * BillingActivity's product details: kind 5 for the subscriptions, kind 2 for the in-app products.
 * Acts only when the result code is 0. Each product is stored by its id before any price is looked
 * at, so products without an offer still land in purchaseDetailsMap.
 */
public final class ProductDetailsListener implements ProductDetailsResponseListener {
    public final BillingActivity billingActivity;
    public final int kind;

    public ProductDetailsListener(BillingActivity billingActivity, int kind) {
        this.billingActivity = billingActivity;
        this.kind = kind;
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
        if (billingResult.getResponseCode() != 0) {
            return;
        }
        for (ProductDetails productDetails : list) {
            billingActivity.purchaseDetailsMap.put(productDetails.getProductId(), productDetails);
            if (kind == 2) {
                // In-app products are only stored; they have no subscription offer to price.
                continue;
            }
            ProductDetails.SubscriptionOfferDetails offer = BillingManager.getOfferDetails(productDetails);
            String price = null;
            if (offer != null) {
                // pick the pricing phase with the lowest amount; only a strictly lower amount
                // replaces the current pick, so ties keep the earlier phase.
                long lowest = Long.MAX_VALUE;
                ProductDetails.PricingPhase cheapest = null;
                for (ProductDetails.PricingPhase phase : offer.getPricingPhases().getPricingPhaseList()) {
                    long amount = phase.getPriceAmountMicros();
                    if (amount < lowest) {
                        cheapest = phase;
                        lowest = amount;
                    }
                }
                // This stays null when the offer has no phases, and then no label changes.
                if (cheapest != null) {
                    price = cheapest.getFormattedPrice();
                }
            }
            if (price != null) {
                final String productId = productDetails.getProductId();
                if ("iwawahome.subscription.premium.monthly".equals(productId)) {
                    billingActivity.monthlyPriceText.setText(billingActivity.getString(R.string.subs_monthly_price, price));
                    continue;
                }
                if ("iwawahome.subscription.premium.yearly".equals(productId)) {
                    billingActivity.yearlyPriceText.setText(billingActivity.getString(R.string.subs_yearly_price, price));
                }
            }
        }
    }
}
