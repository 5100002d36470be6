/*
 * Robolectric tests of the two remote servers, reached over loopback. The first builds
 * RemoteServerService with a stored port, sends raw GET requests to 48081 until the page answers,
 * and checks that the page names the stored port. The second starts RemoteBroadcastServer on a
 * free port with its beacon thread stopped. It then connects a WebSocket client and checks that
 * text and binary messages reach the state listener in order. Both tests poll with await, which
 * idles the main looper between 50 ms sleeps for about 10 s, and both stop their server in
 * finally.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.os.Looper;

import com.mivotro.android.remote.RemoteServerService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The remote servers, reached on 127.0.0.1: the web page of RemoteServerService and the WebSocket
 * commands of RemoteBroadcastServer. (Its UDP beacon only goes to broadcast addresses, so it is
 * kept from running here.)
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void remoteServiceServesThePageWithTheRemotePort() throws Exception {
        // The stored port 50123 must appear in the served page instead of 48080, which the last
        // two assertions check.
        app.getSharedPreferences("remote_settings", 0).edit().putInt("remote_port", 50123).commit();
        ServiceController<RemoteServerService> service = Robolectric.buildService(RemoteServerService.class).create();
        try {
            Notification notification = shadowOf(service.get()).getLastForegroundNotification();
            assertEquals("MivoTro Remote Active", notification.extras.getString(Notification.EXTRA_TITLE));
            String[] reply = new String[1];
            // The page server is not yet accepting on 48081 when create returns, so get returns
            // null until it does. Any exception counts as not ready.
            await(() -> (reply[0] = get("127.0.0.1", 48081)) != null);
            assertTrue(reply[0], reply[0].startsWith("HTTP/1.1 200 OK\r\nContent-Type: text/html"));
            assertTrue(reply[0], reply[0].contains("location.hostname + \":50123\""));
            assertFalse(reply[0].contains("\":48080\""));
        } finally {
            service.destroy();
        }
    }

    @Test
    public void webSocketCommandsReachTheStateListener() throws Exception {
        int port;
        // Binding to port 0 picks a free port. The socket closes at once so the server can bind
        // that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        RemoteBroadcastServer server = RemoteBroadcastServer.getInstance(port);
        server.beaconThread.quit(); // no UDP broadcast leaves the machine from a test
        List<String> commands = new ArrayList<>();
        // Each callback adds command=value in call order, so the list order is the order in which
        // the server handled the messages.
        server.stateListener = (value, command) -> commands.add(command + "=" + value);
        server.scheduleStart();
        // scheduleStart returns before the server listens, so await polls running.
        await(() -> server.running);

        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        WebSocketClient client = new WebSocketClient(new URI("ws://127.0.0.1:" + port)) {
            @Override public void onOpen(ServerHandshake handshake) { }
            @Override public void onMessage(String message) { received.add(message); }
            @Override public void onClose(int code, String reason, boolean remote) { }
            @Override public void onError(Exception e) { }
        };
        try {
            assertTrue(client.connectBlocking(10, TimeUnit.SECONDS));
            // The server must send a welcome JSON right after the connection opens; poll waits up
            // to 10 s for it.
            JSONObject welcome = new JSONObject(received.poll(10, TimeUnit.SECONDS));
            assertEquals("welcome", welcome.getString("type"));
            assertEquals("MivoTro Android 2.1.67", welcome.getString("server"));

            client.send("{\"action\":\"reserve\",\"payload\":\"1234\"}");
            client.send("{\"action\":\"key\",\"code\":-2}");
            client.send("not json");
            client.send(new byte[] {3, 7});
            await(() -> commands.size() >= 4);
            // The connection itself must report client_connected with a null value. "not json"
            // must yield no command, and the binary frame {3, 7} must become volume=7.
            assertEquals(List.of("client_connected=null", "reserve=1234", "key=-2", "volume=7"), commands);
        } finally {
            client.closeBlocking();
            RemoteBroadcastServer.stopInstance();
        }
    }

    /** One GET request; the whole reply, or null when nothing listens yet. */
    private static String get(String host, int port) {
        try (Socket socket = new Socket(host, port)) {
            socket.setSoTimeout(5000);
            // The reply is read until the server closes the connection. If it does not close, the
            // 5 s timeout ends the read with an exception, and get returns null.
            socket.getOutputStream().write("GET / HTTP/1.1\r\nHost: remote\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            InputStream in = socket.getInputStream();
            in.transferTo(reply);
            return reply.toString(StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** Idles the main looper until the condition holds, for at most 10 s of background work. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Each round runs the due main-looper tasks before testing the condition, and 200 rounds
        // of 50 ms give background threads about 10 s.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("condition not met within 10 s");
    }
}
