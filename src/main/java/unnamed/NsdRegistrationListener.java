/*
 * Receives NsdManager service-registration callbacks and logs only the two failure cases under the
 * "RemoteBroadcast" tag with their numeric error code. Successful registration and unregistration
 * have no effect.
 */
package unnamed;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

public final class NsdRegistrationListener implements NsdManager.RegistrationListener {
    @Override
    public final void onRegistrationFailed(NsdServiceInfo serviceInfo, final int errorCode) {
        Log.e("RemoteBroadcast", "NSD Registration failed: " + errorCode);
    }

    @Override
    public final void onServiceRegistered(NsdServiceInfo serviceInfo) {
        // The registered name is read and discarded; the system may have changed it to resolve a
        // naming conflict.
        serviceInfo.getServiceName();
    }

    @Override
    public final void onServiceUnregistered(NsdServiceInfo serviceInfo) {
    }

    @Override
    public final void onUnregistrationFailed(NsdServiceInfo serviceInfo, final int errorCode) {
        Log.e("RemoteBroadcast", "NSD Unregistration failed: " + errorCode);
    }
}
