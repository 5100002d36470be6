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
                CaptureHost c = (CaptureHost) this.first;
                c.callback.onCaptureProgressed((CameraCaptureSession) this.second, (CaptureRequest) this.third, (CaptureResult) this.fourth);
                return;
            }
            case 2: {
                CaptureHost c = (CaptureHost) this.first;
                c.callback.onCaptureCompleted((CameraCaptureSession) this.second, (CaptureRequest) this.third, (TotalCaptureResult) this.fourth);
                return;
            }
            case 3: {
                CaptureHost c = (CaptureHost) this.first;
                c.callback.onCaptureFailed((CameraCaptureSession) this.second, (CaptureRequest) this.third, (CaptureFailure) this.fourth);
                return;
            }
            case 4: {
                final ConfigApplyHost h = (ConfigApplyHost) this.first;
                final DynamicRange d = (DynamicRange) this.second;
                final ConstantHolder o = (ConstantHolder) this.third;
                final Completer comp = (Completer) this.fourth;
                final RequestController c = h.applier;

                try {
                    c.apply(d, o);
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
        PipelineHost host3 = (PipelineHost) object;
        PipelineStage stage = (PipelineStage) object2;
        StageChain predecessorPointer = (StageChain) object3;
        Runnable notice = (Runnable) object4;

        host3.stageRunning.remove(stage);
        ListenableFutureX chainedFuture = host3.futureFor(stage);

        predecessorPointer.finish();
        ListenableFutureX cachedFuture = ViewDragCallback.asFuture(predecessorPointer.source);
        List<ListenableFutureX> futureList = Arrays.asList(chainedFuture, cachedFuture);
        Executor e5 = ViewDragCallback.executor();

        FutureCombiner e = new FutureCombiner(new ArrayList(futureList), false, e5);

        e.addListener(notice, ViewDragCallback.executor());

    }

    private void third(Object object, Object object2, Object object3, Object object4) {
        TextureSurfaceProvider provider2 = (TextureSurfaceProvider) object;
        Surface surface = (Surface) object2;
        ListenableFutureX futureX = (ListenableFutureX) object3;
        SurfaceRequestListener listener = (SurfaceRequestListener) object4;
        ByteUtil.log("TextureViewImpl");

        if (provider2.surfaceCloser != null) {
            provider2.surfaceCloser.close();
            provider2.surfaceCloser = null;
        }

        surface.release();

        if (provider2.pendingFuture == futureX) {
            provider2.pendingFuture = null;
        }

        if (provider2.pendingListener == listener) {
            provider2.pendingListener = null;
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

            if (raw.trim().isEmpty()) {
                mainHandler.post(new StatusRunnable(callback, 0));
                return;
            }

            // Drop trailing commas before closing braces or brackets
            raw = raw.replaceAll(",\\s*([}\\]])", "$1");
            JSONObject root = new JSONObject(raw);
            JSONObject update = root.optJSONObject("appUpdate");

            if (update == null) {
                mainHandler.post(new StatusRunnable(callback, 1));
                return;
            }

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
                currentVersionCode = (int) packageInfo.getLongVersionCode();
            } else {
                currentVersionCode = packageInfo.versionCode;
            }

            String currentVersionName = packageInfo.versionName;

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

            if (newParts != null && currentParts != null) {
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

            mainHandler.post(new UpdateAvailableRunnable(versionCode, currentVersionCode, comparison, callback, updateInfo, currentVersionName));
        } catch (Exception e) {
            Log.e("AppUpdateManager", "Error checking update", e);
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

            if (cacheDir == null) cacheDir = activity2.getCacheDir();

            apkFile = new File(cacheDir, "update.apk");

            if (apkFile.exists()) apkFile.delete();

            connection = c2.openConnection(url);

            int responseCode = connection.getResponseCode();

            if (responseCode != 200) {
                c2.mainHandler.post(new TaskRunnable(responseCode, 5, callback2));
                return;
            }

            long fileSize;
            if (Build.VERSION.SDK_INT >= 24) fileSize = connection.getContentLengthLong();
            else fileSize = connection.getContentLength();

            inputStream = connection.getInputStream();
            outputStream = new FileOutputStream(apkFile);

            byte[] buffer = new byte[8192];
            long totalBytesRead = 0;
            int bytesRead;

            while ((bytesRead = inputStream.read(buffer)) != -1) {
                if (c2.cancelled) {
                    outputStream.close();
                    inputStream.close();

                    if (apkFile.exists()) apkFile.delete();

                    return;
                }

                outputStream.write(buffer, 0, bytesRead);
                totalBytesRead += bytesRead;

                if (fileSize > 0) {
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

            c2.mainHandler.post(new DispatchTask(callback2, apkFile, activity2, 22));
        } catch (Exception e) {
            Log.e("AppUpdateManager", "Error downloading APK", e);

            if (apkFile != null && apkFile.exists()) {
                apkFile.delete();
            }

            c2.mainHandler.post(new DispatchRunnable(callback2, 1, e));
        } finally {
            try {
                if (outputStream != null) outputStream.close();
                if (inputStream != null) inputStream.close();
            } catch (Exception ignored) {}

            if (connection != null) connection.disconnect();
        }
    }
}
