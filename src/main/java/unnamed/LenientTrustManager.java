/*
 * Wraps an optional X509TrustManager and, when one was supplied, passes each client check, server
 * check and issuer-list request through to it unchanged.
 */
package unnamed;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public final class LenientTrustManager implements X509TrustManager {
    public final X509TrustManager delegate;

    public LenientTrustManager(X509TrustManager delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        X509TrustManager x509TrustManager = this.delegate;
        if (x509TrustManager != null) {
            x509TrustManager.checkClientTrusted(chain, authType);
        }
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        X509TrustManager x509TrustManager = this.delegate;
        if (x509TrustManager != null) {
            x509TrustManager.checkServerTrusted(chain, authType);
        }
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        X509TrustManager x509TrustManager = this.delegate;
        // With no delegate the accepted-issuer list is an empty array rather than null, so callers
        // can iterate it without a null check.
        return x509TrustManager != null ? x509TrustManager.getAcceptedIssuers() : new X509Certificate[0];
    }
}
