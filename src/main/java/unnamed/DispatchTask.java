/*
 * Runs one of many small deferred actions, picked by an integer kind, so a single Runnable type
 * can carry work onto an executor, handler or UI thread. The constructor only stores three untyped
 * slots and the kind; run() casts the slots to the types that kind expects and performs the
 * action. Most kinds forward stored arguments to a camera, emoji or media playback callback.
 * Others do blocking media work and post a follow-up task of another kind to the UI thread, or
 * finish app startup and the update installer. The kind-19 task creates a kind-20 task to bind its
 * thumbnail.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.camera2.CameraCaptureSession;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.OutcomeReceiver;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;
import android.view.View;
import android.widget.Toast;

import androidx.camera.core.Preview;
import androidx.camera.core.SurfaceRequest;
import androidx.core.content.FileProvider;
import androidx.emoji2.text.DefaultEmojiCompatConfig;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;
import androidx.media3.common.Format;
import androidx.media3.common.util.HandlerWrapper;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.analytics.AnalyticsCollector;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.MediaSourceEventListener;
import androidx.media3.exoplayer.video.VideoRendererEventListener;

import com.google.common.collect.ImmutableList;

import com.mivotro.android.AudioPlayerActivity;
import com.mivotro.android.MediaListFragment;
import com.mivotro.android.MenuActivity;
import com.mivotro.android.SplashActivity;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;

/**
 * Each instance is a single immutable dispatch record, so it can be run later, and more than once,
 * with the same arguments.
 */
public final class DispatchTask implements Runnable {
    // 0 - ListenerTable (camera capture callbacks)
    // 1 - CameraCaptureSession.StateCallback
    // 3 - OutcomeReceiver
    // 4 - AtomicBoolean (gate)
    // 5 - value that must be null
    // 6 - BiConsumer
    // 7 - Preview.SurfaceProvider
    // 8 - Context (emoji font load)
    // 9 - AnalyticsCollector (media period queue)
    // 10 - MediaSourceEventListener (downstream format)
    // 11 - DrmSessionEventListener (session manager error)
    // 12 - AudioRendererEventListener (input format)
    // 13 - DrmSessionEventListener.EventDispatcher
    // 14 - MediaSourceEventListener.EventDispatcher
    // 16 - HandlerWrapper.Message
    // 17 - VideoRendererEventListener (input format)
    // 18 - AudioPlayerActivity (metadata)
    // 19 - MediaListFragment (thumbnail loading)
    // 20 - MediaListFragment (thumbnail binding)
    // 21 - SplashActivity (library result)
    // 25 - VoiceInputController (start listening)
    // any other - DownloadCallback (update download complete)
    public final int kind;
    /**
     * The meaning and type of each slot depends on kind, and unused slots are simply ignored, as
     * with secondary and tertiary for kind 16.
     */
    public final Object primary, secondary, tertiary;

    /**
     * No type checking happens here; a slot of the wrong type for its kind surfaces only when
     * run() casts it, as a ClassCastException.
     */
    public DispatchTask(Object primary, Object secondary, Object tertiary, int kind) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    @Override
    public void run() {
        // result and duration are shared by the metadata, thumbnail and binding branches; each
        // branch that uses them fills them or leaves them null.
        Bitmap result = null;
        String duration = null;
        // Kinds 2, 15 and 22 to 24 have no case, so they and any unlisted kind fall into the
        // installer branch at the end.
        switch (kind) {
            // BiConsumer: the host takes the token and the entry
            case 6:
                ((BiConsumer) primary).accept(secondary,
                        (Map.Entry<?, ?>) tertiary);
            break;
            // A value that must be null
            case 5:
                // ConversionUtils is handed the stored value in the primary slot; secondary and
                // tertiary are not read for this kind.
                ConversionUtils.throwIfNotNull(primary);
                // the call above is not expected to return
                throw null;
            // Gate
            case 4:
                AtomicBoolean gate = ((AtomicBoolean) primary);
                Runnable runnable1 = (Runnable) secondary;
                Runnable runnable2 = (Runnable) tertiary;
                // Exactly one of the two runnables runs, chosen by the gate at run time.
                if (gate.get()) {
                    runnable1.run();
                } else {
                    runnable2.run();
                }
            break;
            // OutcomeReceiver
            case 3:
                // A non-null error wins even if a success value was also stored; otherwise
                // onResult receives tertiary, which may itself be null.
                OutcomeReceiver receiver = (OutcomeReceiver) primary;
                Throwable error = (Throwable) secondary;
                Object success = tertiary;
                if (error != null) {
                    receiver.onError(error);
                } else {
                    receiver.onResult(success);
                }
            break;
            // CameraCaptureSession.StateCallback
            case 1:
                // The session callback runs on its executor.
                CameraCaptureSession.StateCallback sessionCallback =
                        (CameraCaptureSession.StateCallback) primary;
                // Surface and session are passed through unchanged, so the callback sees the same
                // objects the camera reported.
                CameraCaptureSession session2 = (CameraCaptureSession) secondary;
                Surface surface2 = (Surface) tertiary;
                sessionCallback.onSurfacePrepared(session2, surface2);
            break;
            // Registers a listener together with the executor its callbacks should run on. A
            // listener that is already present leaves the set unchanged but has its executor
            // replaced in the map.
            case 0:
                Executor executor = (Executor) secondary;
                Object listener = tertiary;
                ListenerTable table = (ListenerTable) primary;
                ((Set) table.entries).add(listener);
                ((Map) table.executors).put(listener, executor);
            break;
            // Preview.SurfaceProvider
            case 7:
                // The preview view's provider takes the camera's surface request: it attaches a
                // surface of the request's resolution, or declines the request.
                Preview.SurfaceProvider surfaceProvider = (Preview.SurfaceProvider) primary;
                // No surface is created here; the provider alone decides how to fulfil the
                // request.
                SurfaceRequest previewRequest = (SurfaceRequest) secondary;
                surfaceProvider.onSurfaceRequested(previewRequest);
            break;
            // Context: emoji font load
            case 8:
                // The default font config loads on the given executor, which shuts down when the
                // load ends.
                Context emojiContext = (Context) primary;
                EmojiCompat.InitCallback initCallback = (EmojiCompat.InitCallback) secondary;
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) tertiary;
                try {
                    // create returns null when no suitable font provider is found on the device,
                    // which is turned into an exception so it reaches the same failure path.
                    FontRequestEmojiCompatConfig fontResult = DefaultEmojiCompatConfig.create(
                            emojiContext);
                    if (fontResult == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this"
                                + " device.");
                    }
                    // The executor must be set before init so the font load itself runs on it
                    // rather than on a default thread.
                    fontResult.setLoadingExecutor(threadPoolExecutor);
                    EmojiCompat.init(fontResult).registerInitCallback(new InitListener(initCallback,
                            threadPoolExecutor));
                } catch (Throwable t) {
                    // Any failure, from the missing provider or from init, is reported to the
                    // caller's callback, and the executor is shut down here because InitListener
                    // is never registered to do it.
                    initCallback.onFailed(t);
                    threadPoolExecutor.shutdown();
                }
            break;
            // AnalyticsCollector: media period queue
            case 9:
                // The collector takes the built queue and the reading period.
                AnalyticsCollector collector = (AnalyticsCollector) primary;
                ImmutableList.Builder<MediaSource.MediaPeriodId> queue =
                        (ImmutableList.Builder<MediaSource.MediaPeriodId>) secondary;
                MediaSource.MediaPeriodId readingPeriod = (MediaSource.MediaPeriodId) tertiary;

                // build() takes an immutable snapshot of the queue at run time, so later additions
                // to the builder do not reach the collector.
                collector.updateMediaPeriodQueueInfo(queue.build(), readingPeriod);
            break;
            // MediaSourceEventListener: downstream format
            case 10:
                MediaSourceEventListener sourceListener = (MediaSourceEventListener) primary;
                Pair<?, ?> pair1 = (Pair<?, ?>) secondary;
                MediaLoadData loadData = (MediaLoadData) tertiary;

                // The pair carries the window index and the media period id; a null first element
                // would fail when unboxed to int.
                sourceListener.onDownstreamFormatChanged((Integer) pair1.first,
                        (MediaSource.MediaPeriodId) pair1.second, loadData);
            break;
            // DrmSessionEventListener: session manager error
            case 11:
                DrmSessionEventListener drmListener = (DrmSessionEventListener) primary;
                pair1 = (Pair<?, ?>) secondary;
                Exception exception = (Exception) tertiary;

                // Same pair layout as the downstream-format kind, with the exception forwarded as
                // the error.
                drmListener.onDrmSessionManagerError((Integer) pair1.first,
                        (MediaSource.MediaPeriodId) pair1.second, exception);
            break;
            // AudioRendererEventListener: input format
            case 12:
                AudioRendererEventListener audioListener = (AudioRendererEventListener) primary;
                Format item = (Format) secondary;
                DecoderReuseEvaluation evaluation12 = (DecoderReuseEvaluation) tertiary;

                // Same flow as the video branch (17); only the listener differs.
                audioListener.onAudioInputFormatChanged(item, evaluation12);
            break;
            // DrmSessionEventListener.EventDispatcher
            case 13:
                DrmSessionEventListener.EventDispatcher drmDispatcher =
                        (DrmSessionEventListener.EventDispatcher) primary;
                DrmSessionEventListener errorListener = (DrmSessionEventListener) secondary;
                Exception exception1 = (Exception) tertiary;

                // Window index and period id are read from the dispatcher when the task runs, not
                // when it was created.
                errorListener.onDrmSessionManagerError(drmDispatcher.windowIndex,
                        drmDispatcher.mediaPeriodId, exception1);
            break;
            // MediaSourceEventListener.EventDispatcher
            case 14:
                MediaSourceEventListener.EventDispatcher sourceDispatcher =
                        (MediaSourceEventListener.EventDispatcher) primary;
                MediaSourceEventListener formatListener = (MediaSourceEventListener) secondary;
                MediaLoadData loadData14 = (MediaLoadData) tertiary;

                // Like kind 13, the listener is handed the dispatcher's current window index and
                // period id.
                formatListener.onDownstreamFormatChanged(sourceDispatcher.windowIndex,
                        sourceDispatcher.mediaPeriodId, loadData14);
            break;
            // HandlerWrapper.Message
            case 16:
                // The message goes to its handler.
                HandlerWrapper.Message message = (HandlerWrapper.Message) primary;

                // Only the message slot is used; it must already carry its target and payload.
                message.sendToTarget();
            break;
            // VideoRendererEventListener: input format
            case 17:
                VideoRendererEventListener videoListener = (VideoRendererEventListener) primary;
                Format item17 = (Format) secondary;
                DecoderReuseEvaluation evaluation17 = (DecoderReuseEvaluation) tertiary;

                videoListener.onVideoInputFormatChanged(item17, evaluation17);
            break;
            // AudioPlayerActivity
            case 18:
                // AudioPlayerActivity...
                AudioPlayerActivity audioPlayerActivity = (AudioPlayerActivity) primary;
                String path18 = (String) secondary;
                String songName18 = (String) tertiary;

                // This branch blocks on file I/O, so it runs off the UI thread and only the final
                // update is posted back.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                String metaTitle = null, metaArtist = null, metaAlbum = null;
                try {
                    retriever.setDataSource(path18);
                    metaTitle = retriever.extractMetadata(MediaMetadataRetriever
                            .METADATA_KEY_TITLE);
                    metaArtist = retriever.extractMetadata(MediaMetadataRetriever
                            .METADATA_KEY_ARTIST);
                    metaAlbum = retriever.extractMetadata(MediaMetadataRetriever
                            .METADATA_KEY_ALBUM);

                    // Embedded art is optional; without it result stays null and the UI gets no
                    // bitmap.
                    byte[] art = retriever.getEmbeddedPicture();
                    if (art != null) {
                        // Safety check to avoid OutOfMemoryError on high-res album art
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(art, 0, art.length, opts);

                        // Bounds-only decoding fills outWidth and outHeight without allocating
                        // pixels, so the sample size can be chosen before the real decode.
                        int w = opts.outWidth, h = opts.outHeight;
                        int maxDim = 600;
                        opts.inSampleSize = 1;
                        if (h > maxDim || w > maxDim) {
                            int halfH = h / 2, halfW = w / 2;
                            // Doubles the sample size while both halved sides still reach 600. For
                            // 3000x2000 art, the halves are 1000 and 1500; at size 1 both reach
                            // 600, so size becomes 2; at 2 the height half gives 500, so the loop
                            // stops and art decodes near 1500x1000.
                            while ((halfH / opts.inSampleSize) >= maxDim &&
                                    (halfW / opts.inSampleSize) >= maxDim) {
                                opts.inSampleSize *= 2;
                            }
                        }
                        // Bounds-only mode must be switched off, or the second decode would again
                        // return no bitmap.
                        opts.inJustDecodeBounds = false;
                        result = BitmapFactory.decodeByteArray(art, 0, art.length, opts);
                    }
                } catch (Exception ignored) {
                } finally {
                    // Release runs even after a failed setDataSource, and its own failure is
                    // ignored so the UI update below still happens.
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }

                // Missing, failed or whitespace-only metadata all count as absent, so the caller's
                // song name is the fallback title.
                final String finalTitle = (metaTitle != null && !metaTitle.trim().isEmpty())
                        ? metaTitle
                        : songName18;
                // Artist falls back to a fixed placeholder, while album falls back to an empty
                // string.
                final String finalArtist = (metaArtist != null && !metaArtist.trim().isEmpty())
                        ? metaArtist
                        : "Unknown Singer";
                final String finalAlbum = (metaAlbum != null && !metaAlbum.trim().isEmpty())
                        ? metaAlbum
                        : "";

                // Title, artist, album and the possibly null bitmap are handed to the activity on
                // its UI thread.
                audioPlayerActivity.runOnUiThread(new ActionRunnable2(
                        (AudioPlayerActivity) primary,
                        finalTitle, finalArtist, finalAlbum, result, 1
                ));
            break;
            // MediaListFragment
            case 19:
                MediaListFragment mlf = (MediaListFragment) primary;
                MediaFileItem req = (MediaFileItem) secondary;
                ThumbTask tt = (ThumbTask) tertiary;

                MediaMetadataRetriever retriever2 = new MediaMetadataRetriever();
                try {
                    // Any exception from here to the end of the try, including an unreadable file,
                    // is swallowed and leaves whatever result and duration were already set.
                    retriever2.setDataSource(req.file.getAbsolutePath());
                    // Videos get a frame as the thumbnail; anything else is treated as audio and
                    // uses its embedded art.
                    if (req.type == MediaType.VIDEO) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                            result = FrameGrabber.scaledFrame(retriever2);
                        } else {
                            // On older platforms the full frame is grabbed and then resized to a
                            // fixed 200x200, which may distort the aspect ratio.
                            result = retriever2.getFrameAtTime();
                            if (result != null) {
                                result = Bitmap.createScaledBitmap(result, 200, 200, true);
                            }
                        }
                    } else {
                        // Audio
                        byte[] art = retriever2.getEmbeddedPicture();
                        if (art != null) {
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inJustDecodeBounds = true;
                            BitmapFactory.decodeByteArray(art, 0, art.length, opts);

                            int w = opts.outWidth, h = opts.outHeight;
                            // Same sampling loop as the player branch with a smaller bound. For
                            // 800x800 art the halves are 400: size 1 becomes 2, then 4 because 200
                            // still reaches 200, and at 4 the quotient 100 stops it, giving about
                            // 200x200.
                            int maxDim = 200;
                            opts.inSampleSize = 1;
                            if (h > maxDim || w > maxDim) {
                                int halfH = h / 2, halfW = w / 2;
                                while ((halfH / opts.inSampleSize) >= maxDim &&
                                        (halfW / opts.inSampleSize) >= maxDim) {
                                    opts.inSampleSize *= 2;
                                }
                            }
                            opts.inJustDecodeBounds = false;
                            result = BitmapFactory.decodeByteArray(art, 0, art.length, opts);
                        }
                    }

                    // Extract duration metadata while we have the retriever
                    String dStr = retriever2.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // METADATA_KEY_DURATION is a millisecond count, and a non-numeric value throws
                    // inside the try, leaving duration null while keeping any thumbnail found.
                    if (dStr != null) {
                        long durationMs = Long.parseLong(dStr);
                        duration = MediaListFragment.formatTime(durationMs);
                    }
                } catch (Exception ignored) {
                } finally {
                    try {
                        retriever2.release();
                    } catch (Exception ignored) {
                    }
                }

                // Without an attached activity the results are dropped. Otherwise a kind-20 task
                // is posted even when both values are null, in which case it changes nothing.
                if (mlf.getActivity() != null) {
                    mlf.getActivity().runOnUiThread(new DispatchTask(
                            tt, result, duration, 20
                    ));
                }
            break;
            // Runs on the UI thread, posted by the kind-19 branch with the decoded bitmap and
            // formatted duration.
            case 20:
                result = (Bitmap) secondary;
                duration = (String) tertiary;
                tt = (ThumbTask) primary;
                // The request and holder come from the ThumbTask, not from the slots, so they are
                // the pair captured when loading began.
                req = (MediaFileItem) tt.request;
                ItemViewHolder holder = (ItemViewHolder) tt.holder;

                // Only bind if the holder still shows the same file
                if (req.file.getAbsolutePath().equals(holder.contentDescription)) {
                    // The holder may have been recycled for another file while decoding ran, so
                    // the preceding path check keeps a stale bitmap out of it.
                    if (result != null) {
                        req.thumbnail = result;
                        holder.icon.setImageBitmap(result);
                    }
                    // The duration is cached on the item as well as shown, like the thumbnail
                    // above.
                    if (duration != null) {
                        req.duration = duration;
                        holder.subtitle.setText(duration);
                    }
                }
            break;
            case 21:
                // SplashActivity...
                SplashActivity sa = (SplashActivity) primary;
                SongLibraryLoader result21 = (SongLibraryLoader) secondary;
                AssetDirectory ad = (AssetDirectory) tertiary;

                // Corrupted with no usable songs stops on the splash screen with the actions
                // shown; corrupted with some songs still proceeds, but only after a warning.
                if (result21.corrupted && result21.songs.isEmpty()) {
                    sa.statusText.setText("This songfile is not made by MivoTro. Please download it from the official GitHub repo!");
                    sa.actionsLayout.setVisibility(View.VISIBLE);
                    sa.settingsButton.requestFocus();
                } else if (result21.songs.isEmpty()) {
                    // Each recorded loader error is listed on its own line under the heading.
                    StringBuilder sb = new StringBuilder("No songs found.\n");
                    for (String err : (ArrayList<String>) result21.errors) {
                        sb.append(err).append('\n');
                    }
                    sa.statusText.setText(sb.toString());
                    sa.actionsLayout.setVisibility(View.VISIBLE);
                    sa.settingsButton.requestFocus();
                } else {
                    // The menu receives the library root path as an extra, so the splash screen
                    // must have resolved the asset directory first.
                    Intent intent2 = new Intent(sa, MenuActivity.class);
                    intent2.putExtra("mgok_path", ad.root.getAbsolutePath());
                    if (result21.corrupted) {
                        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(sa).setTitle("Warning");
                        dialog.setMessage("This songfile is not made by MivoTro. Please download it from the official GitHub repo!");
                        // Not cancelable, so the only way past the warning is the button whose
                        // listener holds the prepared intent.
                        dialog.setCancelable(false);
                        dialog.setPositiveButton("OK", new StartActivityClickListener(sa, 5, intent2));
                        dialog.show();
                    } else {
                        // The splash activity finishes right after launching the menu, so back
                        // does not return to it.
                        sa.startActivity(intent2);
                        sa.finish();
                    }
                }
            break;
            // The recognizer and intent arrive ready, and the controller is marked as listening
            // only after startListening returns; if that call throws, the flag stays unchanged.
            case 25: {
                // The recognizer starts with the prepared intent; results end the session.
                VoiceInputController controller = (VoiceInputController) primary;
                ((android.speech.SpeechRecognizer) secondary).startListening((android.content.Intent) tertiary);
                controller.listening = true;
                break;
            }
            // Shows the download result and hands the downloaded APK to the system installer.
            default:
                // AppUpdateManager...
                DownloadCallback dc = (DownloadCallback) primary;
                java.io.File apkFile = (java.io.File) secondary;
                Activity activity22 = (Activity) tertiary;

                // Dismiss failures are ignored, so the toast and install attempt still follow.
                try {
                    dc.dialog.dismiss();
                } catch (Exception ignored) {
                }
                Toast.makeText(dc.activity, "Download complete! Launching installer...",
                        Toast.LENGTH_LONG).show();

                try {
                    // From Android 8.0 the app needs the install-unknown-apps permission; without
                    // it the settings screen for this package opens instead.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O &&
                            !activity22.getPackageManager().canRequestPackageInstalls()) {
                        Toast.makeText(activity22, "Please enable 'Install unknown apps' for MivoTro to complete update.",
                                Toast.LENGTH_LONG).show();
                        activity22.startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                                .setData(android.net.Uri.parse("package:" + activity22.getPackageName()))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        // Returning here skips installation entirely; the download must be
                        // installed again once the user grants the permission.
                        return;
                    }

                    // The authority is the package name plus ".fileprovider" and must match the
                    // provider declared by the app, or getUriForFile throws and the catch reports
                    // the failure.
                    Uri apkUri = FileProvider.getUriForFile(activity22, activity22.getPackageName() + ".fileprovider",
                            apkFile);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    // The read grant lets the installer open the content URI, and NEW_TASK starts
                    // it in its own task.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity22.startActivity(intent);
                } catch (Exception e) {
                    Log.e("AppUpdateManager", "Failed to launch package installer", e);
                    Toast.makeText(activity22, "Failed to launch installer: " +
                            e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                }
            break;
        }
    }
}
