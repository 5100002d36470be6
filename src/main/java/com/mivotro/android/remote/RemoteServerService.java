package com.mivotro.android.remote;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.BuildHelper;
import unnamed.ChannelHelper;
import unnamed.CommonUtils;
import unnamed.ConversionUtils;
import unnamed.DeviceUtil;
import unnamed.ActionHelper;
import unnamed.ExtrasHelper;
import unnamed.FlagHelper;
import unnamed.ForegroundHelper;
import unnamed.LockHolder;
import unnamed.NotificationChannelHelper;
import unnamed.PriorityHelper;
import unnamed.ServiceHelper;
import unnamed.TickerHelper;
import unnamed.TimeoutHelper;
import unnamed.WebServer;

public class RemoteServerService extends Service {

    public WebServer server;

    /**
     * Does nothing while the remote is disabled. Start failures are logged and swallowed, so
     * callers never see an exception.
     */
    public static void launch(Context context) {
        if (!DeviceUtil.isRemoteEnabled(context)) return;
        try {
            Intent intent = new Intent(
                    context,
                    RemoteServerService.class
            );
            // From API 26 the service is started as a foreground service and has to call
            // startForeground soon after; onCreate does that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannelHelper.startForegroundService(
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
            // On API 26+ a notification needs its channel to exist first. Creating the same
            // channel again on each onCreate is allowed.
            NotificationChannel notificationChannel = NotificationChannelHelper.createChannel();
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        /* ---------------- Notification Build ---------------- */

        ArrayList<Notification.Action> actions = new ArrayList<>(); ArrayList<Object> people = new ArrayList<>(); ArrayList<Notification.Action> invisibleActions = new ArrayList<>();
        Notification notification = new Notification();
        notification.when = System.currentTimeMillis();
        notification.audioStreamType = Notification.STREAM_DEFAULT;

        ArrayList<String> sortedKeys = new ArrayList<>();
        
        CharSequence title = "MivoTro Remote Active";
        // Text is capped at 5120 characters. Both fixed strings are far shorter, so they pass
        // through unchanged.
        if (title.length() > 5120) {
            title = title.subSequence(0, 5120);
        }

        // The port in this text is fixed here and is not read from the server.
        CharSequence text = "Listening on port 48081 for iOS / web remote";
        if (text.length() > 5120) {
            text = text.subSequence(0, 5120);
        }

        notification.icon = android.R.drawable.ic_media_play;
        java.util.ArrayList<Notification.Action> actionsList = new java.util.ArrayList<>();
        Bundle bundleExtras = new Bundle();

        Notification.Builder builder;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // On API 26+ the notification is posted on the channel with this id.
            builder = ChannelHelper.createBuilder(this, "MivoTroRemoteChannel");
        } else {
            builder = new android.app.Notification.Builder(this);
        }

        // Most values come from a blank Notification, so flags are 0 and ongoing, only-alert-once
        // and auto-cancel are all false.
        builder.setWhen(notification.when)
                .setSmallIcon(notification.icon, notification.iconLevel)
                .setContent(notification.contentView)
                .setTicker(notification.tickerText, null)
                .setVibrate(notification.vibrate)
                .setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS)
                .setOngoing((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                .setOnlyAlertOnce((notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                .setAutoCancel((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0)
                .setDefaults(notification.defaults)
                .setContentTitle(title)
                .setContentText(text)
                .setContentInfo(null)
                .setContentIntent(null)
                .setDeleteIntent(notification.deleteIntent)
                .setFullScreenIntent(null, (notification.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
                .setNumber(0)
                .setProgress(0, 0, false);

        TickerHelper.setLargeIcon(builder, null);
        BuildHelper.setPriority(BuildHelper.setUsesChronometer(BuildHelper.setSubText(builder, null), false), 0);

        Iterator<Notification.Action> actionIterator = actions.iterator();
        if (actionIterator.hasNext()) {
            ConversionUtils.throwIfNotNull(actionIterator.next());
            throw null;
        }

        PriorityHelper.setShowWhen(builder, true);
        FlagHelper.setLocalOnly(builder, false);
        FlagHelper.setGroup(builder, null);
        FlagHelper.setSortKey(builder, null);
        FlagHelper.setGroupSummary(builder, false);
        ActionHelper.setCategory(builder, null);
        ActionHelper.setColor(builder, 0);
        ActionHelper.setVisibility(builder, 0);
        ActionHelper.setPublicVersion(builder, null);
        ActionHelper.setSound(builder, notification.sound, notification.audioAttributes);

        List<String> allPeople = sortedKeys;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P) {
            List<String> peopleList = new ArrayList(people.size());
            Iterator<Object> personIterator = people.iterator();
            if (personIterator.hasNext()) {
                ConversionUtils.throwIfNotNull(personIterator.next());
                throw null;
            }

            allPeople = CommonUtils.combineLists(peopleList, sortedKeys);
        }

        if (allPeople != null && !allPeople.isEmpty()) {
            java.util.Iterator<String> iterator = allPeople.iterator();
            while (iterator.hasNext()) {
                ActionHelper.addPerson(builder, iterator.next());
            }
        }

        Bundle extras = null;
        if (invisibleActions.size() > 0) {
            extras = new Bundle();
            Bundle carExtras = extras.getBundle("android.car.EXTENSIONS");
            carExtras = carExtras == null ? new Bundle() : carExtras;

            Bundle carExtrasCopy = new Bundle(carExtras);
            Bundle invisibleBundle = new Bundle();
            if (invisibleActions.size() > 0) {
                Integer.toString(0);
                ConversionUtils.throwIfNotNull(invisibleActions.get(0));
                Object lock = LockHolder.lock;
                new Bundle();
                throw null;
            }
            carExtras.putBundle("invisible_actions", invisibleBundle);
            carExtrasCopy.putBundle("invisible_actions", invisibleBundle);
            extras.putBundle("android.car.EXTENSIONS", carExtras);
            bundleExtras.putBundle("android.car.EXTENSIONS", carExtrasCopy);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            ExtrasHelper.setExtras(builder, extras);
            TimeoutHelper.setRemoteInputHistory(builder, null);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            ChannelHelper.setBadgeIconType(builder, 0);
            ChannelHelper.setSettingsText(builder, null);
            ChannelHelper.setShortcutId(builder, null);
            ChannelHelper.setTimeoutAfter(builder, 0L);
            ChannelHelper.setGroupAlertBehavior(builder, 0);
            if (!TextUtils.isEmpty("MivoTroRemoteChannel")) {
                // On API 26+ the channel's settings govern alerts, so per-notification sound,
                // defaults, lights and vibration are cleared.
                builder.setSound(null)
                        .setDefaults(0)
                        .setLights(0, 0, 0)
                        .setVibrate(null);
            }
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            Iterator<Object> personIterator = people.iterator();
            if (personIterator.hasNext()) {
                ConversionUtils.throwIfNotNull(personIterator.next());
                throw null;
            }
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            ForegroundHelper.setAllowSystemGeneratedContextualActions(builder, true);
            ForegroundHelper.setBubbleMetadata(builder, null);
        }

        Notification finalNotify;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            finalNotify = BuildHelper.build(builder);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            finalNotify = BuildHelper.build(builder);
        } else {
            // Below API 24 the extras are applied here at build time, because the setExtras call
            // above runs only on API 24+.
            ExtrasHelper.setExtras(builder, bundleExtras);
            finalNotify = BuildHelper.build(builder);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            ServiceHelper.startForeground(this, finalNotify);
        } else {
            // The id must be nonzero, since startForeground rejects 0. It identifies the ongoing
            // notification while the service runs.
            startForeground(9999, finalNotify);
        }

        /* ---------------- WebServer Start ---------------- */

        server = new WebServer(this);
        // The server starts only after the service is in the foreground, so startForeground is not
        // delayed by server startup.
        server.start();
    }

    @Override
    public final int onStartCommand(Intent i, int flags, int startId) {
        // Every start re-checks the setting. When the remote is disabled, the service stops and is
        // not restarted. When it is enabled, START_STICKY lets the system recreate the service
        // after killing it, which runs onCreate and starts a new server.
        if (!DeviceUtil.isRemoteEnabled(this)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        if (server != null) {
            // Synchronised on the server so shutdown cannot interleave with other code that locks
            // the same object.
            synchronized (server) {
                server.running = false;
                try {
                    if (server.serverSocket != null) {
                        server.serverSocket.close();
                    }
                } catch (Exception e) {
                    Log.e("MivoTroServer", "Error stopping server", e);
                }
                // Cleared even when close threw, so nothing keeps using a half-closed socket.
                server.serverSocket = null;

                if (server.executor != null) {
                    // shutdownNow interrupts running tasks and drops queued ones.
                    server.executor.shutdownNow();
                    server.executor = null;
                }
            }
            server = null;
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // The service cannot be bound; a bind gets no binder.
        return null;
    }
}
