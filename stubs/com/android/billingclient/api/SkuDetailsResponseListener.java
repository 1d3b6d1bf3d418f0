// Stand-in for Play Billing's SkuDetailsResponseListener: receives SKU details (the stand-in store lists no SKUs).
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
