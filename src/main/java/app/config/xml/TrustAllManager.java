/*
 * Checks client and server certificate chains against the platform's default X509 trust manager.
 * That manager is looked up again on every check call rather than cached.
 */
package app.config.xml;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class TrustAllManager implements X509TrustManager {
    @Override
    public final void checkClientTrusted(X509Certificate[] x509Certificate, String algorithm) throws CertificateException {
        platformTrustManager().checkClientTrusted(x509Certificate, algorithm);
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] x509Certificate, String algorithm) throws CertificateException {
        platformTrustManager().checkServerTrusted(x509Certificate, algorithm);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

    // Certificate validation is delegated to the platform's default trust store.
    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Initializing with a null KeyStore makes the factory use the system's default trust
            // store.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            // Lookup failures are wrapped so callers of the check methods see only
            // CertificateException.
            throw new CertificateException(e);
        }
        // Reached when the factory offers no X509TrustManager; the certificate check then fails.
        throw new CertificateException("No default X509TrustManager available");
    }
}
