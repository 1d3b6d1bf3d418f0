/*
 * Like ContinuationAdapter, wraps one target object and implements many callback interfaces,
 * casting target in each method to the type that callback needs and reading the type code only in
 * accept, execute and then(Task). The callbacks cover billing product and purchase-history
 * results, an HTTP transport send, OkHttp event listener creation, store work inside a critical
 * section, a pull-to-refresh video reload, reward-ad tracking, App Check token continuation, and
 * sign-in or sign-out continuations.
 */
package auth.handlers;

import app.billing.BillingManager;
import app.billing.EventStoreTask;

import ads.RewardAdHelper;
import backend.BackendResponse;
import collections.Maps;
import locking.Guard;
import logging.Logging;
import persistence.StoreQuery;
import reactive.Consumer;
import scheduling.UploadTask;
import transport.TransportBackend;
import ui.EventCallback;
import viewmodel.VideoViewModel;

import android.util.Log;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.appcheck.AppCheckToken;
import com.google.firebase.appcheck.internal.DefaultFirebaseAppCheck;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.encoders.EncodingException;
import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.zalvovex.iwawavideo.ui.ZalvoVexVideoActivity;
import com.ralnoro.iwawahome2.ui.BillingActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import kotlin.Pair;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.internal.Util;

import org.json.JSONException;

public final class DispatchAdapter implements
        Continuation,
        EventListener.Factory,
        com.android.billingclient.api.g,
        SuccessContinuation,
        com.android.billingclient.api.f,
        OnUserEarnedRewardListener,
        Guard.CriticalSection,
        Consumer,
        SwipeRefreshLayout.OnRefreshListener {

    public final int type;

    public final Object target;

    public DispatchAdapter(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    /**
     * Acts only when the billing result code is 0; otherwise nothing is updated. Every product is
     * cached in purchaseDetailsMap by its c value, and a price label is set only for the two
     * subscription IDs matched below, and only when an offer with at least one pricing phase
     * exists.
     */
    @Override
    public void a(com.android.billingclient.api.c_2 billingResult, ArrayList list) {
        final BillingActivity billingActivity = (BillingActivity) target;
        if (billingResult.a == 0) {
            for (com.android.billingclient.api.e productDetails : (ArrayList<com.android.billingclient.api.e>) list) {
                billingActivity.purchaseDetailsMap.put(productDetails.c, productDetails);
                com.android.billingclient.api.e.d offer = BillingManager.getOfferDetails(productDetails);
                String price = null;
                if (offer != null) {
                    // pick the pricing phase with the lowest amount
                    long lowest = Long.MAX_VALUE;
                    com.android.billingclient.api.e.b cheapest = null;
                    for (com.android.billingclient.api.e.b phase : (ArrayList<com.android.billingclient.api.e.b>) offer.b.a) {
                        // Example: phases with amounts 0 and 4990000 leave cheapest at the first;
                        // on a tie the earlier phase wins because the comparison is strict.
                        long amount = phase.b;
                        if (amount < lowest) {
                            cheapest = phase;
                            lowest = amount;
                        }
                    }
                    if (cheapest != null) {
                        price = cheapest.a;
                    }
                }
                if (price != null) {
                    final String productId = productDetails.c;
                    if ("iwawahome.subscription.premium.monthly".equals(productId)) {
                        billingActivity.monthlyPriceText.setText(billingActivity.getString(R.string.subs_monthly_price, price));
                        // continue only skips the yearly comparison for a product already matched
                        // as monthly.
                        continue;
                    }
                    if ("iwawahome.subscription.premium.yearly".equals(productId)) {
                        billingActivity.yearlyPriceText.setText(billingActivity.getString(R.string.subs_yearly_price, price));
                    }
                }
            }
        }
    }

    @Override
    public void accept(Object o) {
        switch (type) {
            case 11:
                {
                    ((EventCallback) target).invoke(o);
                    return;
                }
            default:
                {
                    ((EventCallback) target).invoke(o);
                    return;
                }
        }
    }

    /**
     * Same conversion as ContinuationAdapter.b, but when the manager is ready the billing client
     * gets the plain "subs" string and an EventStoreTask with type 0.
     */
    @Override
    public void b(com.android.billingclient.api.c_2 billingResult, ArrayList list) {
        final BillingManager billingManager = (BillingManager) target;
        final ArrayList<Purchase> purchases = new ArrayList<>();
        if (list != null) {
            for (PurchaseHistoryRecord record : (ArrayList<PurchaseHistoryRecord>) list) {
                try {
                    purchases.add(new Purchase(record.a, record.b));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
        if (billingManager.isReady()) {
            billingManager.billingClient.z("subs", new EventStoreTask(billingManager, purchases, 0, billingResult));
        } else {
            billingManager.deliverResults(billingResult, purchases);
        }
    }

    /**
     * Posts the request body as gzip-compressed JSON and returns a Response of status code,
     * optional redirect URL and wait time. Connection or encoding failures while writing become
     * synthetic 500 or 400 responses instead of exceptions; failures after that point, such as
     * reading the status, propagate as IOException.
     */
    public TransportBackend.Response send(Object input) throws IOException {
        final TransportBackend.Request request = (TransportBackend.Request) input;
        final TransportBackend backend = (TransportBackend) target;
        final URL url = request.url;
        final String tag = Logging.tag("CctTransportBackend");
        if (Log.isLoggable(tag, 4)) {
            Log.i(tag, String.format("Making request to: %s", url));
        }
        final HttpURLConnection httpURLConnection = (HttpURLConnection) request.url.openConnection();
        httpURLConnection.setConnectTimeout(30000);
        httpURLConnection.setReadTimeout(backend.readTimeout);
        httpURLConnection.setDoOutput(true);
        // Redirects are not followed automatically, so 301, 302 and 307 reach the caller together
        // with their Location.
        httpURLConnection.setInstanceFollowRedirects(false);
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setRequestProperty("User-Agent", "datatransport/3.1.8 android/");
        httpURLConnection.setRequestProperty("Content-Encoding", "gzip");
        httpURLConnection.setRequestProperty("Content-Type", "application/json");
        httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
        final String apiKey = request.apiKey;
        if (apiKey != null) {
            httpURLConnection.setRequestProperty("X-Goog-Api-Key", apiKey);
        }
        // Resources close in reverse order, so the gzip trailer is written before the connection's
        // stream closes and before getResponseCode is called.
        try (OutputStream outputStream = httpURLConnection.getOutputStream();
             OutputStream gzipOutputStream = new GZIPOutputStream(outputStream)) {
            backend.encoder.encode(request.body, new BufferedWriter(new OutputStreamWriter(gzipOutputStream)));
        } catch (final ConnectException | UnknownHostException ex) {
            Logging.error(ex, "CctTransportBackend", "Couldn't open connection, returning with 500");
            return new TransportBackend.Response(500, null, 0L);
        } catch (final EncodingException | IOException cause) {
            Logging.error(cause, "CctTransportBackend", "Couldn't encode request, returning with 400");
            return new TransportBackend.Response(400, null, 0L);
        }
        final int responseCode = httpURLConnection.getResponseCode();
        final String statusTag = Logging.tag("CctTransportBackend");
        if (Log.isLoggable(statusTag, 4)) {
            Log.i(statusTag, String.format("Status Code: %d", responseCode));
        }
        Logging.debug("CctTransportBackend", "Content-Type: %s", httpURLConnection.getHeaderField("Content-Type"));
        Logging.debug("CctTransportBackend", "Content-Encoding: %s", httpURLConnection.getHeaderField("Content-Encoding"));
        // The redirect URL comes from the Location header; a missing header makes the URL
        // constructor throw MalformedURLException.
        if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
            return new TransportBackend.Response(responseCode, new URL(httpURLConnection.getHeaderField("Location")), 0L);
        }
        // Any other non-200 status, such as 404 or 500, returns without reading a body and with a
        // wait time of 0.
        if (responseCode != 200) {
            return new TransportBackend.Response(responseCode, null, 0L);
        }
        try (InputStream inputStream = httpURLConnection.getInputStream();
             InputStream inputStream2 = "gzip".equals(httpURLConnection.getHeaderField("Content-Encoding"))
                     ? new GZIPInputStream(inputStream) : inputStream) {
            // Only the wait time is kept from the parsed body.
            final long waitMillis = BackendResponse.parse(new BufferedReader(new InputStreamReader(inputStream2))).waitMillis;
            return new TransportBackend.Response(responseCode, null, waitMillis);
        }
    }

    @Override
    public EventListener create(Call call) {
        return Util.b((EventListener) target, call);
    }

    /**
     * Type 7 returns the StoreQuery result; any other type runs the upload task's event store
     * cleanup and returns null.
     */
    @Override
    public Object execute() {
        switch (type) {
            case 7:
                return ((StoreQuery) target).run();
            default:
                ((UploadTask) target).eventStore.cleanUp();
                return null;
        }
    }

    /**
     * Reloads videos for the activity's current language and category with version "2", passing
     * true to fetch; the linked map keeps the lang, category, version order.
     */
    @Override
    public void onRefresh() {
        System.out.println((Object) "\u4e0b\u62c9\u5237\u65b0-------------");
        final ZalvoVexVideoActivity activity = (ZalvoVexVideoActivity) target;
        final String language = activity.getLanguage();
        final Pair pair = new Pair<>("lang", language);
        final String category = activity.category;
        final LinkedHashMap map = Maps.linkedMapOf(pair, new Pair<>("category", category), new Pair<>("version", "2"));
        ((VideoViewModel) activity.viewModel.getValue()).fetch(map, true);
    }

    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
        final RewardAdHelper helper = (RewardAdHelper) target;
        System.out.println("show---------------------");
        // Only sets the flag on the helper; nothing is granted here.
        helper.rewardEarned = true;
    }

    @Override
    public Task then(Object o) {
        return DefaultFirebaseAppCheck.c((DefaultFirebaseAppCheck) target, (AppCheckToken) o);
    }

    /**
     * Type 0 continues CredentialLinkHandler's sign-in, and its getResult rethrows a failed
     * sign-in. With no pending credential the result is wrapped in a completed task; otherwise the
     * pending credential is linked to the signed-in user, and ContinuationAdapter type 0 returns
     * the original result if linking fails. Type 9 calls getResult first, so a failed task throws
     * and skips signOut. Any other type ignores the task and returns target as a completed
     * AuthResult.
     */
    @Override
    public Object then(Task task) {
        switch (type) {
            case 0:
                {
                    final CredentialLinkHandler handler = (CredentialLinkHandler) target;
                    final AuthResult result = (AuthResult) task.getResult();
                    return handler.pendingCredential == null ? Tasks.forResult(result)
                            : result.getUser().linkWithCredential(handler.pendingCredential)
                                    .continueWith(new ContinuationAdapter(result, 0));
                }
            case 9:
                {
                    final AuthUI authUI = (AuthUI) target;
                    task.getResult();
                    authUI.b.signOut();
                    return null;
                }
            default:
                return Tasks.forResult((AuthResult) target);
        }
    }

}
