/*
 * A Runnable that holds an integer type, a receiver object (payload) and an argument (extra), and
 * when run casts both for that type and does one action. Depending on the type it applies a queued
 * playback update to the player, delivers a player message, forwards renderer events, swaps a
 * video surface, schedules a profile write, or updates an activity's screen with lists, toasts,
 * dialogs or a playback start. The objects passed must match the type, or run throws
 * ClassCastException. Case 13 posts a new instance of type 14 to the UI thread, so one instance
 * can hand its result to another. Type 5, negative types and any type above 28 reach the default
 * branch.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Choreographer;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.os.HandlerCompat;
import androidx.media3.common.Format;
import androidx.media3.common.Timeline;
import androidx.media3.common.VideoSize;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.HandlerWrapper;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.PlayerMessage;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.drm.DrmSessionManager;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.video.VideoRendererEventListener;
import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.SeekMap;
import androidx.profileinstaller.ProfileInstaller;
import androidx.profileinstaller.ProfileInstallerInitializer;

import com.mivotro.android.ArtistListActivity;
import com.mivotro.android.DiagnosticActivity;
import com.mivotro.android.MediaListFragment;
import com.mivotro.android.NewSongsActivity;
import com.mivotro.android.PlayerActivity;
import com.mivotro.android.PlayerActivityATV;
import com.mivotro.android.SettingsActivity;
import com.mivotro.android.SongListActivity;
import com.mivotro.android.SplashActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MessageRunnable implements Runnable {
    public final int type;
    public final Object payload;
    public final Object extra;

    public MessageRunnable(Object obj, int i, Object obj2) {
        this.type = i;
        this.payload = obj;
        this.extra = obj2;
    }

    // Dispatches on type to the action this runnable was created for.
    @Override // java.lang.Runnable
    public final void run() {
        final int i = 1;
        switch (this.type) {
            case 0:
                MediaPlayerImpl player = (MediaPlayerImpl) this.payload;
                PlaybackInfoUpdate message = (PlaybackInfoUpdate) this.extra;
                // Each update acknowledges some queued operations; the update is applied to the
                // player only after the count reaches zero.
                player.pendingOperations -= message.operationCount;
                // A position reset is stored even while operations are still pending, so it is
                // still applied when the last acknowledgement arrives.
                if (message.hasPositionReset) {
                    player.pendingPositionUs = message.positionResetUs;
                    player.pendingPositionReset = true;
                }
                if (message.hasPlaybackState) {
                    player.playbackState = message.playbackState;
                }
                // While other operations are outstanding, only the counters, stored reset and
                // playback state change.
                if (player.pendingOperations == 0) {
                    Timeline timeline = message.periodPosition.timeline;
                    // When the timeline goes from non-empty to empty, window index -1 and position
                    // 0 drop the previously held position.
                    if (!player.playbackInfo.timeline.isEmpty() && timeline.isEmpty()) {
                        player.currentWindowIndex = -1;
                        player.currentPositionMs = 0L;
                    }
                    if (!timeline.isEmpty()) {
                        // The update's timeline must be an ArrayTimeline whose child count equals
                        // the number of period holders; checkArgument throws
                        // IllegalArgumentException otherwise. Child i is given to holder i.
                        List timelines = Arrays.asList(((ArrayTimeline) timeline).timelines);
                        Assertions.checkArgument(timelines.size() == player.periodHolders.size());
                        for (int i3 = 0; i3 < timelines.size(); i3++) {
                            ((MediaPeriodHolder) player.periodHolders.get(i3)).timeline = (Timeline) timelines.get(i3);
                        }
                    }
                    // j keeps this initial value unless a discontinuity is found below.
                    long j = -9223372036854775807L;
                    // z reports a discontinuity. It stays true only when a reset is pending and
                    // the period id or the position differs from the current playback info. The
                    // same period at the same microsecond gives false.
                    boolean z = true;
                    if (player.pendingPositionReset) {
                        if (message.periodPosition.periodId.equals(player.playbackInfo.periodId) && message.periodPosition.positionUs == player.playbackInfo.positionUs) {
                            z = false;
                        }
                        if (z) {
                            if (!timeline.isEmpty() && !message.periodPosition.periodId.isAd()) {
                                PeriodPosition periodPosition = message.periodPosition;
                                MediaSource.MediaPeriodId column = periodPosition.periodId;
                                long j2 = periodPosition.positionUs;
                                Object obj = column.periodUid;
                                Timeline.Period period = player.window;
                                timeline.getPeriodByUid(obj, period);
                                // For a non-empty timeline and a non-ad period, the period's
                                // positionInWindowUs is added to the requested position. A position of
                                // 2,000,000 with positionInWindowUs 500,000 passes 2,500,000. Ad periods
                                // and empty timelines pass the raw position.
                                j = j2 + period.positionInWindowUs;
                            } else {
                                j = message.periodPosition.positionUs;
                            }
                        }
                    } else {
                        z = false;
                    }
                    // The pending reset is used up here whether or not it caused a discontinuity,
                    // so a later update does not apply it again.
                    player.pendingPositionReset = false;
                    // Passes the discontinuity flag z and the position j from above, together with
                    // the stored pending position and the latest playback state.
                    player.updatePlaybackInfo(message.periodPosition, 1, player.playbackState, z, player.pendingPositionUs, j, -1, false);
                }
                return;
            case 1:
                PlayerMessage.Sender playerMessageTarget = (PlayerMessage.Sender) this.payload;
                PlayerMessage playerMessage = (PlayerMessage) this.extra;
                // A null sender fails here with NullPointerException before the message is
                // touched.
                playerMessageTarget.getClass();
                try {
                    // The cancel check holds the message's lock. A canceled message returns
                    // without reaching its target and without being marked processed.
                    synchronized (playerMessage) {
                        if (playerMessage.isCanceled()) {
                            return;
                        }
                    }
                    try {
                        playerMessage.getTarget().handleMessage(playerMessage.getType(),
                                playerMessage.getPayload());
                    } finally {
                        // In finally, so the message is marked processed even when the target
                        // throws.
                        playerMessage.markAsProcessed(true);
                    }
                    return;
                } catch (ExoPlaybackException e) {
                    Log.e("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e);
                    throw new RuntimeException(e);
                }
            case 2:
                // The renderer's listener hears that the audio decoder is released.
                AudioRendererEventListener audioListener = (AudioRendererEventListener) this.payload;
                String str = (String) this.extra;
                audioListener.onAudioDecoderReleased(str);
                return;
            case 3:
                MediaSourceRequest mediaSourceRequest = (MediaSourceRequest) this.payload;
                Format format = (Format) this.extra;
                DrmSessionManager drmSession = mediaSourceRequest.drmSession;
                // A session is acquired only while the request has not been released; the manager
                // itself requires being prepared.
                if (!mediaSourceRequest.released) {
                    mediaSourceRequest.session = drmSession.acquireSession(
                            mediaSourceRequest.eventDispatcher, format);
                    return;
                }
                return;
            case 4:
                // The extractor's seek map goes to its output (media3's progressive period), which
                // takes its duration and seekability and tells its listener.
                ExtractorOutput extractorOutput = (ExtractorOutput) this.payload;
                SeekMap seekMap = (SeekMap) this.extra;
                extractorOutput.seekMap(seekMap);
                return;
            case 6:
                ((HandlerWrapper.Message) this.payload).sendToTarget();
                return;
            case 7:
                // The message goes to the front of its handler's queue.
                HandlerWrapper handlerWrapper = (HandlerWrapper) this.payload;
                HandlerWrapper.Message message2 = (HandlerWrapper.Message) this.extra;
                handlerWrapper.sendMessageAtFrontOfQueue(message2);
                return;
            case 8:
                // The renderer's listener hears of a video codec error.
                VideoRendererEventListener videoListener = (VideoRendererEventListener) this.payload;
                Exception exc = (Exception) this.extra;
                videoListener.onVideoCodecError(exc);
                return;
            case 9:
                VideoRendererEventListener videoListener2 = (VideoRendererEventListener) this.payload;
                VideoSize videoSize = (VideoSize) this.extra;
                // Forwards the new video dimensions to the listener.
                videoListener2.onVideoSizeChanged(videoSize);
                return;
            case 10:
                VideoRendererEventListener videoListener3 = (VideoRendererEventListener) this.payload;
                String str2 = (String) this.extra;
                // Forwards the released decoder's name.
                videoListener3.onVideoDecoderReleased(str2);
                return;
            case 11:
                SurfaceHolderHelper surfaceHelper = (SurfaceHolderHelper) this.payload;
                SurfaceTexture surfaceTexture = (SurfaceTexture) this.extra;
                // The old texture and surface are captured before the fields are overwritten, so
                // they can be released after clients move to the new surface.
                SurfaceTexture oldSurfaceTexture = surfaceHelper.surfaceTexture;
                Surface oldSurface = surfaceHelper.surface;
                Surface newSurface = new Surface(surfaceTexture);
                surfaceHelper.surfaceTexture = surfaceTexture;
                surfaceHelper.surface = newSurface;
                // A copy-on-write list lets listeners be added or removed during this loop without
                // a ConcurrentModificationException.
                CopyOnWriteArrayList copyOnWriteArrayList = (CopyOnWriteArrayList) surfaceHelper.clients;
                Iterator it = copyOnWriteArrayList.iterator();
                while (it.hasNext()) {
                    ((SphericalGLSurfaceView.VideoSurfaceListener) it.next())
                            .onVideoSurfaceCreated(newSurface);
                }
                // Old objects are released only after every client has received the new surface.
                // On the first call both are null and nothing is released.
                if (oldSurfaceTexture != null) {
                    oldSurfaceTexture.release();
                }
                if (oldSurface != null) {
                    oldSurface.release();
                    return;
                }
                return;
            case 12:
                ProfileInstallerInitializer initializer = (ProfileInstallerInitializer) this.payload;
                Context context = (Context) this.extra;
                initializer.getClass();
                // From API 28 an asynchronous handler on the main looper is used; older versions
                // get a plain main-looper handler.
                Handler createAsync = Build.VERSION.SDK_INT >= 28 ? HandlerCompat.createAsync(Looper.getMainLooper()) : new Handler(Looper.getMainLooper());
                // Math.max(1000, 1) is 1000, so nextInt gives 0 to 999. For example, 250 makes the
                // delay 5250 ms, and every delay falls between 5000 and 5999 ms.
                int nextInt = new Random().nextInt(Math.max(1000, 1));
                // The profile is written on a thread of its own, off the main thread.
                Runnable delayedInitTask = () -> new Thread(
                        () -> ProfileInstaller.writeProfile(context)).start();
                createAsync.postDelayed(delayedInitTask, nextInt + 5000);
                return;
            case 13:
                ArtistListActivity artistListActivity = (ArtistListActivity) this.payload;
                String str3 = (String) this.extra;
                int i8 = ArtistListActivity.initialIndex;
                artistListActivity.getClass();
                ArrayList arrayList = new ArrayList();
                Iterator it2 = artistListActivity.originalList.iterator();
                while (it2.hasNext()) {
                    ArtistItem artistItem = (ArtistItem) it2.next();
                    // An empty query keeps every artist. Otherwise each name, lowercased with the
                    // default locale, must contain the query as given. For example, "bea" matches
                    // "Beatles", but "Bea" matches nothing, so the query must already be
                    // lowercase.
                    if (str3.isEmpty() || artistItem.name.toLowerCase(Locale.getDefault()).contains(str3)) {
                        arrayList.add(artistItem);
                    }
                }
                // The filtered copy goes to the UI thread as type 14, so filteredList and the
                // adapter change there.
                artistListActivity.runOnUiThread(new MessageRunnable(artistListActivity, 14, arrayList));
                return;
            case 14:
                ArtistListActivity artistListActivity2 = (ArtistListActivity) this.payload;
                List list = (List) this.extra;
                int i9 = ArtistListActivity.initialIndex;
                // A finishing activity is left untouched.
                if (!artistListActivity2.isFinishing()) {
                    artistListActivity2.filteredList.clear();
                    artistListActivity2.filteredList.addAll(list);
                    TextView textView = artistListActivity2.tvStatus;
                    if (textView != null) {
                        // Three matches show "3 artists found".
                        textView.setText(artistListActivity2.filteredList.size() + " artists found");
                    }
                    // The adapter is told after the list is replaced, so it redraws from the new
                    // contents.
                    artistListActivity2.artistAdapter.notifyDataSetChanged();
                    return;
                }
                return;
            case 15:
                DiagnosticActivity diagnosticActivity = (DiagnosticActivity) this.payload;
                File file = (File) this.extra;
                int none = DiagnosticActivity.NONE;
                diagnosticActivity.getClass();
                // Duration 0 is Toast.LENGTH_SHORT; only the directory's last name part is shown.
                Toast.makeText(diagnosticActivity, "No database files found in " + file.getName(), 0).show();
                return;
            case 16:
                DiagnosticActivity diagnosticActivity2 = (DiagnosticActivity) this.payload;
                String str4 = (String) this.extra;
                int none2 = DiagnosticActivity.NONE;
                // No dialog is built for a finishing or destroyed activity, since showing a window
                // for it can fail.
                if (!diagnosticActivity2.isFinishing() && !diagnosticActivity2.isDestroyed()) {
                    // An empty result string is replaced by a fixed fallback message.
                    new AlertDialog.Builder(diagnosticActivity2).setTitle("Database Diagnostic (6 7)").setMessage(str4.isEmpty() ? "No database details found." : str4).setPositiveButton("OK", null).show();
                    return;
                }
                return;
            case 17:
                MediaListFragment mediaListFragment = (MediaListFragment) this.payload;
                List list2 = (List) this.extra;
                // The whole item list is replaced, then applyFilter runs on the new items.
                mediaListFragment.items.clear();
                mediaListFragment.items.addAll(list2);
                mediaListFragment.applyFilter();
                return;
            case 18:
                NewSongsActivity newSongsActivity = (NewSongsActivity) this.payload;
                List list3 = (List) this.extra;
                int i10 = NewSongsActivity.defaultFlag;
                // The list is refreshed only while the activity is alive. Status text is set only
                // when an adapter exists.
                if (!newSongsActivity.isFinishing()) {
                    newSongsActivity.displayedSongs.clear();
                    newSongsActivity.displayedSongs.addAll(list3);
                    ClickContext adapterNotifier = newSongsActivity.songAdapter;
                    if (adapterNotifier != null) {
                        adapterNotifier.notifyDataSetChanged();
                        TextView textView2 = newSongsActivity.statusText;
                        if (textView2 != null) {
                            // With 20 shown out of 150, the text reads "20 of 150 new songs
                            // loaded".
                            textView2.setText(newSongsActivity.displayedSongs.size() + " of " + newSongsActivity.allSongs.size() + " new songs loaded");
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 19:
                PlayerActivity playerActivity = (PlayerActivity) this.payload;
                CacheEntryMetadata cacheEntryMetadata = (CacheEntryMetadata) this.extra;
                // Controls are enabled again before playback of the request's code starts from
                // dataPath.
                playerActivity.controlBar.setEnabled(true);
                playerActivity.playSong(cacheEntryMetadata.request.code, playerActivity.dataPath);
                return;
            case 20:
                PlayerActivity playerActivity2 = (PlayerActivity) this.payload;
                Throwable th = (Exception) this.extra;
                WeakReference weakReference = PlayerActivity.activityRef;
                playerActivity2.getClass();
                // Shows the exception's message, which may be null, as a short toast.
                Toast.makeText(playerActivity2, "Error: " + th.getMessage(), 0).show();
                return;
            case 21:
                PlayerActivity playerActivity3 = (PlayerActivity) this.payload;
                MidiController midiController = (MidiController) this.extra;
                WeakReference weakReference2 = PlayerActivity.activityRef;
                // Acts only if the activity is alive and this controller is still its current one.
                // A controller replaced while it loaded is ignored.
                if (!playerActivity3.isFinishing() && !playerActivity3.isDestroyed() && playerActivity3.playbackController == midiController) {
                    BassMidiEngine bassMidiEngine = (BassMidiEngine) midiController.engine;
                    if (bassMidiEngine != null) {
                        // A null engine skips playback, but the UI below still updates.
                        bassMidiEngine.play();
                    }
                    // Runs task 16 of PlayerActionTask 100 ms later on the UI handler.
                    playerActivity3.uiHandler.postDelayed(new PlayerActionTask(playerActivity3, 16), 100L);
                    View view = playerActivity3.controlBar;
                    if (view != null) {
                        view.setEnabled(true);
                        playerActivity3.controlBar.setPlaying(true);
                        PlayerControls playerControls = playerActivity3.remoteControl;
                        // The remote control mirrors the playing state only when the control bar
                        // exists.
                        if (playerControls != null) {
                            playerControls.setPlaying(true);
                        }
                    }
                    playerActivity3.resetPlayback();
                    return;
                }
                return;
            case 22:
                PlayerActivity playerActivity4 = (PlayerActivity) this.payload;
                String str5 = (String) this.extra;
                WeakReference weakReference3 = PlayerActivity.activityRef;
                playerActivity4.getClass();
                // Duration 1 is Toast.LENGTH_LONG.
                Toast.makeText(playerActivity4, str5, 1).show();
                return;
            case 23:
                PlayerActivityATV playerActivityATV = (PlayerActivityATV) this.payload;
                MidiController midiController2 = (MidiController) this.extra;
                String[] strArr = PlayerActivityATV.REPEAT_MODES;
                // Same rule as the phone player: an ended activity or a replaced controller does
                // nothing.
                if (!playerActivityATV.isFinishing() && !playerActivityATV.isDestroyed() && playerActivityATV.midiController == midiController2) {
                    BassMidiEngine bassMidiEngine2 = (BassMidiEngine) midiController2.engine;
                    if (bassMidiEngine2 != null) {
                        bassMidiEngine2.play();
                    }
                    playerActivityATV.uiHandler.postDelayed(new DelayedPlayerTaskATV(playerActivityATV, 9), 100L);
                    // No track is marked active, and autoPlay is set before the frame callback
                    // starts.
                    playerActivityATV.activeTrack = -1;
                    playerActivityATV.autoPlay = true;
                    Choreographer.getInstance().postFrameCallback(playerActivityATV.frameCallback);
                    Handler handler = playerActivityATV.mainHandler;
                    Runnable runnable = playerActivityATV.clearOverlayTask;
                    // Removing the overlay task before posting it leaves exactly one copy queued.
                    handler.removeCallbacks(runnable);
                    handler.post(runnable);
                    playerActivityATV.lyricsState.reset();
                    playerActivityATV.scheduleRefresh();
                    return;
                }
                return;
            case 24:
                PlayerActivityATV playerActivityATV2 = (PlayerActivityATV) this.payload;
                String str6 = (String) this.extra;
                String[] strArr2 = PlayerActivityATV.REPEAT_MODES;
                playerActivityATV2.getClass();
                Toast.makeText(playerActivityATV2, str6, 0).show();
                return;
            case 25:
                SettingsActivity settingsActivity = (SettingsActivity) this.payload;
                String str7 = (String) this.extra;
                settingsActivity.getClass();
                // A short toast with the given text.
                Toast.makeText(settingsActivity, str7, 0).show();
                return;
            case 26:
                SettingsActivity settingsActivity2 = (SettingsActivity) this.payload;
                Throwable th2 = (Exception) this.extra;
                settingsActivity2.getClass();
                // Export failures use a long toast with the exception's message.
                Toast.makeText(settingsActivity2, "Export failed: " + th2.getMessage(), 1).show();
                return;
            case 27:
                SongListActivity songListActivity = (SongListActivity) this.payload;
                List list4 = (List) this.extra;
                int i11 = SongListActivity.NO_FLAGS;
                if (!songListActivity.isFinishing()) {
                    songListActivity.songs.clear();
                    songListActivity.songs.addAll(list4);
                    ClickContext adapterNotifier2 = songListActivity.songAdapter;
                    if (adapterNotifier2 != null) {
                        adapterNotifier2.notifyDataSetChanged();
                        TextView textView3 = songListActivity.statusText;
                        // The count line also needs songIndex, which supplies the total; 40 of 200
                        // reads "40 of 200 songs loaded".
                        if (textView3 != null && songListActivity.songIndex != null) {
                            textView3.setText(songListActivity.songs.size() + " of " + songListActivity.songIndex.songs.size() + " songs loaded");
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 28:
                SplashActivity splashActivity = (SplashActivity) this.payload;
                AssetDirectory assetDirectory = (AssetDirectory) this.extra;
                // Shows the asset directory root that is being scanned.
                splashActivity.statusText.setText("Generating user content list for " + assetDirectory.root + "...");
                return;
            default:
                ((UpdateCallback) this.payload).showUpdateError(UpdateClient.describeError("Error checking update", (Exception) this.extra));
                return;
        }
    }
}
