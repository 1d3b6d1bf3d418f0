package app.billing;

import android.text.TextUtils;

import com.android.billingclient.api.B_2;
import com.android.billingclient.api.x_2;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzu;
import com.google.common.collect.ImmutableList;

import app.util2.AppUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Runs one of two billing jobs chosen by kind. Kind 0 launches a purchase flow that replaces an
 * old purchase. Any other kind queries product details. Every field is read through a cast, so the
 * constructor arguments must match the kind.
 */
public final class BillingTask implements Runnable {
    public final BillingManager client;
    public final Object data;
    public final String tag;
    public final Object extra;
    public final int kind;

    public BillingTask(BillingManager client, Object data, String tag, Object extra, int kind) {
        this.kind = kind;
        this.client = client;
        this.data = data;
        this.tag = tag;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 :
                BillingManager manager = (BillingManager) client;
                com.android.billingclient.api.b.a_2 builder = com.android.billingclient.api.b.a();
                com.android.billingclient.api.b.b_2.a_2 productBuilder = new com.android.billingclient.api.b.b_2.a_2();
                productBuilder.b((com.android.billingclient.api.e) data);
                productBuilder.b = tag;
                ImmutableList products = ImmutableList.of(productBuilder.a());
                builder.a = new ArrayList<>(products);
                String oldSkuToken = (String) extra;
                String oldSkuOriginalExternalTransactionId = null;

                // The second test is on null, which is always empty, so only the old purchase
                // token in extra decides this flag.
                boolean hasOldSkuPurchaseInformation = !TextUtils.isEmpty(oldSkuToken) || !TextUtils.isEmpty(null);
                boolean isProrationModeSet = !TextUtils.isEmpty(oldSkuOriginalExternalTransactionId);
                if (hasOldSkuPurchaseInformation && isProrationModeSet) {
                    throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
                } else if (!hasOldSkuPurchaseInformation && !isProrationModeSet) {
                    throw new IllegalArgumentException("Old SKU purchase information(token/id) or original external transaction id must be provided.");
                }
                // Only one combination gets past the checks above, so b is always 0 and c is
                // always 1 here.
                com.android.billingclient.api.b.c_2 oldSkuPurchaseInfo = new com.android.billingclient.api.b.c_2(); oldSkuPurchaseInfo.a = oldSkuToken; oldSkuPurchaseInfo.b = isProrationModeSet ? 1 : 0; oldSkuPurchaseInfo.c = hasOldSkuPurchaseInformation ? 1 : 0;
                com.android.billingclient.api.b.c_2.a_2 oldSkuPurchaseBuilder = new com.android.billingclient.api.b.c_2.a_2();
                oldSkuPurchaseBuilder.a = oldSkuPurchaseInfo.a;
                oldSkuPurchaseBuilder.c = oldSkuPurchaseInfo.b;
                oldSkuPurchaseBuilder.d = oldSkuPurchaseInfo.c;
                builder.d = oldSkuPurchaseBuilder;
                builder.c = true;
                com.android.billingclient.api.b params = builder.a();
                manager.billingClient.t(manager.activity, params);
                break;
            default :
                manager = (BillingManager) client;
                // In this branch data must be an ArrayList<String> of product ids, tag is one
                // product type shared by all of them, and extra is the listener.
                ArrayList<com.android.billingclient.api.i_2.b> list = new ArrayList<>();
                Iterator iterator = ((ArrayList<String>) data).iterator();
                while (iterator.hasNext()) {
                    String sub = (String) iterator.next();
                    com.android.billingclient.api.i_2.b.a_2 builder2 = new com.android.billingclient.api.i_2.b.a_2();
                    builder2.a = sub;
                    String tag2 = tag;
                    builder2.b = tag2;
                    if ("first_party".equals(tag2)) {
                        throw new IllegalArgumentException("Serialized doc id must be provided for first party products.");
                    } else if (builder2.a == null) {
                        throw new IllegalArgumentException("Product id must be provided.");
                    } else if (builder2.b == null) {
                        throw new IllegalArgumentException("Product type must be provided.");
                    }
                    list.add(new com.android.billingclient.api.i_2.b(builder2));
                }
                com.android.billingclient.api.i_2.a_2 builder3 = new com.android.billingclient.api.i_2.a_2();
                if (list.isEmpty()) {
                    throw new IllegalArgumentException("Product list cannot be empty.");
                }
                // Every entry carries the same tag, so after removing "play_pass_subs" this set
                // holds at most one value.
                HashSet<String> hashSet = new HashSet<>();
                for (com.android.billingclient.api.i_2.b product : list) {
                    if (!"play_pass_subs".equals(product.b)) {
                        hashSet.add(product.b);
                    }
                }
                if (hashSet.size() > 1) {
                    throw new IllegalArgumentException("All products should be of the same product type.");
                }
                builder3.a = zzu.zzj(list);
                com.android.billingclient.api.i_2 params2 = new com.android.billingclient.api.i_2(builder3);
                com.android.billingclient.api.a_2 queryRunner = manager.billingClient;
                // Three paths answer the listener at once with an empty list and a logged result:
                // client not ready, feature unsupported, or y returning null. Otherwise the B_2
                // task answers it.
                if (!queryRunner.s()) {
                    queryRunner.g.logEvent(AppUtils.buildBillingRequest(2, 7, com.android.billingclient.api.q_2.l));
                    ((com.android.billingclient.api.f) extra).a(com.android.billingclient.api.q_2.l, new ArrayList());
                } else if (!queryRunner.u) {
                    zzb.zzj("BillingClient", "Querying product details is not supported.");
                    queryRunner.g.logEvent(AppUtils.buildBillingRequest(20, 7, com.android.billingclient.api.q_2.u));
                    ((com.android.billingclient.api.f) extra).a(com.android.billingclient.api.q_2.u, new ArrayList());
                } else if (queryRunner.y(new B_2(queryRunner, params2, (com.android.billingclient.api.f) extra, 1), 30000L, new x_2(queryRunner, (com.android.billingclient.api.f) extra, 0), queryRunner.v()) == null) {
                    com.android.billingclient.api.c_2 result = queryRunner.x();
                    queryRunner.g.logEvent(AppUtils.buildBillingRequest(25, 7, result));
                    ((com.android.billingclient.api.f) extra).a(result, new ArrayList());
                }
                break;
        }
    }
}
