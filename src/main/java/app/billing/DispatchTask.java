package app.billing;

import android.app.Activity;

import androidx.fragment.app.strictmode.FragmentStrictMode;
import androidx.fragment.app.strictmode.Violation;
import androidx.lifecycle.DispatchQueue;

import bridge.PlayerBridge;

import com.google.common.collect.ImmutableList;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.LoadBundleTask;
import com.google.firebase.firestore.OnProgressListener;
import com.google.firebase.firestore.core.ActivityScope;
import com.google.firebase.firestore.core.FirestoreClient;
import com.google.firebase.firestore.core.QueryListener;
import com.google.firebase.firestore.util.BackgroundQueue;
import com.ralnoro.zalvovex.iwawavideo.core.player.PlayerConstants$PlayerState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import listeners.PlayerListener;

/**
 * Runnable that performs one of several unrelated calls, picked by kind. The target and argument
 * are cast for that kind, so a wrong pair fails with ClassCastException when run, not when built.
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
                com.android.billingclient.api.b.b_2.a_2 productBuilder =
                        new com.android.billingclient.api.b.b_2.a_2();
                productBuilder.b((com.android.billingclient.api.e) argument);
                // Each query holds exactly one product, the one passed as argument.
                ImmutableList productList = ImmutableList.of(productBuilder.a());

                com.android.billingclient.api.b.a_2 paramsBuilder = com.android.billingclient.api.b.a();
                // The builder gets its own ArrayList holding the one-element list's contents.
                paramsBuilder.a = new ArrayList<>(productList);
                paramsBuilder.c = true;
                com.android.billingclient.api.b queryProductDetailsParams = paramsBuilder.a();

                billingManager.client.t(billingManager.productType, queryProductDetailsParams);
                break;
            }
            case 1:
                DispatchQueue.a((DispatchQueue) target, (Runnable) argument);
                break;
            case 2:
                LoadBundleTask.a((LoadBundleTask) target, (OnProgressListener) argument);
                break;
            case 3:
                ActivityScope.b((Activity) target, (Runnable) argument);
                break;
            case 4:
                FirestoreClient.n((FirestoreClient) target, (EventListener) argument);
                break;
            case 5: {
                FirestoreClient firestoreClient = (FirestoreClient) target;
                FirestoreClient.q((List) argument, (FirestoreClient) firestoreClient);
                break;
            }
            case 6:
                FirestoreClient.o((FirestoreClient) target, (QueryListener) argument);
                break;
            case 7:
                BackgroundQueue.a((BackgroundQueue) target, (Runnable) argument);
                break;
            case 8:
                FragmentStrictMode.b((String) target, (Violation) argument);
                break;
            // Every kind not matched above lands here, not just 9, so target must be a
            // PlayerBridge and argument a PlayerState.
            default: {
                PlayerBridge playerListener = (PlayerBridge) target;
                // All listeners get the same instance and state. With no listeners nothing
                // happens.
                Iterator iterator = playerListener.owner.getListeners().iterator();
                while (iterator.hasNext()) {
                    ((PlayerListener) iterator.next()).
                            onStateChange(playerListener.owner.getInstance(), (PlayerConstants$PlayerState) argument);
                }
                return;
            }
        }


  }
}
