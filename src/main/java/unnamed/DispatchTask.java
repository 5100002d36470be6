package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.camera2.CameraCaptureSession;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.util.Pair;
import android.util.Size;
import android.view.Surface;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.mivotro.android.AudioPlayerActivity;
import com.mivotro.android.MediaListFragment;
import com.mivotro.android.MenuActivity;
import com.mivotro.android.SplashActivity;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * One Runnable serves many callers. kind selects the branch and fixes the types of primary,
 * secondary and tertiary. A mismatch fails with ClassCastException at run time, and an unlisted
 * kind falls to the update-download branch.
 */
public final class DispatchTask implements Runnable {
    // 0 - CallbackRegistry
    // 1 - SurfaceTarget
    // 3 - RequestHolder
    // 4 - Gate
    // 5 - LicenseManager
    // 6 - AnimatorHost
    // 7 - SurfaceViewHolder
    // 8 - EmojiInitializer
    // 9 - ColumnBinder
    // 10 - RequestHolder (item result)
    // 11 - RequestHolder (item error)
    // 12 - RequestHolder (format event)
    // 13 - ErrorEvent
    // 14 - PendingItem
    // 16 - MessageQueueItem
    // 17 - ErrorReporter
    // 18 - AudioPlayerActivity (metadata)
    // 19 - MediaListFragment (thumbnail loading)
    // 20 - MediaListFragment (thumbnail binding)
    // 21 - SplashActivity (library result)
    // 25 - VoiceInputController (start listening)
    // any other - DownloadCallback (update download complete)
    public final int kind;
    public final Object primary, secondary, tertiary;

    /**
     * Callers must pass objects whose types match the casts in the branch for kind.
     */
    public DispatchTask(Object primary, Object secondary, Object tertiary, int kind) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    @Override
    public void run() {
        // Shared by the metadata and thumbnail branches. They stay null when there is no art, the
        // decode fails or no duration is found.
        Bitmap result = null;
        String duration = null;
        switch (kind) {
            // AnimatorHost
            case 6:
                ((AnimatorHost) primary).dispatchEntry((Token) secondary,
                        (Map.Entry<?, ?>) tertiary);
            break;
            // LicenseManager
            case 5:
                Service.throwIfNotNull(((LicenseManager) primary).key);
                // the call above is not expected to return
                throw null;
            // Gate
            case 4:
                Gate gate = ((Gate) primary);
                Runnable runnable1 = (Runnable) secondary;
                Runnable runnable2 = (Runnable) tertiary;
                // Exactly one of the two runnables runs, chosen by gate.open at run time.
                if (gate.open) {
                    runnable1.run();
                } else {
                    runnable2.run();
                }
            break;
            // RequestHolder
            case 3:
                RequestHolder rh = (RequestHolder) primary;
                Outcome error = (Outcome) secondary, success = (Outcome) tertiary;
                if (error != null) {
                    ((OutcomeCallback) rh.callback).onError(error);
                }
                ((OutcomeCallback) rh.callback).onSuccess(success);
            break;
            // SurfaceTarget
            case 1:
                // SurfaceTarget...
                SurfaceTarget st = (SurfaceTarget) primary;
                CameraCaptureSession session2 = (CameraCaptureSession) secondary;
                Surface surface2 = (Surface) tertiary;
                SurfaceHelper.applySurface(st.helper, session2, surface2);
            break;
            case 0:
                CallbackRegistry callbackRegistry = (CallbackRegistry) primary;
                Executor executor = (Executor) secondary;
                Listener listener = (Listener) tertiary;
                ListenerTable table = callbackRegistry.listeners;
                ((Set) table.entries).add(listener);
                ((Map) table.executors).put(listener, executor);
            break;
            // SurfaceViewHolder
            case 7:
                SurfaceViewHolder surfaceViewHolder = (SurfaceViewHolder) primary;
                PreviewRequest previewRequest = (PreviewRequest) secondary;
                ReleaseListener releaseListener = (ReleaseListener) tertiary;
                SurfaceCallback surfaceCallback = surfaceViewHolder.callback;
                // Pending state is cleared first in both branches. A surface already provided is
                // consumed once: the flag is reset and the request is invalidated and completed
                // with null.
                surfaceCallback.clearPending();
                if (surfaceCallback.surfaceProvided) {
                    surfaceCallback.surfaceProvided = false;
                    previewRequest.invalidate();
                    previewRequest.completer.set(null);
                } else {
                    surfaceCallback.request = previewRequest;
                    surfaceCallback.releaseListener = releaseListener;
                    Size resolution = previewRequest.resolution;
                    surfaceCallback.resolution = resolution;
                    surfaceCallback.ready = false;
                    // If attach fails, the holder is sized to the request's resolution.
                    if (!surfaceCallback.tryAttach()) {
                        DebugLog.debug("SurfaceViewImpl");
                        surfaceCallback.owner.surfaceView.getHolder().setFixedSize(resolution.getWidth(),
                                resolution.getHeight());
                    }
                }
            break;
            // EmojiInitializer
            case 8:
                // EmojiInitializer...
                EmojiInitializer emojiInitializer = (EmojiInitializer) primary;
                SslHelper nextSslHelper = (SslHelper) secondary;
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) tertiary;
                try {
                    FontResult fontResult = Multiplex.fetch(emojiInitializer
                            .context);
                    if (fontResult == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this"
                                + " device.");
                    }
                    CompatHandle compatHandle = (CompatHandle) fontResult.handle;
                    // The executor is written under the handle's lock so readers holding that lock
                    // see it.
                    synchronized (compatHandle.lock) {
                        compatHandle.executor = threadPoolExecutor;
                    }
                    fontResult.handle.register(new InitListener(nextSslHelper,
                            threadPoolExecutor));
                } catch (Throwable t) {
                    nextSslHelper.fail(t);
                    threadPoolExecutor.shutdown();
                }
            break;
            // ColumnBinder
            case 9:
                // ColumnBinder...
                ColumnBinder columnBinder = (ColumnBinder) primary;
                ItemSource result69 = (ItemSource) secondary;
                Column column = (Column) tertiary;

                ImmutableLists<Column> columns =
                        result69.fetchItems();

                CueBuilder builder = (CueBuilder) columnBinder.builder;
                Host host = builder.host;

                Binding binding = builder.binding;
                // Throws NullPointerException if binding is null, before any field is written.
                binding.getClass();

                binding.columns = ColumnAdapter.wrap(columns);
                // With an empty list, selected and owner keep their earlier values.
                if (!columns.isEmpty()) {
                    binding.selected = columns.get(0);
                    column.getClass();
                    binding.owner = column;
                }
                // The cache is built only once. Later runs replace columns, but an existing cache
                // is kept as it is.
                if (binding.cache == null) {
                    binding.cache = Binding
                            .create(host, binding.columns, binding.selected,
                                    binding.options);
                }
                binding.attach(((MediaPlayerImpl) host).getPlayer());
            break;
            // RequestHolder: item result
            case 10:
                RequestHolder request = (RequestHolder) primary;
                Pair<?, ?> pair1 = (Pair<?, ?>) secondary;
                ItemCallback callback1 = (ItemCallback) tertiary;

                ((CueBuilder) ((RequestTarget) request.target).receiver).notifyItem((Integer) pair1.first,
                        (Column) pair1.second, callback1);
            break;
            // RequestHolder: item error
            case 11:
                request = (RequestHolder) primary;
                pair1 = (Pair<?, ?>) secondary;
                Exception exception = (Exception) tertiary;

                ((CueBuilder) ((RequestTarget) request.target).receiver).notifyError((Integer) pair1.first,
                        (Column) pair1.second, exception);
            break;
            // RequestHolder: format event
            case 12:
                request = (RequestHolder) primary;
                Format item = (Format) secondary;
                Sink callback12 = (Sink) tertiary;

                // Same flow as the error-reporter branch; only the event code and the last
                // FormatEvent argument differ.
                int code12 = MediaUtil.CODE;
                MediaPlayerImpl player12 = ((ServiceClient) request.target).player;
                CueBuilder cues12 = (CueBuilder) player12.collector;
                EventStamp stamp12 = cues12.currentStamp();
                cues12.dispatch(stamp12, 1009, new FormatEvent(stamp12, item, callback12, 1));
            break;
            // ErrorEvent
            case 13:
                ErrorEvent errorEvent = (ErrorEvent) primary;
                ErrorListener errorListener = (ErrorListener) secondary;
                Exception exception1 = (Exception) tertiary;

                errorListener.onError(errorEvent.index, errorEvent.item,
                        exception1);
            break;
            // PendingItem
            case 14:
                PendingItem pendingItem = (PendingItem) primary;
                ResultNotifier resultNotifier = (ResultNotifier) secondary;
                ItemCallback callback14 = (ItemCallback) tertiary;

                resultNotifier.onResult(pendingItem.index,
                        (Column) pendingItem.column, callback14);
            break;
            // MessageQueueItem
            case 16:
                // MessageQueueItem...
                MessageQueueItem messageQueueItem = (MessageQueueItem) primary;

                messageQueueItem.execute();
            break;
            // ErrorReporter
            case 17:
                ErrorReporter errorReporter = (ErrorReporter) primary;
                Format item17 = (Format) secondary;
                Sink callback17 = (Sink) tertiary;

                int code17 = MediaUtil.CODE;
                MediaPlayerImpl player17 = ((ServiceClient) errorReporter.client).player;
                CueBuilder cues17 = (CueBuilder) player17.collector;
                EventStamp stamp17 = cues17.currentStamp();
                cues17.dispatch(stamp17, 1017, new FormatEvent(stamp17, item17, callback17, 0));
            break;
            // AudioPlayerActivity
            case 18:
                // AudioPlayerActivity...
                AudioPlayerActivity audioPlayerActivity = (AudioPlayerActivity) primary;
                String path18 = (String) secondary;
                String songName18 = (String) tertiary;

                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                String metaTitle = null, metaArtist = null, metaAlbum = null;
                try {
                    // Any failure here leaves the fields still null, so the fallbacks below apply.
                    // The retriever is released in every case.
                    retriever.setDataSource(path18);
                    metaTitle = retriever.extractMetadata(MediaMetadataRetriever
                            .METADATA_KEY_TITLE);
                    metaArtist = retriever.extractMetadata(MediaMetadataRetriever
                            .METADATA_KEY_ARTIST);
                    metaAlbum = retriever.extractMetadata(MediaMetadataRetriever
                            .METADATA_KEY_ALBUM);

                    byte[] art = retriever.getEmbeddedPicture();
                    if (art != null) {
                        // Safety check to avoid OutOfMemoryError on high-res album art
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(art, 0, art.length, opts);

                        int w = opts.outWidth, h = opts.outHeight;
                        int maxDim = 600;
                        opts.inSampleSize = 1;
                        if (h > maxDim || w > maxDim) {
                            int halfH = h / 2, halfW = w / 2;
                            // Picks the largest power of two that keeps both halved sides at or
                            // above maxDim. For 2400x1800 art: halves are 1200 and 900, size 1
                            // passes, size 2 gives 600 and 450 and stops, so inSampleSize is 2 and
                            // the bitmap decodes at 1200x900. The result can stay above maxDim;
                            // only the first decode pass reads bounds.
                            while ((halfH / opts.inSampleSize) >= maxDim &&
                                    (halfW / opts.inSampleSize) >= maxDim) {
                                opts.inSampleSize *= 2;
                            }
                        }
                        opts.inJustDecodeBounds = false;
                        result = BitmapFactory.decodeByteArray(art, 0, art.length, opts);
                    }
                } catch (Exception ignored) {
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }

                // Null or whitespace-only metadata falls back: the title to the song name, the
                // artist to a fixed label, the album to an empty string.
                final String finalTitle = (metaTitle != null && !metaTitle.trim().isEmpty())
                        ? metaTitle
                        : songName18;
                final String finalArtist = (metaArtist != null && !metaArtist.trim().isEmpty())
                        ? metaArtist
                        : "Unknown Singer";
                final String finalAlbum = (metaAlbum != null && !metaAlbum.trim().isEmpty())
                        ? metaAlbum
                        : "";

                // result may be null when there is no embedded art or the decode failed.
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
                    retriever2.setDataSource(req.file.getAbsolutePath());
                    if (req.type == MediaType.VIDEO) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                            result = FrameGrabber.scaledFrame(retriever2);
                        } else {
                            result = retriever2.getFrameAtTime();
                            if (result != null) {
                                // Both sides are forced to 200, so frames that are not square are
                                // stretched.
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
                            int maxDim = 200;
                            opts.inSampleSize = 1;
                            if (h > maxDim || w > maxDim) {
                                int halfH = h / 2, halfW = w / 2;
                                // Same halving rule with maxDim 200. For 1000x1000 art: halves are
                                // 500, sizes 1 and 2 pass, size 4 gives 125 and stops, so the
                                // bitmap decodes at 250x250.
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
                    if (dStr != null) {
                        // A non-numeric duration throws here and is swallowed below. The thumbnail
                        // already held in result is kept and still posted.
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

                if (mlf.getActivity() != null) {
                    // The result goes back to the UI thread as kind 20 with the task in the
                    // primary slot. With no host activity the decoded bitmap and duration are
                    // dropped.
                    mlf.getActivity().runOnUiThread(new DispatchTask(
                            tt, result, duration, 20
                    ));
                }
            break;
            case 20:
                result = (Bitmap) secondary;
                duration = (String) tertiary;
                tt = (ThumbTask) primary;
                req = (MediaFileItem) tt.request;
                ItemViewHolder holder = (ItemViewHolder) tt.holder;

                // Only bind if the holder still shows the same file
                if (req.file.getAbsolutePath().equals(holder.contentDescription)) {
                    if (result != null) {
                        // The thumbnail and duration are stored on the request only when the
                        // holder still matches. Otherwise the results are discarded.
                        req.thumbnail = result;
                        holder.icon.setImageBitmap(result);
                    }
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

                // There are three outcomes. Corrupt with no songs shows the notice. No songs lists
                // each collected error on its own line. Any songs leads on to the menu.
                if (result21.corrupted && result21.songs.isEmpty()) {
                    sa.statusText.setText("This songfile is not made by MivoTro. Please download it from the official GitHub repo!");
                    sa.actionsLayout.setVisibility(View.VISIBLE);
                    sa.settingsButton.requestFocus();
                } else if (result21.songs.isEmpty()) {
                    StringBuilder sb = new StringBuilder("No songs found.\n");
                    for (String err : (ArrayList<String>) result21.errors) {
                        sb.append(err).append('\n');
                    }
                    sa.statusText.setText(sb.toString());
                    sa.actionsLayout.setVisibility(View.VISIBLE);
                    sa.settingsButton.requestFocus();
                } else {
                    Intent intent2 = new Intent(sa, MenuActivity.class);
                    intent2.putExtra("mgok_path", ad.root.getAbsolutePath());
                    // For a corrupt file that still has songs, the intent is handed to the
                    // non-cancelable dialog's OK listener instead of starting directly.
                    if (result21.corrupted) {
                        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(sa).setTitle("Warning");
                        dialog.setMessage("This songfile is not made by MivoTro. Please download it from the official GitHub repo!");
                        dialog.setCancelable(false);
                        dialog.setPositiveButton("OK", new StartActivityClickListener(sa, 5, intent2));
                        dialog.show();
                    } else {
                        sa.startActivity(intent2);
                        // Finishing the splash keeps it off the back stack.
                        sa.finish();
                    }
                }
            break;
            case 25: {
                // The recognizer starts with the prepared intent; results end the session.
                VoiceInputController controller = (VoiceInputController) primary;
                ((android.speech.SpeechRecognizer) secondary).startListening((android.content.Intent) tertiary);
                controller.listening = true;
                break;
            }
            default:
                // AppUpdateManager...
                DownloadCallback dc = (DownloadCallback) primary;
                java.io.File apkFile = (java.io.File) secondary;
                Activity activity22 = (Activity) tertiary;

                // Dismissing the dialog is allowed to fail without stopping the install launch.
                try {
                    dc.dialog.dismiss();
                } catch (Exception ignored) {
                }
                Toast.makeText(dc.activity, "Download complete! Launching installer...",
                        Toast.LENGTH_LONG).show();

                try {
                    // From Android O the app needs the install-unknown-apps permission. Without it
                    // the user is sent to settings and the installer is not launched on this run.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O &&
                            !activity22.getPackageManager().canRequestPackageInstalls()) {
                        Toast.makeText(activity22, "Please enable 'Install unknown apps' for MivoTro to complete update.",
                                Toast.LENGTH_LONG).show();
                        activity22.startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                                .setData(android.net.Uri.parse("package:" + activity22.getPackageName()))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        return;
                    }

                    // The authority must match the provider declared as packageName plus
                    // ".fileprovider", or getUriForFile throws. This is caught below and shown in
                    // a toast.
                    Uri apkUri = FileProvider.getUriForFile(activity22, activity22.getPackageName() + ".fileprovider",
                            apkFile);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    // Lets the installer read the content URI.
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
