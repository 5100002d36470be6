/*
 * Sets up process-wide state when the application starts. It installs Conscrypt as the first
 * security provider, applies SslHelper's socket factory and hostname verifier as
 * HttpsURLConnection defaults, and registers dynamic colours. It then creates an EventQueue,
 * launches RemoteServerService and initializes SoundPlayer. The static instance is assigned before
 * any of these steps run.
 */
package com.mivotro.android;

import android.app.Application;
import android.util.Log;

import com.mivotro.android.remote.RemoteServerService;

import java.security.Security;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import com.google.android.material.color.DynamicColors;

import org.conscrypt.Conscrypt;

import unnamed.AppHostnameVerifier;
import unnamed.EventQueue;
import unnamed.SoundPlayer;
import unnamed.SslHelper;

public class KTVAppApplication extends Application {

    public EventQueue appModule;
    public static KTVAppApplication instance;

    @Override
    public final void onCreate() {
        super.onCreate();
        instance = this;
        try {
            // Position 1 puts Conscrypt ahead of all other providers. Throwable is caught, so even
            // a failure to load its native library only logs, and startup continues.
            Security.insertProviderAt(Conscrypt.newProvider(), 1);
        } catch (Throwable e) {
            Log.e("KTVAppApplication", "Failed to insert Conscrypt security provider", e);
        }
        // SslHelper's fields are read under its class lock right after init. Each default is
        // applied only when non-null, and a failure setting one does not skip the other.
        synchronized (SslHelper.class) {
            SslHelper.init();
            SSLSocketFactory socketFactory = SslHelper.socketFactory;
            if (socketFactory != null) {
                try {
                    HttpsURLConnection.setDefaultSSLSocketFactory(socketFactory);
                } catch (Exception e) {
                    Log.e("SSLUtils", "Failed to set default SSLSocketFactory", e);
                }
            }
            AppHostnameVerifier hostnameVerifier = SslHelper.hostnameVerifier;
            if (hostnameVerifier != null) {
                try {
                    HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
                } catch (Exception e) {
                    Log.e("SSLUtils", "Failed to set default HostnameVerifier", e);
                }
            }
        }

        // Registering here, before any activity is created, lets the callbacks see every activity's
        // lifecycle.
        DynamicColors.applyToActivitiesIfAvailable(this);

        appModule = new EventQueue(7);

        // The remote server is launched only after the SSL defaults are in place.
        RemoteServerService.launch(this);

        SoundPlayer.initialize(this);
    }
}
