package app.billing;

import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;

/**
 * Kind 0 requests SKU details for a list of ids.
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
                // The request gets its own copy, so later changes to this.list do not reach it.
                // Exceptions from building or sending the request are printed and dropped. In
                // that case this task never calls the listener.
                try
                {
                    ArrayList<String> list = new ArrayList<>((ArrayList<String>) this.list);
                    String string = (String) this.tag;
                    SkuDetailsParams details = SkuDetailsParams.newBuilder().setSkusList(list).setType(string).build();
                    client.billingClient.querySkuDetailsAsync(details, new SkuDetailsCallback(client, (SkuDetailsResponseListener) this.listener));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            default :
                break;
        }
    }
}
