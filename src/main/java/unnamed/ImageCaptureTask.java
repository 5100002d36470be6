/*
 * Runs one queued step picked by an integer selector and casts four untyped argument slots to what
 * that step needs. Selectors 0 to 5 do camera work: finishing a pending capture request, relaying
 * a capture event to a wrapped callback, configuring a camera delegate into a future completer,
 * and releasing a preview surface. Selector 6 fetches a JSON update manifest and compares
 * versions. Any other selector downloads an APK into the cache. Both of these report only by
 * posting runnables through the downloader's handler.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Runs one of several deferred tasks; {@code selector} chooses the task and
 * the four objects are its arguments.
 */
public final class ImageCaptureTask implements Runnable {
    /**
     * Values outside 0 to 6 all fall to the APK download branch, so the caller must order the
     * arguments for the branch it means.
     */
    public final int selector;

    /**
     * The slots carry no type, and each branch casts them, so a mismatched slot fails with
     * ClassCastException when run, not when the task is built.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public ImageCaptureTask(Object first, Object second, Object third, Object fourth, int selector) {
        this.selector = selector;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void run() {
        switch (this.selector) {
            case 0:
                SessionRegistry sessionRegistry = (SessionRegistry) this.first;
                Object pendingRequest = this.second;
                CaptureRequestHolder captureRequestHolder = (CaptureRequestHolder) this.third;
                Runnable runnable = (Runnable) this.fourth;
                // The request leaves the registry's pending collection before its future is
                // fetched and the holder is released.
                sessionRegistry.pendingRequests.remove(pendingRequest);
                ListenableFuture<?> futureSource = sessionRegistry.futureFor(pendingRequest);
                captureRequestHolder.release();
                // successfulAsList completes once both futures settle, even if either fails, so
                // runnable runs whatever the outcome. nonCancellationPropagating keeps a cancel of
                // the combined future from cancelling the holder's own future, and the direct
                // executor runs runnable on the thread that settles last.
                Futures.successfulAsList(futureSource, Futures.nonCancellationPropagating(captureRequestHolder.future)).addListener(runnable, MoreExecutors.directExecutor());
                return;
            // Cases 1 to 3 pass the same three arguments to the matching
            // CameraCaptureSession.CaptureCallback method, on whatever thread runs this task.
            case 1:
                ((CaptureCallbackExecutor) this.first).callback.onCaptureProgressed((CameraCaptureSession) this.second, (CaptureRequest) this.third, (CaptureResult) this.fourth);
                return;
            case 2:
                ((CaptureCallbackExecutor) this.first).callback.onCaptureCompleted((CameraCaptureSession) this.second, (CaptureRequest) this.third, (TotalCaptureResult) this.fourth);
                return;
            case 3:
                ((CaptureCallbackExecutor) this.first).callback.onCaptureFailed((CameraCaptureSession) this.second, (CaptureRequest) this.third, (CaptureFailure) this.fourth);
                return;
            case 4:
                CameraController cameraController = (CameraController) this.first;
                Object dynamicRange = this.second;
                Object cameraConfig = this.third;
                CallbackToFutureAdapter.Completer callContext = (CallbackToFutureAdapter.Completer) this.fourth;
                // getClass() dereferences the controller, so a null one throws
                // NullPointerException before configure is reached.
                cameraController.getClass();
                try {
                    // On success the completer gets null, and a RuntimeException from configure
                    // goes to the completer instead of escaping run, so the future's listeners see
                    // the failure.
                    cameraController.delegate.configure(dynamicRange, cameraConfig);
                    callContext.set(null);
                    return;
                } catch (RuntimeException e) {
                    callContext.setException(e);
                    return;
                }
            case 5:
                TextureViewImpl textureViewImpl = (TextureViewImpl) this.first;
                Surface surface = (Surface) this.second;
                ListenableFuture<?> surfaceFuture = (ListenableFuture<?>) this.third;
                Object surfaceRequest = this.fourth;
                textureViewImpl.getClass();
                Log.d("TextureViewImpl", "Safe to release surface.");
                Releasable surfaceHandle = textureViewImpl.handle;
                if (surfaceHandle != null) {
                    surfaceHandle.release();
                    textureViewImpl.handle = null;
                }
                surface.release();
                // Each field is cleared only if it still points at the object this task was built
                // with, so a newer surface future or request set after this task was queued is
                // kept.
                if (textureViewImpl.surfaceFuture == surfaceFuture) {
                    textureViewImpl.surfaceFuture = null;
                }
                if (textureViewImpl.surfaceRequest == surfaceRequest) {
                    textureViewImpl.surfaceRequest = null;
                    return;
                }
                return;
            case 6:
                PrebuiltDownloader prebuiltDownloader = (PrebuiltDownloader) this.first;
                String manifestUrl = (String) this.second;
                UpdateCallback voiceInputController = (UpdateCallback) this.third;
                Context context = (Context) this.fourth;
                Handler handler = prebuiltDownloader.handler;
                try {
                    // Network, JSON and package lookup errors all reach the catch below, which
                    // logs them and posts a MessageRunnable with 29 and the exception.
                    String manifestJson = prebuiltDownloader.fetchManifest(manifestUrl);
                    // An absent or blank manifest posts status 0, a manifest without an appUpdate
                    // object posts 1, and one without a positive versionCode or a non-empty apkUrl
                    // posts 2.
                    if (manifestJson == null || manifestJson.trim().isEmpty()) {
                        handler.post(new StatusRunnable(voiceInputController, 0));
                        return;
                    }
                    // Drop trailing commas before closing braces and brackets
                    String cleanedJson = manifestJson.replaceAll(",\\s*([}\\]])", "$1");
                    // For example, {"appUpdate":{"versionCode":5,}} parses as
                    // {"appUpdate":{"versionCode":5}} after the replacement above.
                    JSONObject root = new JSONObject(cleanedJson);
                    JSONObject appUpdate = root.optJSONObject("appUpdate");
                    if (appUpdate == null) {
                        handler.post(new StatusRunnable(voiceInputController, 1));
                        return;
                    }
                    int latestVersionCode = appUpdate.optInt("versionCode", 0);
                    String latestVersionName = appUpdate.optString("versionName", "");
                    String apkUrl = appUpdate.optString("apkUrl", "");
                    String changelog = appUpdate.optString("changelog", "No changelog provided.");
                    boolean forceUpdate = appUpdate.optBoolean("forceUpdate", false);
                    if (latestVersionCode <= 0 || apkUrl.isEmpty()) {
                        handler.post(new StatusRunnable(voiceInputController, 2));
                        return;
                    }
                    PackageManager packageManager = context.getPackageManager();
                    PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                    // getLongVersionCode exists from API 28 and is narrowed to int here; older
                    // releases read the int versionCode field.
                    int currentVersionCode = Build.VERSION.SDK_INT >= 28 ? (int) packageInfo.getLongVersionCode() : packageInfo.versionCode;
                    String currentVersionName = packageInfo.versionName;
                    if (currentVersionName == null) {
                        currentVersionName = "Unknown";
                    }
                    UpdateInfo soundPlayer = new UpdateInfo();
                    soundPlayer.versionCode = latestVersionCode;
                    soundPlayer.versionName = latestVersionName;
                    soundPlayer.apkUrl = apkUrl;
                    soundPlayer.changelog = changelog;
                    soundPlayer.forceUpdate = forceUpdate;
                    int[] latestParts = PrebuiltDownloader.parseVersionParts(latestVersionName);
                    int[] currentParts = PrebuiltDownloader.parseVersionParts(currentVersionName);
                    // Compare the version names part by part; missing parts count as 0
                    int versionComparison = 0;
                    // If parseVersionParts gives {1, 2} for the latest name and {1, 2, 1} for the
                    // current one, index 2 compares 0 with 1 and the result is -1. If either gives
                    // null, the result stays 0, as it does when all parts are equal.
                    if (latestParts != null && currentParts != null) {
                        for (int index = 0; index < Math.max(latestParts.length, currentParts.length); index++) {
                            int latestPart = index < latestParts.length ? latestParts[index] : 0;
                            int currentPart = index < currentParts.length ? currentParts[index] : 0;
                            if (latestPart != currentPart) {
                                versionComparison = latestPart < currentPart ? -1 : 1;
                                break;
                            }
                        }
                    }
                    handler.post(new UpdateAvailableRunnable(latestVersionCode, currentVersionCode, versionComparison, voiceInputController, soundPlayer, currentVersionName));
                    return;
                } catch (Exception e) {
                    Log.e("AppUpdateManager", "Error checking update", e);
                    handler.post(new MessageRunnable(voiceInputController, 29, e));
                    return;
                }
            default:
                // Downloads downloadUrl into update.apk in the external cache directory, or in the
                // internal cache when there is no external one.
                PrebuiltDownloader apkDownloader = (PrebuiltDownloader) this.first;
                Activity activity = (Activity) this.second;
                String downloadUrl = (String) this.third;
                DownloadCallback downloadCallback = (DownloadCallback) this.fourth;
                apkDownloader.getClass();
                HttpURLConnection httpURLConnection = null;
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                File file = null;
                try {
                    File externalCacheDir = activity.getExternalCacheDir();
                    if (externalCacheDir == null) {
                        externalCacheDir = activity.getCacheDir();
                    }
                    file = new File(externalCacheDir, "update.apk");
                    if (file.exists()) {
                        file.delete();
                    }
                    // Only HTTP 200 is accepted; any other code, 206 Partial Content included,
                    // posts a TaskRunnable with that code and stops.
                    httpURLConnection = PrebuiltDownloader.openRangeConnection(0, downloadUrl);
                    int responseCode = httpURLConnection.getResponseCode();
                    if (responseCode != 200) {
                        apkDownloader.handler.post(new TaskRunnable(responseCode, 5, downloadCallback));
                        return;
                    }
                    // The length is -1 when the server sends none. The long form, from API 24, is
                    // used because the int form also returns -1 for sizes past Integer.MAX_VALUE.
                    long totalBytes = Build.VERSION.SDK_INT >= 24 ? httpURLConnection.getContentLengthLong() : httpURLConnection.getContentLength();
                    inputStream = httpURLConnection.getInputStream();
                    fileOutputStream = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    long downloadedBytes = 0;
                    // Each 8 KB read is written, counted and reported, so one progress message is
                    // posted through the handler per chunk.
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read == -1) {
                            fileOutputStream.flush();
                            fileOutputStream.close();
                            inputStream.close();
                            apkDownloader.handler.post(new DispatchTask(downloadCallback, file, activity, 22));
                            return;
                        } else if (apkDownloader.canceled) {
                            // Download cancelled: discard the partial file
                            fileOutputStream.close();
                            inputStream.close();
                            if (file.exists()) {
                                file.delete();
                            }
                            // No callback is posted when the download is cancelled. The flag is
                            // checked only after a read that returned data, so that last chunk is
                            // never written.
                            return;
                        } else {
                            fileOutputStream.write(buffer, 0, read);
                            downloadedBytes += read;
                            if (totalBytes > 0) {
                                // With 5242880 of 10485760 bytes read, percent is 524288000 /
                                // 10485760 = 50 and the text is "5.0 MB / 10.0 MB (50%)". The
                                // multiply is done in long, so it does not overflow.
                                int percent = (int) ((downloadedBytes * 100) / totalBytes);
                                apkDownloader.handler.post(new ProgressUpdate(downloadCallback, percent, String.format(Locale.US, "%.1f MB / %.1f MB (%d%%)", Double.valueOf(downloadedBytes / 1048576.0d), Double.valueOf(totalBytes / 1048576.0d), Integer.valueOf(percent)), 7));
                            } else {
                                // Without a known length only the running size is shown, for
                                // example "1.5 MB downloaded" after 1572864 bytes.
                                apkDownloader.handler.post(new DispatchRunnable(downloadCallback, 0, String.format(Locale.US, "%.1f MB downloaded", Double.valueOf(downloadedBytes / 1048576.0d))));
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("AppUpdateManager", "Error downloading APK", e);
                    // A failure deletes the partial file before it is reported, so a half-written
                    // update.apk is not left in the cache.
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                    apkDownloader.handler.post(new DispatchRunnable(downloadCallback, 1, e));
                } finally {
                    // The success and cancel paths have already closed the streams; closing here
                    // covers the exception and non-200 paths. Close errors are ignored so that
                    // disconnect still runs.
                    try {
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (Exception ignored) {
                        // Closing failures are ignored
                    }
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                }
        }
    }
}
