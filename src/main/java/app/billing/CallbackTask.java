package app.billing;

import scheduling.TaskScheduler;

import android.app.Activity;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.lifecycle.ComputableLiveData;

import com.firebase.ui.auth.ui.InvisibleActivityBase;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.core.TransactionRunner;
import com.ralnoro.iwawahome2.ui.ParentHomeAdCallback;

import auth.handlers.DispatchAdapter;
import events.ListenerSet;
import tasks.PendingTask;

import java.util.ArrayList;

/**
 * kind picks the action, and owner is cast to the type that action needs. Any kind above 8 treats
 * owner as a View.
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
                client.billingClient.z( "inapp"  , new DispatchAdapter(client,
                        2));
                break;
            case 1 :
                ActivityCompat.a((Activity) owner);
                break;
            case 2 :
                ComputableLiveData.a((ComputableLiveData) owner);
                break;
            case 3 :
                // Cancel the scheduled work unless it already ended.
                PendingTask client3 = (PendingTask) owner;
                TaskScheduler.Handle taskHandle = client3.handle;
                if (taskHandle != null) {
                    TaskScheduler.Entry entry = taskHandle.entry;
                    // Cancels only while the entry is neither cancelled nor completed. target is
                    // cleared in every case, even with no handle.
                    if (!entry.cancelled && !entry.completed) {
                        taskHandle.cancel();
                    }
                }
                client3.target = null;
                break;
            case 4 :
                ((ListenerRegistration) (this.owner)).remove();
                break;
            case 5 :
                TransactionRunner.b((TransactionRunner) (this.owner));
                break;
            case 6 :
                ((ParentHomeAdCallback) (this.owner)).owner.this$0.adContainer.setVisibility(View.GONE);
                break;
            case 7 :
                // Each listener only has getClass called on it, so a null entry throws
                // NullPointerException.
                for (ListenerSet.Listener onPurchase : (ArrayList<ListenerSet.Listener>) ((ListenerSet) owner).listeners)
                    onPurchase.getClass();
                break;
            case 8 :
                int flag = InvisibleActivityBase.f;
                ((InvisibleActivityBase) owner).finish();
                break;
            default :
                View view = ((View) owner);
                view.requestFocus();
        }

    }
}
