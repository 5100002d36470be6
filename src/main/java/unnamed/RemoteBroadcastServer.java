/*
 * WebSocket server that lets remote controllers on the local network drive the player. Text frames
 * carry JSON with an action and a payload, binary frames carry a one-byte command, and both are
 * handed to the main thread through MessageRunnable2. One shared instance per port is kept by
 * getInstance and stopInstance. onStart marks the server running, watches Wi-Fi and Ethernet
 * networks, starts restartRunnable on a dedicated beacon thread and advertises the port over
 * DNS-SD; stopBeacon undoes these steps and releases the Wi-Fi and multicast locks. getLocalIp and
 * getBroadcastAddresses resolve LAN addresses behind short-lived caches, and the last state_update
 * message is replayed to each new client.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.mivotro.android.KTVAppApplication;

import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

public final class RemoteBroadcastServer extends WebSocketServer {
    /**
     * The shared instance. getInstance replaces it when another port is requested, and
     * stopInstance clears it. Static helpers such as broadcastClientCount read it without taking
     * the lock.
     */
    public static RemoteBroadcastServer instance;

    /**
     * WebSocket callbacks arrive on the library's own threads, so counts, messages and start steps
     * are posted through this handler to the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public NsdRegistrationListener nsdRegistrationListener;
    /**
     * running is set by onStart and cleared by stopBeacon. starting stops scheduleStart from
     * launching a second start thread. retrying is set after a server-level error and makes
     * scheduleStart defer instead of starting.
     */
    public boolean running = false;
    public boolean starting = false;
    public volatile boolean retrying = false;
    /**
     * Holds the latest message whose type is state_update; onOpen sends it to each newly connected
     * client.
     */
    public JSONObject lastState;
    public long startTime;
    /**
     * onStart posts this runnable to the beacon thread, and stopBeacon removes it.
     */
    public final BitmapTarget restartRunnable = new BitmapTarget(18, this);
    /**
     * Static, so it is shared across instances. onStart resets it to 0, and onError uses it to
     * scale the retry delay.
     */
    public static int restartAttempts = 0;
    public BeaconNetworkCallback networkCallback;
    public WifiManager.WifiLock wifiLock;
    public WifiManager.MulticastLock multicastLock;
    public DatagramSocket beaconSocket;
    public final HandlerThread beaconThread;
    public final Handler beaconHandler;
    public ClickListener stateListener;
    /**
     * Cached broadcast targets, stamped by lastBroadcastTime and reused for 10 seconds.
     * resetBeacon nulls the cache to force a rebuild.
     */
    public ArrayList broadcastAddresses;
    public long lastBroadcastTime;
    /**
     * Static and volatile, so every instance and thread sees one LAN IP cache with a 3-second
     * lifetime. resetBeacon clears it.
     */
    public static volatile String cachedIp = null;
    public static volatile long cachedIpTime = 0;

    /**
     * Binds to every local address on the given port. Address reuse lets a new server rebind a
     * port still held by a lingering socket. Every construction also starts its own beacon
     * HandlerThread, which stopBeacon later quits.
     */
    public RemoteBroadcastServer(int port) {
        super(new InetSocketAddress(port));
        this.setReuseAddr(true);

        this.beaconThread = new HandlerThread("UDPBeaconThread");
        this.beaconThread.start();
        this.beaconHandler = new Handler(this.beaconThread.getLooper());
    }

    /**
     * Acts only while the server is running. It clears the IP cache and the broadcast-address
     * cache so the next beacon step resolves them again, then posts BeaconRunnable kind 5 on the
     * beacon thread.
     */
    public static void resetBeacon(RemoteBroadcastServer server) {
        if (server.running && server.beaconHandler != null) {
            cachedIp = null;
            cachedIpTime = 0;
            server.broadcastAddresses = null;
            server.beaconHandler.post(new BeaconRunnable(server, 5));
        }
    }

    /** Sends the number of connected remotes (WebSocket and Bluetooth) to the WebSocket clients. */
    public static void broadcastClientCount() {
        RemoteBroadcastServer server = instance;
        if (server == null) {
            return;
        }
        // Adds the relay clients to the open WebSocket connections. If getConnections throws, only
        // the relay count is reported.
        int count = RelayBridge.clientCount();
        try {
            count += server.getConnections().size();
        } catch (Exception e) {
        }
        server.mainHandler.post(new ConnectionCountRunnable(server, count, 1));
    }

    /**
     * Synchronized, so concurrent callers get the same server. A request for a different port
     * stops the old server's beacon side and builds a new server. For example, an instance on 8080
     * is replaced when 8081 is requested.
     */
    public static synchronized RemoteBroadcastServer getInstance(int port) {
        if (instance == null || instance.getPort() != port) {
            if (instance != null) {
                instance.stopBeacon();
            }
            instance = new RemoteBroadcastServer(port);
        }
        return instance;
    }

    /**
     * Last-resort lookup over raw interfaces. It skips interfaces that are down, loopback or named
     * with one of the listed prefixes. It returns the first site-local IPv4 address found, such as
     * 192.168.x.x or 10.x.x.x. Otherwise it returns the first other non-loopback, non-link-local
     * IPv4 address seen, or null if there is none.
     */
    public static String getInterfaceIp() throws SocketException {
        Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
        String fallback = null;
        while (interfaces != null && interfaces.hasMoreElements()) {
            NetworkInterface networkInterface = (NetworkInterface) interfaces.nextElement();
            if (networkInterface.isUp()) {
                if (!networkInterface.isLoopback()) {
                    String name = networkInterface.getName();
                    if (name != null) {
                        String nameLower = name.toLowerCase(Locale.US);
                        // The prefix test runs on the lower-cased name, so names such as wlan0 or
                        // eth0 pass while tun0 or rmnet_data0 are skipped.
                        boolean skip = nameLower.startsWith("rmnet")
                                || nameLower.startsWith("ccmni")
                                || nameLower.startsWith("tun")
                                || nameLower.startsWith("ppp")
                                || nameLower.startsWith("dummy")
                                || nameLower.startsWith("p2p")
                                || nameLower.startsWith("v4-")
                                || nameLower.startsWith("clat")
                                || nameLower.startsWith("lo")
                                || nameLower.startsWith("docker")
                                || nameLower.startsWith("veth");
                        if (!skip) {
                            Enumeration inetAddresses = networkInterface.getInetAddresses();
                            while (inetAddresses.hasMoreElements()) {
                                InetAddress addr = (InetAddress) inetAddresses.nextElement();
                                if (addr instanceof Inet4Address
                                        && !addr.isLoopbackAddress()
                                        && !addr.isLinkLocalAddress()) {
                                    if (addr.isSiteLocalAddress()) {
                                        return addr.getHostAddress();
                                    }
                                    if (fallback == null) {
                                        fallback = addr.getHostAddress();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return fallback;
    }

    /**
     * WifiInfo gives the IPv4 address as an int with the first octet in the low byte, so the
     * octets are printed lowest byte first. For example, 0x0101A8C0 becomes 192.168.1.1. The mask
     * after each shift removes sign extension. A value of 0 means there is no address and yields
     * null.
     */
    public static String getWifiIp() {
        Context ctx = KTVAppApplication.instance;
        if (ctx == null) {
            return null;
        }
        WifiManager wifiManager = (WifiManager) ctx.getApplicationContext().getSystemService("wifi");
        if (wifiManager == null) {
            return null;
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipInt = 0;
        if (wifiInfo != null) {
            ipInt = wifiInfo.getIpAddress();
        }
        if (ipInt == 0) {
            return null;
        }
        return String.format(Locale.US, "%d.%d.%d.%d",
                ipInt & 0xFF,
                (ipInt >> 8) & 0xFF,
                (ipInt >> 16) & 0xFF,
                (ipInt >> 24) & 0xFF);
    }

    public static String getNetworkIp(ConnectivityManager cm, Network network) {
        if (network != null) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            // Uses NetworkCapabilities constants: VPN networks (4) are rejected, and only Wi-Fi
            // (1) or Ethernet (3) networks are read. It returns the first non-loopback,
            // non-link-local IPv4 link address. A null network, missing capabilities or link
            // properties, or no such address gives null.
            if (caps != null && !caps.hasTransport(4)) {
                if (caps.hasTransport(1) || caps.hasTransport(3)) {
                    LinkProperties lp = cm.getLinkProperties(network);
                    if (lp == null) {
                        return null;
                    }
                    Iterator it = lp.getLinkAddresses().iterator();
                    while (it.hasNext()) {
                        LinkAddress linkAddress = (LinkAddress) it.next();
                        InetAddress addr = linkAddress.getAddress();
                        if (addr instanceof Inet4Address
                                && !addr.isLoopbackAddress()
                                && !addr.isLinkLocalAddress()) {
                            return addr.getHostAddress();
                        }
                    }
                }
            }
        }
        return null;
    }

    public static String getLocalIp() {
        String ip = null;
        long now = System.currentTimeMillis();
        String stale = cachedIp;
        if (stale != null) {
            if (now - cachedIpTime < 3000L) {
                return stale;
            }
        }
        try {
            Context ctx = KTVAppApplication.instance;
            if (ctx != null) {
                ConnectivityManager cm = (ConnectivityManager) ctx.getApplicationContext().getSystemService("connectivity");
                if (cm != null) {
                    Network active = cm.getActiveNetwork();
                    ip = getNetworkIp(cm, active);
                    if (ip == null) {
                        Network[] all = cm.getAllNetworks();
                        // Scans all networks in the order the system lists them and takes the
                        // first one that yields a usable address.
                        for (Network n : all) {
                            String resolved = getNetworkIp(cm, n);
                            if (resolved != null) {
                                ip = resolved;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.w("RemoteBroadcast", "CM ip lookup failed", e);
        }

        // Try WiFi Native IP
        if (ip == null) {
            try {
                ip = getWifiIp();
            } catch (Exception ignored) {
            }
        }

        // Try Interface IP
        if (ip == null) {
            try {
                ip = getInterfaceIp();
            } catch (Exception e) {
                Log.w("RemoteBroadcast", "Interface ip lookup failed", e);
            }
        }

        // Update cache and return
        if (ip != null) {
            cachedIp = ip;
            cachedIpTime = now;
            return ip;
        }

        return stale != null ? stale : "127.0.0.1";
    }

    /**
     * Stops the beacon side and forgets the instance, so the next getInstance call builds a new
     * server.
     */
    public static synchronized void stopInstance() {
        RemoteBroadcastServer server = instance;
        if (server != null) {
            server.stopBeacon();
            instance = null;
        }
    }

    /**
     * Each lock is created once and made non-reference-counted, so a single release undoes any
     * number of acquires. A lock is acquired only if it is not already held. Failures are logged,
     * not thrown.
     */
    public void acquireLocks() {
        try {
            Context ctx = KTVAppApplication.instance;
            if (ctx != null) {
                WifiManager wifiManager = (WifiManager) ctx.getApplicationContext().getSystemService("wifi");
                if (wifiManager != null) {
                    if (this.wifiLock == null) {
                        // Mode 3 is the high-performance Wi-Fi lock. The multicast lock below lets
                        // the device receive multicast and broadcast packets that Wi-Fi would
                        // otherwise filter.
                        this.wifiLock = wifiManager.createWifiLock(3, "MivoTro:WifiLock");
                        this.wifiLock.setReferenceCounted(false);
                    }
                    if (!this.wifiLock.isHeld()) {
                        this.wifiLock.acquire();
                    }

                    if (this.multicastLock == null) {
                        this.multicastLock = wifiManager.createMulticastLock("MivoTro:MulticastLock");
                        this.multicastLock.setReferenceCounted(false);
                    }
                    if (!this.multicastLock.isHeld()) {
                        this.multicastLock.acquire();
                    }
                }
            }
        } catch (Exception e) {
            Log.w("RemoteBroadcast", "Error acquiring locks", e);
        }
    }

    /**
     * Only messages typed state_update are kept for clients that connect later. Every message,
     * whatever its type, is sent to all connected clients.
     */
    public void broadcastState(JSONObject state) {
        if (state.optString("type").equals("state_update")) {
            this.lastState = state;
        }
        this.broadcast(state.toString());
    }

    public List getBroadcastAddresses() {
        long now = System.currentTimeMillis();
        ArrayList cached = this.broadcastAddresses;
        if (cached != null) {
            if (now - this.lastBroadcastTime < 10000L) {
                return cached;
            }
        }

        ArrayList b = new ArrayList();
        try {
            b.add(InetAddress.getByName("255.255.255.255"));
            Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces != null) {
                while (interfaces.hasMoreElements()) {
                    NetworkInterface networkInterface = (NetworkInterface) interfaces.nextElement();
                    if (!networkInterface.isLoopback()) {
                        if (networkInterface.isUp()) {
                            Iterator it = networkInterface.getInterfaceAddresses().iterator();
                            while (it.hasNext()) {
                                InterfaceAddress interfaceAddress = (InterfaceAddress) it.next();
                                InetAddress broadcast = interfaceAddress.getBroadcast();
                                if (broadcast != null) {
                                    b.add(broadcast);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.w("RemoteBroadcast", "Error finding broadcast addresses", e);
        }
        this.broadcastAddresses = b;
        this.lastBroadcastTime = now;
        return b;
    }

    /**
     * Advertises the server's port over DNS-SD (protocol 1), with the current local IP in the
     * service name. Each call replaces the stored listener, and unregisterService uses whichever
     * listener was stored last.
     */
    public void registerService() {
        try {
            Context ctx = KTVAppApplication.instance;
            if (ctx == null) {
                return;
            }
            NsdServiceInfo serviceInfo = new NsdServiceInfo();
            String ip = getLocalIp();
            serviceInfo.setServiceName("MivoTro Player (" + ip + ")");
            serviceInfo.setServiceType("_mivotro._tcp");
            serviceInfo.setPort(getPort());
            NsdManager nsdManager = (NsdManager) ctx.getSystemService("servicediscovery");
            this.nsdRegistrationListener = new NsdRegistrationListener();
            if (nsdManager != null) {
                nsdManager.registerService(serviceInfo, 1, this.nsdRegistrationListener);
            }
        } catch (Exception e) {
            Log.w("RemoteBroadcast", "Error registering NSD service", e);
        }
    }

    /**
     * While a retry is pending, it posts BeaconRunnable kind 2 after 500 ms instead of starting.
     * Otherwise it starts only if the server is neither running nor starting. It sets starting
     * before launching kind 3 on a new thread, so repeated calls do not spawn parallel starts.
     */
    public void scheduleStart() {
        if (this.retrying) {
            this.mainHandler.postDelayed(new BeaconRunnable(this, 2), 500L);
        } else if (!this.running) {
            if (!this.starting) {
                this.starting = true;
                new Thread(new BeaconRunnable(this, 3)).start();
            }
        }
    }

    /**
     * Steps run in this order: clear running, drop the network callback, unregister the DNS-SD
     * service, release the locks, cancel restartRunnable, and quit the beacon thread. Finally it
     * runs BeaconRunnable kind 4 on a new thread. Once quitSafely has run, this instance's
     * beaconHandler no longer processes work posted to it.
     */
    public void stopBeacon() {
        this.running = false;
        try {
            Context ctx = KTVAppApplication.instance;
            if (ctx != null && this.networkCallback != null) {
                ConnectivityManager cm = (ConnectivityManager) ctx.getApplicationContext().getSystemService("connectivity");
                if (cm != null) {
                    cm.unregisterNetworkCallback(this.networkCallback);
                }
            }
        } catch (Exception e) {
        } finally {
            // The field is cleared even if unregistering fails, so the next onStart registers a
            // new callback.
            this.networkCallback = null;
        }
        this.unregisterService();
        try {
            if (this.wifiLock != null && this.wifiLock.isHeld()) {
                this.wifiLock.release();
            }
            if (this.multicastLock != null && this.multicastLock.isHeld()) {
                this.multicastLock.release();
            }
        } catch (Exception e) {
            Log.w("RemoteBroadcast", "Error releasing locks", e);
        }
        if (this.beaconHandler != null) {
            // Removing the pending runnable before the thread quits keeps a queued restart from
            // running during shutdown.
            this.beaconHandler.removeCallbacks(this.restartRunnable);
        }
        HandlerThread thread = this.beaconThread;
        if (thread != null) {
            thread.quitSafely();
        }
        new Thread(new BeaconRunnable(this, 4)).start();
    }

    public void unregisterService() {
        try {
            Context ctx = KTVAppApplication.instance;
            // Nothing is unregistered if registerService never created a listener.
            if (ctx == null || this.nsdRegistrationListener == null) {
                return;
            }
            NsdManager nsdManager = (NsdManager) ctx.getSystemService("servicediscovery");
            if (nsdManager != null) {
                nsdManager.unregisterService(this.nsdRegistrationListener);
            }
        } catch (Exception e) {
            Log.w("RemoteBroadcast", "Error unregistering NSD service", e);
        }
    }

    @Override
    public void onClose(WebSocket webSocket, int i, String str, boolean z) {
        Objects.toString(webSocket.getRemoteSocketAddress());

        int count = 0;
        try {
            count = this.getConnections().size();
        } catch (Exception e) {
        }
        this.mainHandler.post(new ConnectionCountRunnable(this, count, 0));
    }

    @Override
    public void onError(WebSocket webSocket, Exception exc) {
        Log.e("RemoteBroadcast", "Error on connection " + (webSocket != null ? webSocket.getRemoteSocketAddress() : "null"), exc);
        if (webSocket == null && !this.running) {
            this.retrying = true;
            // A null socket marks a server-wide error, such as a failed bind, rather than a
            // per-client one. The retry delay is min(restartAttempts + 1, 4) × 1500 ms: 1500 ms
            // when restartAttempts is 0, 3000 ms at 1, 4500 ms at 2, and a cap of 6000 ms from 3
            // on.
            long delay = Math.min(restartAttempts + 1, 4) * 1500L;
            this.mainHandler.postDelayed(new BeaconRunnable(this, 2), delay);
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, String message) {
        try {
            JSONObject jSONObject = new JSONObject(message);
            String action = jSONObject.optString("action");

            Object payload = null;
            // Uses payload when the key is present and falls back to code otherwise; the value is
            // null if neither is present. A missing action becomes an empty string. Text frames
            // use MessageRunnable2 kind 0.
            if (jSONObject.opt("payload") != null) {
                payload = jSONObject.get("payload");
            } else {
                payload = jSONObject.opt("code");
            }
            this.mainHandler.post(new MessageRunnable2(this, action, payload, 0));
        } catch (Exception e) {
            Log.e("RemoteBroadcast", "Error parsing message: " + message, e);
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteBuffer b) {
        int len = b.remaining();
        byte[] arr = new byte[len];
        b.get(arr);

        // The first byte selects the command, the remaining bytes carry its argument
        if (len > 0) {
            String action = null;
            Object payload = null;
            // Command codes: 0 is play_pause with no payload; 1 is play and 2 is reserve, each
            // with the rest of the frame as text; 3 is volume, 4 is key and 5 is tempo, each with
            // byte 1 as the value. Any other code, or an empty frame, is ignored.
            byte cmd = arr[0];
            if (cmd != 0) {
                if (cmd != 1) {
                    if (cmd != 2) {
                        if (cmd != 3) {
                            if (cmd != 4) {
                                if (cmd == 5) {
                                    // Java bytes are signed, so the value ranges from -128 to 127,
                                    // and a missing second byte gives 0. For example, frame 03 F6
                                    // means volume -10.
                                    int val = len >= 2 ? arr[1] : 0;
                                    payload = Integer.valueOf(val);
                                    action = "tempo";
                                }
                            } else {
                                int val = len >= 2 ? arr[1] : 0;
                                payload = Integer.valueOf(val);
                                action = "key";
                            }
                        } else {
                            int val = len >= 2 ? arr[1] : 0;
                            payload = Integer.valueOf(val);
                            action = "volume";
                        }
                    } else {
                        String str = "";
                        if (len >= 1) {
                            // Decodes everything after the command byte as UTF-8. A one-byte frame
                            // gives an empty string.
                            str = new String(arr, 1, len - 1, StandardCharsets.UTF_8);
                        }
                        payload = str;
                        action = "reserve";
                    }
                } else {
                    String str = "";
                    if (len >= 1) {
                        str = new String(arr, 1, len - 1, StandardCharsets.UTF_8);
                    }
                    payload = str;
                    action = "play";
                }
            } else {
                action = "play_pause";
                payload = null;
            }
            if (action != null) {
                // Binary commands are posted with MessageRunnable2 kind 1, while text commands use
                // kind 0.
                this.mainHandler.post(new MessageRunnable2(this, action, payload, 1));
            }
        }
    }

    @Override
    public void onOpen(WebSocket webSocket, ClientHandshake clientHandshake) {
        Objects.toString(webSocket.getRemoteSocketAddress());

        int count = 0;
        try {
            count = this.getConnections().size();
        } catch (Exception e) {
        }
        Handler handler = this.mainHandler;
        // Reports the new connection count first. Then the new client receives a welcome object
        // with the local IP and, if one is stored, the last state_update. After that,
        // BeaconRunnable kind 0 is posted. A failed send is logged and skips the remaining steps.
        handler.post(new ConnectionCountRunnable(this, count, 1));
        try {
            JSONObject welcome = new JSONObject();
            welcome.put("type", "welcome");
            welcome.put("server", "MivoTro Android 2.1.67");
            welcome.put("ip", getLocalIp());
            webSocket.send(welcome.toString());
            JSONObject state = this.lastState;
            if (state != null) {
                webSocket.send(state.toString());
            }
            handler.post(new BeaconRunnable(this, 0));
        } catch (Exception e) {
            Log.e("RemoteBroadcast", "Error in onOpen", e);
        }
    }

    @Override
    public void onStart() {
        this.getPort();
        // Marking the server running and clearing retrying here stops onError from scheduling a
        // retry and makes scheduleStart a no-op.
        this.running = true;
        this.retrying = false;
        restartAttempts = 0;
        this.startTime = System.currentTimeMillis();
        try {
            Context ctx = KTVAppApplication.instance;
            if (ctx != null) {
                if (this.networkCallback == null) {
                    ConnectivityManager cm = (ConnectivityManager) ctx.getApplicationContext().getSystemService("connectivity");
                    if (cm != null) {
                        this.networkCallback = new BeaconNetworkCallback(this);
                        NetworkRequest req = new NetworkRequest.Builder()
                                .addTransportType(1)
                                .addTransportType(3)
                                .build();
                        // Listens only for networks with Wi-Fi or Ethernet transport. The callback
                        // is registered once per start, because stopBeacon clears the field.
                        cm.registerNetworkCallback(req, this.networkCallback);
                    }
                }
            }
        } catch (Exception e) {
            Log.w("RemoteBroadcast", "registerNetworkCallback failed", e);
            // Left null after a failure, so a later onStart tries to register again.
            this.networkCallback = null;
        }
        if (this.beaconHandler != null) {
            // Removing before posting leaves exactly one restartRunnable queued, even when onStart
            // runs again.
            this.beaconHandler.removeCallbacks(this.restartRunnable);
            this.beaconHandler.post(this.restartRunnable);
        }
        this.registerService();
        this.mainHandler.post(new BeaconRunnable(this, 1));
    }
}
