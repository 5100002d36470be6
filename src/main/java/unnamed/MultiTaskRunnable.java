/*
 * Runs one of eight jobs picked by taskId on four untyped arguments whose meaning depends on that
 * id. The jobs are: chain completion of a pending session stage with a predecessor's future (0),
 * forward camera capture callbacks (1–3), configure a camera controller delegate and complete a
 * future (4), release a TextureView surface (5), check a JSON update manifest (6), and download an
 * APK (any other id). The update check and the download post every outcome back through the
 * UpdateClient's mainHandler as small runnables. Arguments must arrive in the exact positions and
 * types each job casts to, or run throws ClassCastException.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

import org.json.JSONObject;

public final class MultiTaskRunnable implements Runnable {
    public final int taskId;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    /**
     * The id comes last and the four objects are stored by position, so the constructor's argument
     * order decides which field each job reads.
     */
    public MultiTaskRunnable(Object t, Object u, Object v, Object w, int u2) {
        taskId = u2;
        first = t;
        second = u;
        third = v;
        fourth = w;

    }
    public void run() {
        switch(taskId) {
            case 0: {
                this.submit(this.first, this.second, this.third, this.fourth);
                return;
            }
            case 1: {
                // Cases 1 to 3 differ only in the callback method and in the type the fourth
                // argument is cast to.
                CaptureCallbackExecutor c = (CaptureCallbackExecutor) this.first;
                c.callback.onCaptureProgressed((CameraCaptureSession) this.second, (CaptureRequest) this.third, (CaptureResult) this.fourth);
                return;
            }
            case 2: {
                CaptureCallbackExecutor c = (CaptureCallbackExecutor) this.first;
                c.callback.onCaptureCompleted((CameraCaptureSession) this.second, (CaptureRequest) this.third, (TotalCaptureResult) this.fourth);
                return;
            }
            case 3: {
                CaptureCallbackExecutor c = (CaptureCallbackExecutor) this.first;
                c.callback.onCaptureFailed((CameraCaptureSession) this.second, (CaptureRequest) this.third, (CaptureFailure) this.fourth);
                return;
            }
            case 4: {
                final CameraController h = (CameraController) this.first;
                final Object d = this.second;
                final Object o = this.third;
                final CallbackToFutureAdapter.Completer comp = (CallbackToFutureAdapter.Completer) this.fourth;
                final CameraController.Delegate c = h.delegate;

                try {
                    // Success completes the future with null. Only a RuntimeException from
                    // configure is routed into the future.
                    c.configure(d, o);
                    comp.set(null);

                } catch (RuntimeException e) {
                    comp.setException(e);
                }

                return;
            }
            case 5: {
                this.third(this.first, this.second, this.third, this.fourth);
                return;
            }
            case 6: {
                this.second(this.first, this.second, this.third, this.fourth);
                return;
            }
            default: {
                this.first(this.first, this.second, this.third, this.fourth);
            }
        }
    }

    private void submit(Object object, Object object2, Object object3, Object object4) {
        SessionRegistry host3 = (SessionRegistry) object;
        Object stage = object2;
        CaptureRequestHolder predecessorPointer = (CaptureRequestHolder) object3;
        Runnable notice = (Runnable) object4;

        // The stage is dropped from pendingRequests before its future is looked up.
        host3.pendingRequests.remove(stage);
        ListenableFuture<?> chainedFuture = host3.futureFor(stage);

        // The predecessor is released before its future is combined below.
        predecessorPointer.release();
        // nonCancellationPropagating keeps a cancellation of the combined future from reaching the
        // predecessor's future.
        ListenableFuture<?> cachedFuture = Futures.nonCancellationPropagating(predecessorPointer.future);
        List<ListenableFuture<?>> futureList = Arrays.asList(chainedFuture, cachedFuture);
        Executor e5 = MoreExecutors.directExecutor();

        // successfulAsList finishes once both inputs finish, even if either fails or is cancelled,
        // so notice runs in every case, on whichever thread completes the last input.
        ListenableFuture<?> e = Futures.successfulAsList(new ArrayList<>(futureList));

        e.addListener(notice, e5);

    }

    private void third(Object object, Object object2, Object object3, Object object4) {
        TextureViewImpl provider2 = (TextureViewImpl) object;
        Surface surface = (Surface) object2;
        ListenableFuture<?> futureX = (ListenableFuture<?>) object3;
        Object listener = object4;
        Log.d("TextureViewImpl", "Safe to release surface.");

        // The handle is released before the surface.
        if (provider2.handle != null) {
            provider2.handle.release();
            provider2.handle = null;
        }

        surface.release();

        // Each field is cleared only if it still points at these objects, so a newer surface
        // future or request installed in the meantime survives.
        if (provider2.surfaceFuture == futureX) {
            provider2.surfaceFuture = null;
        }

        if (provider2.surfaceRequest == listener) {
            provider2.surfaceRequest = null;
        }
    }

    private void second(Object t, Object u, Object v, Object w) {
        UpdateClient h = (UpdateClient) t;
        String url = (String) u;
        UpdateCallback callback = (UpdateCallback) v;
        Context context = (Context) w;
        Handler mainHandler = h.mainHandler;

        try {
            String raw = h.fetchContent(url);

            // Status codes: 0 for a blank response, 1 for no appUpdate object, 2 for unusable
            // fields.
            if (raw.trim().isEmpty()) {
                mainHandler.post(new StatusRunnable(callback, 0));
                return;
            }

            // Drop trailing commas before closing braces or brackets
            raw = raw.replaceAll(",\\s*([}\\]])", "$1");
            // After the cleanup, {"appUpdate":{"versionCode":5,}} parses as
            // {"appUpdate":{"versionCode":5}}.
            JSONObject root = new JSONObject(raw);
            JSONObject update = root.optJSONObject("appUpdate");

            if (update == null) {
                mainHandler.post(new StatusRunnable(callback, 1));
                return;
            }

            // A missing versionCode defaults to 0 and a missing apkUrl to empty, and either one
            // fails the check below.
            int versionCode = update.optInt("versionCode", 0);
            String versionName = update.optString("versionName", "");
            String apkUrl = update.optString("apkUrl", "");
            String changelog = update.optString("changelog", "No changelog provided.");
            boolean forceUpdate = update.optBoolean("forceUpdate", false);

            if (versionCode <= 0 || apkUrl.isEmpty()) {
                mainHandler.post(new StatusRunnable(callback, 2));
                return;
            }

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            int currentVersionCode;

            if (Build.VERSION.SDK_INT >= 28) {
                // The long code from API 28+ is narrowed to int.
                currentVersionCode = (int) packageInfo.getLongVersionCode();
            } else {
                currentVersionCode = packageInfo.versionCode;
            }

            String currentVersionName = packageInfo.versionName;

            // A null installed versionName becomes "Unknown" before parsing.
            if (currentVersionName == null) {
                currentVersionName = "Unknown";
            }

            UpdateInfo updateInfo = new UpdateInfo();

            updateInfo.versionCode = versionCode;
            updateInfo.versionName = versionName;
            updateInfo.apkUrl = apkUrl;
            updateInfo.changelog = changelog;
            updateInfo.forceUpdate = forceUpdate;

            int[] newParts = UpdateClient.parseVersion(versionName);
            int[] currentParts = UpdateClient.parseVersion(currentVersionName);
            int comparison = 0;

            // If parseVersion returns null for either name, comparison stays 0.
            if (newParts != null && currentParts != null) {
                // Parts are compared in order, and a missing part counts as 0. "1.2" vs "1.2.0"
                // gives 0, and "1.10" vs "1.9" gives 1 at the second part.
                int maxLength = Math.max(newParts.length, currentParts.length);
                int index = 0;

                while(true) {
                    if (index >= maxLength) {
                        break;
                    }

                    int newPart;

                    if (index < newParts.length) {
                        newPart = newParts[index];
                    } else {
                        newPart = 0;
                    }

                    int currentPart;

                    if (index < currentParts.length) {
                        currentPart = currentParts[index];
                    } else {
                        currentPart = 0;
                    }

                    if (newPart != currentPart) {
                        if (newPart < currentPart) {
                            comparison = -1;
                        } else {
                            comparison = 1;
                        }

                        break;
                    }

                    ++index;
                }
            }

            // Both version codes and the name comparison are posted, and UpdateAvailableRunnable
            // makes the final decision.
            mainHandler.post(new UpdateAvailableRunnable(versionCode, currentVersionCode, comparison, callback, updateInfo, currentVersionName));
        } catch (Exception e) {
            Log.e("AppUpdateManager", "Error checking update", e);
            // Any failure, whether network, JSON parsing or package lookup, is reported with code
            // 29.
            mainHandler.post(new MessageRunnable(callback, 29, e));
        }
    }

    private void first(Object t, Object u, Object v, Object w) {
        UpdateClient c2 = (UpdateClient) t;
        Activity activity2 = (Activity) u;
        String url = (String) v;
        DownloadCallback callback2 = (DownloadCallback) w;

        HttpURLConnection connection = null;
        File apkFile = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            File cacheDir = activity2.getExternalCacheDir();

            // The external cache is preferred, with the internal cache as fallback.
            if (cacheDir == null) cacheDir = activity2.getCacheDir();

            apkFile = new File(cacheDir, "update.apk");

            // Any earlier update.apk is removed before downloading.
            if (apkFile.exists()) apkFile.delete();

            connection = c2.openConnection(url);

            int responseCode = connection.getResponseCode();

            if (responseCode != 200) {
                // A non-200 response posts the code and returns, and the finally block still
                // closes and disconnects.
                c2.mainHandler.post(new TaskRunnable(responseCode, 5, callback2));
                return;
            }

            long fileSize;
            // The length is -1 when the server gives none, which sends progress through the
            // byte-count-only branch.
            if (Build.VERSION.SDK_INT >= 24) fileSize = connection.getContentLengthLong();
            else fileSize = connection.getContentLength();

            inputStream = connection.getInputStream();
            outputStream = new FileOutputStream(apkFile);

            byte[] buffer = new byte[8192];
            long totalBytesRead = 0;
            int bytesRead;

            while ((bytesRead = inputStream.read(buffer)) != -1) {
                // Cancellation is checked after each read. The partial file is deleted and the
                // method returns without posting anything.
                if (c2.cancelled) {
                    outputStream.close();
                    inputStream.close();

                    if (apkFile.exists()) apkFile.delete();

                    return;
                }

                outputStream.write(buffer, 0, bytesRead);
                totalBytesRead += bytesRead;

                if (fileSize > 0) {
                    // 5_242_880 of 10_485_760 bytes gives 50 and "5.0 MB / 10.0 MB (50%)". One
                    // update is posted per buffer read.
                    int progress = (int) (totalBytesRead * 100 / fileSize);
                    String progressText = String.format(Locale.US, "%.1f MB / %.1f MB (%d%%)", totalBytesRead / 1048576.0, fileSize / 1048576.0, progress);
                    c2.mainHandler.post(new ProgressUpdate(callback2, progress, progressText, 7));
                } else {
                    String downloadedText = String.format(Locale.US, "%.1f MB downloaded", totalBytesRead / 1048576.0);
                    c2.mainHandler.post(new DispatchRunnable(callback2, 0, downloadedText));
                }
            }

            outputStream.flush();
            outputStream.close();
            inputStream.close();

            // Success posts the finished file together with the activity.
            c2.mainHandler.post(new DispatchTask(callback2, apkFile, activity2, 22));
        } catch (Exception e) {
            Log.e("AppUpdateManager", "Error downloading APK", e);

            // A failed download leaves no partial file behind.
            if (apkFile != null && apkFile.exists()) {
                apkFile.delete();
            }

            c2.mainHandler.post(new DispatchRunnable(callback2, 1, e));
        } finally {
            try {
                // Streams may already be closed on the normal path, and errors from closing here
                // are ignored.
                if (outputStream != null) outputStream.close();
                if (inputStream != null) inputStream.close();
            } catch (Exception ignored) {}

            // The connection is disconnected on every exit path, including the early returns.
            if (connection != null) connection.disconnect();
        }
    }
}
