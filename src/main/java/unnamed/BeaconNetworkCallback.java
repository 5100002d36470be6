package unnamed;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

/** Restarts the discovery beacon when a Wi-Fi or Ethernet network comes, goes or changes address. */
public final class BeaconNetworkCallback extends ConnectivityManager.NetworkCallback {
    public final RemoteBroadcastServer server;

    public BeaconNetworkCallback(RemoteBroadcastServer server) {
        this.server = server;
    }

    @Override
    public final void onAvailable(Network network) {
        RemoteBroadcastServer.resetBeacon(server);
    }

    @Override
    public final void onLost(Network network) {
        RemoteBroadcastServer.resetBeacon(server);
    }

    @Override
    public final void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        RemoteBroadcastServer.resetBeacon(server);
    }
}
