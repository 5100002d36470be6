/*
 * Starts a background thread named for the HTTP server at most once per instance. Because start is
 * synchronized and returns at once while running is set, repeated calls create no second pool or
 * thread. The thread's task is given this instance, with its fixed port 48081 and application
 * context.
 */
package unnamed;

import android.content.Context;

import java.net.ServerSocket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LocalHttpServer {

    public final Context context;
    public final int port;
    public volatile boolean running = false;
    public ServerSocket serverSocket;
    public ExecutorService executorService;

    public LocalHttpServer(Context context) {
        this.context = context.getApplicationContext();
        this.port = 48081;
    }

    public final synchronized void start() {
        if (running) return;
        running = true;
        executorService = Executors.newCachedThreadPool();

        Thread serverThread = new Thread(new BackgroundTask2(13, this), "MivoTroHttpServer");
        serverThread.start();
    }
}
