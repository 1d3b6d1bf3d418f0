// Stand-in for Play Billing's ProductDetailsResponseListener: receives product details (the stand-in store lists no products).
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
