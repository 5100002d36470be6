package unnamed;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Forwards each hostname check to the verifier that was the default when this one was made.
 */
public final class AppHostnameVerifier implements HostnameVerifier {
    public final HostnameVerifier delegate;

    public AppHostnameVerifier(HostnameVerifier delegate) {
        this.delegate = delegate;
    }

    @Override
    public final boolean verify(String hostname, SSLSession session) {
        return delegate != null && delegate.verify(hostname, session);
    }
}
