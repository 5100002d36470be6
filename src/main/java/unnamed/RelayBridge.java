package unnamed;

import android.bluetooth.BluetoothServerSocket;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Bluetooth (RFCOMM) remote server. It runs while remote_settings.remote_bluetooth_enabled is on
 * and the Bluetooth permissions are held; the accept loop is BackgroundTask2 kind 10 and each
 * connected remote is a BtRemoteClient.
 */
public final class RelayBridge {
    /** Serial Port Profile UUID, the service record remotes look for. */
    public static final UUID serviceUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public static final ArrayList<BtRemoteClient> clients = new ArrayList<>();
    public static volatile String status = "Stopped";
    public static RelayBridge instance;

    public volatile boolean running = false;
    public volatile BluetoothServerSocket serverSocket;

    public static int clientCount() {
        synchronized (clients) {
            return clients.size();
        }
    }

    /** Below Android 12 the install-time BLUETOOTH permission is enough. */
    public static boolean hasBluetoothPermissions(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return true;
        }
        return context.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission("android.permission.BLUETOOTH_ADVERTISE") == PackageManager.PERMISSION_GRANTED;
    }

    /** Starts or stops the server to match the saved setting. */
    public static synchronized void applyBluetoothSetting(Context context) {
        boolean enabled = context.getSharedPreferences("remote_settings", 0)
                .getBoolean("remote_bluetooth_enabled", false);
        if (enabled && hasBluetoothPermissions(context)) {
            // A loop that gave up (e.g. permission missing) is replaced by a new one.
            if (instance == null || !instance.running) {
                instance = new RelayBridge();
                instance.running = true;
                status = "Starting";
                Thread thread = new Thread(new BackgroundTask2(10, instance), "BtRemoteServer");
                thread.setDaemon(true);
                thread.start();
            }
        } else if (instance != null) {
            RelayBridge relay = instance;
            instance = null;
            relay.running = false;
            BluetoothServerSocket socket = relay.serverSocket;
            relay.serverSocket = null;
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
            ArrayList<BtRemoteClient> open;
            synchronized (clients) {
                open = new ArrayList<>(clients);
            }
            for (BtRemoteClient client : open) {
                client.close();
            }
            status = "Stopped";
        }
    }
}
