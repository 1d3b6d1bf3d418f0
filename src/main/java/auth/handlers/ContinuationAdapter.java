/*
 * Adapts one target object to many callback interfaces, so a single class can be passed wherever a
 * continuation, function, billing listener, list long-click listener, supplier, content-commit
 * listener, critical section, consumer or action is expected. Each method casts target to the one
 * type that callback needs, so an instance works only for the interfaces matching what it was
 * built with; a wrong pairing fails with ClassCastException. Where one interface is used in two
 * ways (apply, execute, then), the type code picks the branch, and any unmatched code falls to the
 * default.
 */
package auth.handlers;

import app.billing.BillingManager;
import app.billing.EventCursorReader;
import app.instant.channel.KidBaseActivity;

import adapter.ItemAdapter;
import applist.AppListAdapter;
import callbacks.Action;
import context.EventContext;
import function.Function;
import locking.Guard;
import persistence.StoreAction;
import reactive.Consumer;
import scheduling.ListUpdater;
import viewmodel.StateCallback;
import work.Job;

import android.os.Bundle;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.util.Supplier;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.j_2;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.common.collect.C_2;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.firestore.core.Transaction;
import com.ralnoro.zalvovex.iwawainstant.bean.AppBean;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;

public final class ContinuationAdapter implements
        Continuation,
        Function,
        com.android.billingclient.api.g,
        ItemAdapter.OnItemLongClickListener,
        Supplier,
        InputConnectionCompat.OnCommitContentListener,
        Guard.CriticalSection,
        Consumer,
        Action {
    /**
     * Chooses the branch in apply, execute and then; the other methods ignore it.
     */
    public final int type;
    public final Object target;

    public ContinuationAdapter(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void accept(Object partialRequestConfig) {
        ((StateCallback) target).invoke(partialRequestConfig);
    }

    @Override
    public Object apply(final Object o) {
        switch (type) {
            case 1:
                return ((C_2.a_2) target).this$0.d.get(o);
            default:
                return ((com.google.common.reflect.h_2.d) target).b((Type) o);
        }
    }

    /**
     * Converts each history record into a Purchase and skips records whose JSON fails to parse; a
     * null list gives an empty purchase list rather than an error. If the manager is ready, the
     * "subs" parameters and an EventCursorReader holding the converted list go to the billing
     * client; otherwise the list is delivered directly with the incoming result.
     */
    @Override
    public void b(final com.android.billingclient.api.c_2 billingResult, final ArrayList list) {
        final BillingManager billingManager = (BillingManager) target;
        final ArrayList<Purchase> list2 = new ArrayList<Purchase>();
        if (list != null) {
            for (PurchaseHistoryRecord purchaseHistoryRecord : (ArrayList<PurchaseHistoryRecord>) list) {
                try {
                    list2.add(new Purchase(purchaseHistoryRecord.a, purchaseHistoryRecord.b));
                }
                catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
        if (billingManager.isReady()) {
            final com.android.billingclient.api.a_2 billingClient = billingManager.billingClient;
            final j_2.a_2 paramsBuilder = new j_2.a_2();
            paramsBuilder.a = "subs";
            final j_2 params = new j_2(paramsBuilder);
            final EventCursorReader eventCursorReader = new EventCursorReader(billingManager, list2, billingResult);
            billingClient.z(params.a, eventCursorReader);
        }
        else {
            billingManager.deliverResults(billingResult, list2);
        }
    }

    @Override
    public Object execute() {
        // Type 8 returns the StoreAction's result; every other type treats target as a
        // ListUpdater, schedules each loaded event context with argument 1, and returns null.
        switch (type) {
            case 8:
                return ((StoreAction) target).run();
            default:
                {
                    final ListUpdater listUpdater = (ListUpdater) target;
                    for (EventContext eventContext : listUpdater.store.loadContexts()) {
                        listUpdater.scheduler.schedule(eventContext, 1);
                    }
                    return null;
                }
        }
    }

    @Override
    public Object get() {
        return ((ViewConfiguration) target).getScaledMaximumFlingVelocity();
    }

    @Override
    public boolean onCommitContent(InputContentInfoCompat info, int flags, Bundle opts) {
        return InputConnectionCompat.a((View) target, info, flags, opts);
    }

    @Override
    public void onItemLongClick(ItemAdapter itemAdapter, View view, int position) {
        final KidBaseActivity activity = ((AppListAdapter) target).activity;
        if (activity != null) {
            System.out.println("1onLongClick-----------------------");
            // The tapped item is stored on the activity as selectedApp inside the argument list,
            // before the menu opens, so later menu handling can read it from the activity.
            activity.showAppMenu((activity.selectedApp = (AppBean) itemAdapter.items.get(position)).getPackageName(),
                    activity.selectedApp.getAccountAuth(), view);
        }
    }

    @Override
    public Object then(final Task task) {
        switch (type) {
            case 0:
                // Type 0 falls back to the target AuthResult when the task failed, so a failed
                // link step still yields the earlier sign-in result instead of throwing from
                // getResult.
                return task.isSuccessful() ? (AuthResult) task.getResult() : (AuthResult) target;
            default:
                return Transaction.a((Transaction) target, task);
        }
    }

    @Override
    public void run() {
        ((Job) target).start();
    }

}
