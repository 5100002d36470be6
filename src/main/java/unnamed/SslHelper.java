package unnamed;

import android.util.Log;

import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Builds one TLS socket factory (from the first security provider, Conscrypt once the application
 * has inserted it) and a hostname verifier, for the process defaults and for single connections.
 */
public final class SslHelper {
    public static SSLSocketFactory socketFactory;
    public static AppHostnameVerifier hostnameVerifier;
    private static boolean initialized;

    private SslHelper() {
    }

    /**
     * Runs once; a failure is logged and leaves socketFactory null, so callers keep the platform
     * default.
     */
    public static synchronized void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            X509TrustManager defaultTrustManager = null;
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    defaultTrustManager = (X509TrustManager) manager;
                    break;
                }
            }
            if (defaultTrustManager != null) {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[]{new LenientTrustManager(defaultTrustManager)}, null);
                socketFactory = context.getSocketFactory();
            }
        } catch (Exception e) {
            Log.e("SSLUtils", "Failed to create SSLSocketFactory", e);
        }
        hostnameVerifier = new AppHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
    }

    public static void configure(HttpsURLConnection connection) {
        init();
        if (socketFactory != null) {
            connection.setSSLSocketFactory(socketFactory);
        }
        if (hostnameVerifier != null) {
            connection.setHostnameVerifier(hostnameVerifier);
        }
    }
}
