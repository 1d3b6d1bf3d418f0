/*
 * The network step of the interceptor chain. It runs the network policy's checks on the chain's
 * task and on network state, then executes the chain's connection, cast to CachedResponse, and
 * returns that same object as the response. If either check throws, the connection is never
 * executed.
 */
package app.network.interceptor;

import app.core.AppCore;
import app.connection.CachedResponse;
import app.connection.Connection.Response2;
import app.network.Interceptor;
import app.download.Chain;

import androidx.annotation.NonNull;

import java.io.IOException;

public final class NetworkInterceptor implements Interceptor {

    public NetworkInterceptor() {
    }

    @Override
    @NonNull
    public final Response2 intercept(Chain chain) throws IOException {

        AppCore.getInstance().networkPolicy.checkTask(chain.task);
        AppCore.getInstance().networkPolicy.checkNetwork();


        CachedResponse cachedResponse3 = (CachedResponse) chain.getConnection();
        cachedResponse3.execute();
        return cachedResponse3;

    }


}
