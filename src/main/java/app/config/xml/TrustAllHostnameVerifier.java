/*
 * Accepts a hostname only when host and session are both non-null and the default
 * HttpsURLConnection verifier accepts them.
 */
package app.config.xml;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class TrustAllHostnameVerifier implements HostnameVerifier {
    @Override
    public final boolean verify(String host, SSLSession session) {
        return host != null && session != null
                && HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
    }
}
