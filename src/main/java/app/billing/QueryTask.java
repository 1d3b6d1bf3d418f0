package app.billing;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.firestore.core.FirestoreClient;
import com.google.firebase.firestore.core.Query;

import java.util.ArrayList;
import java.util.List;

/**
 * Kind 0 requests SKU details for a list of ids. Any other kind hands the fields, cast as shown,
 * to FirestoreClient.k.
 */
public final class QueryTask implements Runnable {
    public final Object client;
    public final Object list;
    public final Object tag;
    public final Object listener;
    public final int kind;

    public QueryTask(Object client, Object list, Object tag, Object listener, int kind) {
        this.kind = kind;
        this.client = client;
        this.list = list;
        this.tag = tag;
        this.listener = listener;
    }

    @Override
    public final void run() {
        BillingManager client;
        switch (kind) {
            case 0 :
                client = (BillingManager) (this.client);
                try
                {
                    ArrayList<String> list;
                    // The request gets its own copy, so later changes to this.list do not reach
                    // it.
                    list = new ArrayList<>((ArrayList<String>) this.list);
                    String string = (String) this.tag;
                    com.android.billingclient.api.a_2 billingClient = client.billingClient;
                    // Exceptions from building or sending the request are printed and dropped. In
                    // that case this task never calls the listener.
                    try
                    {
                        com.android.billingclient.api.l_2 details = new com.android.billingclient.api.l_2();
                        details.b = string;
                        details.a = list;
                        billingClient.u(details, new SkuDetailsCallback(client, (com.android.billingclient.api.m_2) this.listener));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            default :
                FirestoreClient.k((FirestoreClient) this.client, (Query) this.list, (List) this.tag, (TaskCompletionSource) listener);
        }

    }
}
