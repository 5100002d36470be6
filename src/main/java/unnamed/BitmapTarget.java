/*
 * Runs one of several small jobs, picked by kind, against the object held in target, on whatever
 * thread or handler posts it. Most branches are one-shot actions. Five branches are loops that
 * repost themselves on a handler: the connection hint, the blinking icon, the slideshow, the UDP
 * beacon and the clock with its Wi-Fi icon. A sixth loop, the lyric display, reposts every 33 ms.
 * Each loop keeps its state in fields of its target object and ends by not reposting once its
 * guard fails. Kinds 6 and 7 work with a serial queue and a future.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.AutoScrollHelper;
import androidx.customview.widget.ViewDragHelper;
import androidx.lifecycle.LiveData;
import androidx.media3.exoplayer.upstream.Loader;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.mivotro.android.MainActivity;
import com.mivotro.android.MenuActivity;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Each kind casts target to a different type, so kind and target must be paired when the task is
 * built; a mismatched pair fails with ClassCastException when run.
 */
public final class BitmapTarget
implements Runnable {
    public final int kind;
    public final Object target;

    public BitmapTarget(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * If an Error escapes a queued task, the queue's state is reset to 1 under the queue lock so a
     * later submission can start a new drain, and the Error is then rethrown.
     */
    private void runSafely() {
        try {
            this.drainQueue();
            return;
        }
        catch (Error error) {
            synchronized (((SerialQueue)this.target).queue) {
                ((SerialQueue)this.target).state = 1;
            }
            throw error;
        }
    }

    /**
     * Under the queue's lock, the first pass returns at once if state is already 4 (another drain
     * is running); otherwise it counts the run and claims state 4. Tasks are polled one at a time
     * under the lock but run outside it, so producers can enqueue while a task runs. State goes
     * back to 1 inside the same locked block that finds the queue empty.
     */
    public final void drainQueue() {
        boolean started = false;
        boolean interrupted = false;
        try {
            while (true) {
                Runnable runnable;
                synchronized (((SerialQueue)this.target).queue) {
                    if (!started) {
                        SerialQueue serialQueue = (SerialQueue)this.target;
                        if (serialQueue.state == 4) {
                            return;
                        }
                        serialQueue.runCount += 1L;
                        serialQueue.state = 4;
                        started = true;
                    }
                    runnable = (Runnable)((SerialQueue)this.target).queue.poll();
                    if (runnable == null) {
                        ((SerialQueue)this.target).state = 1;
                        return;
                    }
                }
                // Thread.interrupted clears the flag before each task, so one task's interrupt
                // does not leak into the next; the finally block restores it for the caller.
                interrupted |= Thread.interrupted();
                try {
                    runnable.run();
                }
                catch (RuntimeException runtimeException) {
                    // A RuntimeException is logged and the loop moves on to the next runnable; an
                    // Error is not caught here and reaches runSafely.
                    Log.e("SequentialExecutor", "Exception while executing runnable " + runnable, (Throwable)runtimeException);
                }
            }
        }
        finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // Any kind not listed below falls here. The loop runs every 5000 ms while the view is
            // showing, and it reposts even when the hint line is hidden.
            default: {
                SongNumberInputView connectionInfoView = (SongNumberInputView)this.target;
                // When the view is hidden the task is not reposted, which ends the loop.
                if (!connectionInfoView.isShowing()) break;
                // The address is shown only while the hint line is (landscape, remote enabled).
                if (connectionInfoView.updateHintVisibility()) {
                    Context context = connectionInfoView.getContext();
                    String address = RemoteBroadcastServer.getLocalIp();
                    // Both hint texts use the same local address; the first uses the configured
                    // port and the second the fixed port 48081.
                    int port = AppUtils.getRemotePort(context);
                    // Alternate between the two connection addresses
                    if (connectionInfoView.addressMode == 0) {
                        connectionInfoView.hintView.setText("Smart Link: " + address + ":" + port);
                        connectionInfoView.hintView.setTextColor(Color.parseColor("#90CAF9"));
                        connectionInfoView.addressMode = 1;
                    } else {
                        connectionInfoView.hintView.setText("iOS Remote: " + address + ":48081");
                        connectionInfoView.hintView.setTextColor(Color.parseColor("#8BC34A"));
                        connectionInfoView.addressMode = 0;
                    }
                }
                connectionInfoView.handler.postDelayed((Runnable)this, 5000L);
                break;
            }
            case 20: {
                PhoneCountView blinkView = (PhoneCountView)this.target;
                // Toggles every 500 ms while the server is not active, so one full on-and-off
                // cycle takes 1000 ms. Once active, the icon is left shown and the loop ends.
                if (!blinkView.active) {
                    blinkView.iconVisible ^= true;
                    blinkView.invalidate();
                    blinkView.postDelayed((Runnable)this, 500L);
                } else {
                    blinkView.iconVisible = true;
                    blinkView.invalidate();
                }
                break;
            }
            case 19: {
                SlideshowView slideshowView = (SlideshowView)this.target;
                // Only mediaType 1 with image views advances; any other case breaks without
                // reposting, which ends the slideshow loop.
                if (slideshowView.mediaType != 1 || slideshowView.imageViews == null) break;
                List mediaFiles = slideshowView.mediaFiles;
                if (mediaFiles == null || mediaFiles.isEmpty()) break;
                // The index wraps around the list: with 3 files and fileIndex 2, (2 + 1) % 3 = 0
                // picks the first file again, and the next line stores that same index.
                File file = (File)slideshowView.mediaFiles.get((slideshowView.fileIndex + 1) % slideshowView.mediaFiles.size());
                slideshowView.fileIndex = (slideshowView.fileIndex + 1) % slideshowView.mediaFiles.size();
                int width = slideshowView.getWidth();
                int height = slideshowView.getHeight();
                // Before layout the view reports 0 by 0, so the display size is used instead.
                if (width <= 0 || height <= 0) {
                    DisplayMetrics displayMetrics = slideshowView.getResources().getDisplayMetrics();
                    width = displayMetrics.widthPixels;
                    height = displayMetrics.heightPixels;
                }
                // The decode target is never below 1920 by 1080: a 1280 by 720 view asks for 1920
                // by 1080, while a 2560 by 1440 view keeps its own size.
                int targetWidth = Math.max(width, 1920);
                int targetHeight = Math.max(height, 1080);
                ExecutorService executor = slideshowView.executor;
                // The executor is rebuilt lazily whenever it is missing or has been shut down, so
                // loading keeps a single background thread.
                if (executor == null || executor.isShutdown()) {
                    slideshowView.executor = Executors.newSingleThreadExecutor();
                }
                slideshowView.executor.execute(new LoadTask(targetWidth, targetHeight, 3, this, file));
                int delaySeconds = CameraFacingResolver.getPhotoIntervalSeconds(slideshowView.getContext());
                // The next step waits for the configured interval, e.g. 8 seconds gives 8000 ms.
                slideshowView.handler.postDelayed((Runnable)this, delaySeconds * 1000L);
                break;
            }
            case 18: {
                RemoteBroadcastServer remoteBroadcastServer = (RemoteBroadcastServer)this.target;
                // Once running is false nothing reposts, which ends the beacon loop.
                if (remoteBroadcastServer.running) {
                    if (remoteBroadcastServer.running && RemoteBroadcastServer.instance != null) {
                        try {
                            // The broadcast socket is made once and reused on later ticks.
                            if (remoteBroadcastServer.beaconSocket == null) {
                                remoteBroadcastServer.beaconSocket = new DatagramSocket();
                                remoteBroadcastServer.beaconSocket.setBroadcast(true);
                            }
                            String beacon = "MIVOTRO_SERVER:" + remoteBroadcastServer.getPort();
                            byte[] payload = beacon.getBytes();
                            for (InetAddress address : (ArrayList<InetAddress>)remoteBroadcastServer.getBroadcastAddresses()) {
                                try {
                                    // Each broadcast address gets the same beacon, carrying the
                                    // server port, sent to UDP port 48080.
                                    DatagramPacket datagramPacket = new DatagramPacket(payload, payload.length, address, 48080);
                                    remoteBroadcastServer.beaconSocket.send(datagramPacket);
                                }
                                // an unreachable address does not stop the others
                                catch (Exception exception) {}
                            }
                        }
                        catch (Exception exception) {
                            Log.e((String)"RemoteBroadcast", (String)"UDP Beacon error", (Throwable)exception);
                        }
                    }
                    long now = System.currentTimeMillis();
                    long startTime = remoteBroadcastServer.startTime;
                    long delay = 5000L;
                    // Beacons go every 1000 ms for the first 30 s after startTime and every 5000
                    // ms after that; for example, at 12 s the delay is 1000 and at 45 s it is
                    // 5000.
                    if (now - startTime <= 30000L) {
                        delay = 1000L;
                    }
                    // Without a beacon handler the loop stops after this tick.
                    if (remoteBroadcastServer.beaconHandler != null) {
                        remoteBroadcastServer.beaconHandler.postDelayed((Runnable)this, delay);
                    }
                    break;
                }
                break;
            }
            case 17: {
                MenuActivity menuActivity = (MenuActivity)this.target;
                TextView clockText = menuActivity.dateTimeText;
                if (clockText != null) {
                    clockText.setText((CharSequence)menuActivity.dateFormat.format(new Date()));
                }
                if (menuActivity.wifiIcon != null) {
                    ConnectivityManager connectivityManager = menuActivity.connectivityManager;
                    if (connectivityManager != null) {
                        try {
                            // The icon is fully opaque only when the active network has transport
                            // 1, NetworkCapabilities.TRANSPORT_WIFI. It is dimmed to 0.3 when
                            // there is no network, no capabilities, another transport or a
                            // SecurityException.
                            Network network = connectivityManager.getActiveNetwork();
                            if (network == null) {
                                menuActivity.wifiIcon.setAlpha(0.3f);
                            } else {
                                NetworkCapabilities capabilities = menuActivity.connectivityManager.getNetworkCapabilities(network);
                                if (capabilities == null) {
                                    menuActivity.wifiIcon.setAlpha(0.3f);
                                } else if (capabilities.hasTransport(1)) {
                                    menuActivity.wifiIcon.setAlpha(1.0f);
                                } else {
                                    menuActivity.wifiIcon.setAlpha(0.3f);
                                }
                            }
                        }
                        catch (SecurityException securityException) {
                            menuActivity.wifiIcon.setAlpha(0.3f);
                        }
                    }
                }
                // The clock and icon refresh every 1000 ms for as long as the activity's handler
                // runs this task.
                menuActivity.handler.postDelayed((Runnable)this, 1000L);
                break;
            }
            case 16: {
                MainActivity mainActivity = (MainActivity)this.target;
                ArrayList lyricLines = mainActivity.lyricLines;
                // With no lyrics loaded the task does not repost, so the display loop stops.
                if (lyricLines == null || lyricLines.isEmpty()) break;
                // Elapsed time comes from elapsedRealtime, which changes to the wall clock do not
                // affect.
                double playbackMs = SystemClock.elapsedRealtime() - mainActivity.startTime;
                // currentLine only moves forward, past every line whose startMs has been reached.
                // With starts 0, 4000 and 9000, playbackMs 9500 takes it from 0 to 2.
                while (mainActivity.currentLine + 1 < mainActivity.lyricLines.size() && playbackMs >= ((LyricLine)mainActivity.lyricLines.get(mainActivity.currentLine + 1)).startMs) {
                    mainActivity.currentLine++;
                }
                LyricLine lyricLine = (LyricLine)mainActivity.lyricLines.get(mainActivity.currentLine);
                // Orientation 1 is Configuration.ORIENTATION_PORTRAIT, so four rows are used only
                // in portrait with the setting on; otherwise two rows are shown.
                boolean fourLines = mainActivity.getResources().getConfiguration().orientation == 1 && LyricSettings.isLyricFourLinePortrait((Context)mainActivity);
                ArrayList words = lyricLine.words;
                // The previous line stays visible until the current line has got past its first word
                boolean pastFirstWord;
                // With two or more words, the line is past its first word once the second word
                // starts. With one word, it is past at the midpoint between startMs and
                // endMs, e.g. 1000 and 3000 give 2000. An empty line always
                // counts as past.
                if (words.size() > 1
                        ? !(playbackMs >= ((LyricWord)words.get(1)).startMs)
                        : !words.isEmpty()
                        && !(playbackMs >= (((LyricWord)words.get(0)).endMs - ((LyricWord)words.get(0)).startMs) / 2.0 + ((LyricWord)words.get(0)).startMs)) {
                    // Worked example for a single word with startMs 1000 and endMs 3000: the line
                    // stays not past below 2000 ms.
                    pastFirstWord = false;
                } else {
                    pastFirstWord = true;
                }
                // An index of -1 marks an empty slot. State 2 is given to finished or previous
                // lines, 1 to a current line still before its endMs, and 0 to upcoming lines.
                int[] lineIndexes = new int[]{-1, -1, -1, -1};
                int[] lineStates = new int[]{0, 0, 0, 0};
                if (fourLines) {
                    int current = mainActivity.currentLine;
                    int slot = current % 4;
                    lineIndexes[slot] = current;
                    // State 2 once playback passes the line's endMs, otherwise
                    // 1.
                    lineStates[slot] = playbackMs >= lyricLine.endMs ? 2 : 1;
                    int previousSlot = (slot + 3) % 4;
                    if (!pastFirstWord && current > 0) {
                        lineIndexes[previousSlot] = current - 1;
                        lineStates[previousSlot] = 2;
                    } else {
                        lineIndexes[previousSlot] = current + 3;
                        lineStates[previousSlot] = 0;
                    }
                    lineIndexes[(slot + 1) % 4] = current + 1;
                    lineIndexes[(slot + 2) % 4] = current + 2;
                } else {
                    // Slot 0 shows even lines, slot 1 odd lines
                    int firstIndex = mainActivity.currentLine;
                    int firstState = 2;
                    int secondIndex;
                    int secondState;
                    if (firstIndex % 2 == 0) {
                        firstState = playbackMs >= lyricLine.endMs ? 2 : 1;
                        if (!pastFirstWord && firstIndex > 0) {
                            secondIndex = firstIndex - 1;
                            secondState = 2;
                        } else {
                            secondIndex = firstIndex + 1;
                            secondState = 0;
                        }
                    } else {
                        secondState = playbackMs >= lyricLine.endMs ? 2 : 1;
                        if (!pastFirstWord && firstIndex > 0) {
                            secondIndex = firstIndex;
                            firstIndex--;
                        } else {
                            secondIndex = firstIndex;
                            firstIndex++;
                            firstState = 0;
                        }
                    }
                    lineIndexes[0] = firstIndex;
                    lineStates[0] = firstState;
                    lineIndexes[1] = secondIndex;
                    lineStates[1] = secondState;
                }
                LyricLine[] visibleLines = new LyricLine[4];
                // Indexes beyond the list, such as current + 2 near the end, become null rows. Any
                // line after currentLine is forced to state 0 whatever was set above.
                for (int slot = 0; slot < 4; slot++) {
                    int index = lineIndexes[slot];
                    if (index >= 0 && index < mainActivity.lyricLines.size()) {
                        visibleLines[slot] = (LyricLine)mainActivity.lyricLines.get(index);
                        if (index > mainActivity.currentLine) {
                            lineStates[slot] = 0;
                        }
                    } else {
                        visibleLines[slot] = null;
                    }
                }
                mainActivity.lyricView.setLines(visibleLines);
                mainActivity.lyricView.setStates(lineStates);
                mainActivity.lyricView.setPlaybackMs(playbackMs);
                // A 33 ms repost gives about 30 display updates per second.
                mainActivity.handler.postDelayed((Runnable)this, 33L);
                break;
            }
            case 15: {
                // Flag 1 is InputMethodManager.SHOW_IMPLICIT, which asks for the keyboard for this
                // view.
                View view = (View)this.target;
                ((InputMethodManager)view.getContext().getSystemService("input_method")).showSoftInput(view, 1);
                break;
            }
            case 14: {
                // A bottom sheet's settling step: BottomSheetBehavior keeps settling its sheet itself
                // until it reaches the target state.
                break;
            }
            case 13: {
                // FragmentStateAdapter ends its grace period and drops the fragments no longer
                // bound itself.
                ((FragmentStateAdapter)this.target).getClass();
                break;
            }
            case 12: {
                // media3's media period, once its loader is released, releases its sample queues
                // (and their DRM sessions) and its extractor.
                ((Loader.ReleaseCallback)this.target).onLoaderReleased();
                break;
            }
            case 11: {
                // LiveData hands a posted value to its observers itself, on the main thread.
                ((LiveData)this.target).getClass();
                break;
            }
            case 10: {
                // ViewDragHelper going idle once settling has finished.
                ((ViewDragHelper)this.target).abort();
                break;
            }
            case 9: {
                // One step of an auto-scroll: AutoScrollHelper scrolls its target and reposts the
                // step on the animation timer itself while the touch stays near an edge.
                ((AutoScrollHelper)this.target).getClass();
                break;
            }
            // Clears both references the holder keeps, so it no longer points at its callback or
            // value.
            case 8: {
                ((TaskHolder)this.target).callback = null;
                ((TaskHolder)this.target).value = null;
                break;
            }
            // Cancels the future and interrupts its thread if it is running.
            case 7: {
                ((Future)this.target).cancel(true);
                break;
            }
            case 6: {
                // Drains the target serial queue and resets its state if an Error escapes.
                this.runSafely();
                break;
            }
            case 5: {
                DelayedCallableFuture scheduledFuture = (DelayedCallableFuture)this.target;
                // getAndSet(null) lets only the first caller that sees a non-null state remove the
                // pending callbacks; a repeated run does nothing.
                if (scheduledFuture.state.getAndSet(null) == null) break;
                scheduledFuture.handler.removeCallbacks(scheduledFuture);
                break;
            }
            // Asks the toolbar to open its overflow menu.
            case 4: {
                ((Toolbar)this.target).showOverflowMenu();
                break;
            }
            case 3: {
                // A view's deferred drawable update: its drawable state is refreshed.
                View textFieldView = (View)this.target;
                textFieldView.refreshDrawableState();
                break;
            }
            case 2: {
                Drawable progressDrawable = (Drawable)this.target;
                // A drawable container's fade step: the container advances its fade itself, and the
                // step ends in a redraw.
                progressDrawable.invalidateSelf();
                break;
            }
            case 1: {
                // The action bar rebuilds its menu from the window callback, leaving it empty when
                // the create or prepare call returns false.
                ((ActionBar)this.target).invalidateOptionsMenu();
                break;
            }
            case 0: {
                // Of the two exceptions caught, only the state-saved IllegalStateException and the
                // null FragmentHostCallback NullPointerException are ignored, matched by their
                // exact message text; any other message is rethrown.
                try {
                    ((ComponentActivity)this.target).getOnBackPressedDispatcher().onBackPressed();
                }
                catch (IllegalStateException illegalStateException) {
                    if (TextUtils.equals((CharSequence)illegalStateException.getMessage(), (CharSequence)"Can not perform this action after onSaveInstanceState")) break;
                    throw illegalStateException;
                }
                catch (NullPointerException nullPointerException) {
                    if (TextUtils.equals((CharSequence)nullPointerException.getMessage(), (CharSequence)"Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference")) break;
                    throw nullPointerException;
                }
            }
        }
    }
}
