/*
 * Runs a local HTTP server inside a foreground service while the remote setting is enabled. launch
 * starts the service, and onCreate posts the foreground notification before starting the server.
 * onStartCommand stops the service if the setting has been turned off, and onDestroy stops the
 * server by clearing its running flag, closing its socket and shutting down its executor.
 */
package com.mivotro.android.remote;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import unnamed.AppUtils;
import unnamed.LocalHttpServer;
import unnamed.NotificationChannelHelper;

public class RemoteServerService extends Service {

    public LocalHttpServer server;

    /**
     * Does nothing when the remote setting is off. Any exception from starting the service is
     * logged and swallowed, so callers get no failure signal.
     */
    public static void launch(Context context) {
        if (!AppUtils.isRemoteEnabled(context)) return;
        try {
            Intent intent = new Intent(
                    context,
                    RemoteServerService.class
            );
            // From API 26 a service started this way must call startForeground soon after it
            // starts, which onCreate does.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(
                        context,
                        intent
                );
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            Log.e("RemoteServerService", "Failed to start RemoteServerService", e);
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        /* ---------------- Notification Channel ---------------- */

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = NotificationChannelHelper.createChannel();
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        /* ---------------- Notification Build ---------------- */

        Notification finalNotify = new NotificationCompat.Builder(this, "MivoTroRemoteChannel")
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle("MivoTro Remote Active")
                .setContentText("Listening on port 48081 for iOS / web remote")
                .build();

        // From API 29 the three-argument overload declares the foreground service type alongside
        // the notification.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            startForeground(9999, finalNotify, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
        } else {
            startForeground(9999, finalNotify);
        }

        /* ---------------- WebServer Start ---------------- */

        server = new LocalHttpServer(this);
        server.start();
    }

    @Override
    public final int onStartCommand(Intent i, int flags, int startId) {
        // Every start request checks the setting again. START_STICKY asks the system to recreate
        // the service if its process is killed, while START_NOT_STICKY leaves it stopped.
        if (!AppUtils.isRemoteEnabled(this)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        if (server != null) {
            // The server's fields are reset under its own lock, and the socket is set to null even
            // when close throws.
            synchronized (server) {
                server.running = false;
                try {
                    if (server.serverSocket != null) {
                        server.serverSocket.close();
                    }
                } catch (Exception e) {
                    Log.e("MivoTroServer", "Error stopping server", e);
                }
                server.serverSocket = null;

                if (server.executorService != null) {
                    server.executorService.shutdownNow();
                    server.executorService = null;
                }
            }
            server = null;
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
