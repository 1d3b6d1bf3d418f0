// Stand-in for Play Billing's PurchasesUpdatedListener: hears the end of a purchase flow (with the stand-in: never paid).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
