package app.billing;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Kind 0 launches a purchase flow for one in-app product. The target and argument are cast for
 * that kind, so a wrong pair fails with ClassCastException when run, not when built.
 */
public final class DispatchTask implements Runnable {
  public final int kind;
  public final Object target;
  public final Object argument;

  public DispatchTask(int kind, Object target, Object argument) {
      this.kind = kind;
      this.target = target;
      this.argument = argument;
  }

  @Override
  public final void run() {
        switch (kind) {
            case 0: {
                BillingManager billingManager = (BillingManager) target;
                // Throws NullPointerException here if target is null, before any builder is
                // created.
                billingManager.getClass();
                // Each flow holds exactly one product, the one passed as argument.
                BillingFlowParams.ProductDetailsParams product = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails((ProductDetails) argument).build();
                BillingFlowParams params = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(new ArrayList<>(Collections.singletonList(product))).build();
                billingManager.billingClient.launchBillingFlow(billingManager.activity, params);
                break;
            }
            default:
                break;
        }
  }
}
