/*
 * Downloads a file into a ".part" sibling, using HTTP byte ranges so an interrupted transfer
 * resumes where it stopped, then checks its length and renames it into place. downloadWithRetries
 * wraps downloadFile with capped exponential backoff, and fetchManifest reads a text manifest,
 * unwrapping GitHub contents API JSON into the decoded file text. Both connection helpers follow
 * redirects by hand and add a "_t" query value and no-cache headers. The volatile canceled flag is
 * the only state that stops work; it is checked between chunks, between attempts and on each sleep
 * tick. checkForUpdates hands a task carrying the manifest URL to the single-thread executor.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import org.json.JSONObject;

/**
 * Downloads files with resumable byte ranges and fetches a JSON manifest. Results and progress
 * reach the DownloadState through a main-looper Handler, so sink callbacks run on the UI thread.
 */
public final class PrebuiltDownloader {
    /**
     * Bounds downloadWithRetries. With the backoff there, the waits between the six attempts are
     * 2, 4, 8, 15 and 15 seconds, 44 s at most.
     */
    private static final int MAX_RETRIES = 6;
    /**
     * Timeouts are in milliseconds; file transfers get longer ones than manifest requests.
     */
    private static final int CONNECT_TIMEOUT = 20_000;
    private static final int READ_TIMEOUT = 30_000;
    private static final int MANIFEST_CONNECT_TIMEOUT = 15_000;
    private static final int MANIFEST_READ_TIMEOUT = 15_000;

    /**
     * Selects fetchManifest's strategy: 0 rewrites a raw URL into one contents API request with no
     * retries, and any other value tries candidate URLs with retries.
     */
    public final int mode;
    public final ExecutorService executor;
    public final Handler handler;
    /**
     * Volatile so that a cancel set from another thread is seen by the download loop and the sleep
     * ticks without locking.
     */
    public volatile boolean canceled;

    public PrebuiltDownloader(int mode) {
        this.mode = mode;
        // A single thread runs submitted tasks one at a time, in submission order.
        executor = Executors.newSingleThreadExecutor();
        handler = new Handler(Looper.getMainLooper());
        canceled = false;
    }

    /**
     * Certificate failures are detected either by type or by text in the message, and they get a
     * date/time hint. Every other failure becomes "stage: message", falling back to the
     * exception's simple class name when the message is null.
     */
    public static String describeError(String stage, Exception e) {
        String message = e.getLocalizedMessage();

        boolean isCertError = e instanceof SSLHandshakeException
                || (message != null
                && (message.contains("CertPathValidatorException") || message.contains("Trust anchor")));

        if (isCertError) {
            // A current year below the constant in the code is taken as a wrong device clock,
            // which makes certificate validity checks fail, so that year is shown to the user.
            int currentYear = Calendar.getInstance().get(Calendar.YEAR);
            return currentYear < 2024
                    ? MiscUtils.concatWithInt("SSL Trust Error: Device date/time is set incorrectly (", currentYear, "). Please correct your Date & Time settings.")
                    : "SSL Certificate error (Trust Anchor not found). Please check device Date & Time settings.";
        }

        return new StringBuilder(stage).append(": ")
                .append(message == null ? e.getClass().getSimpleName() : message)
                .toString();
    }

    /**
     * A null filter enables everything, and a null path counts as "other". The checks run in
     * order, so a path containing both "video" and "photo" follows flag1 (videos).
     */
    public static boolean isCategoryEnabled(DownloadItem file, PrebuiltManifest filter) {
        if (filter == null) return true;

        // Lower-casing with Locale.US lets "Video" or "BGV" match, and it does not vary with the
        // device language.
        String path = file.folder != null ? file.folder.toLowerCase(Locale.US) : "";

        if (path.contains("bgv") || path.contains("video")) {
            return filter.flag1;
        }
        if (path.contains("bgphoto") || path.contains("photo") || path.contains("image")) {
            return filter.flag2;
        }
        // For example "assets/Sounds/piano.sf2" matches "sound" and returns flag3.
        if (path.contains("sound") || path.contains("sf2")) {
            return filter.flag3;
        }

        // Anything unmatched, including a null folder, which becomes "", falls to flag4.
        return filter.flag4;
    }

    /**
     * Follows up to 10 redirects itself, so Range and the no-cache headers are sent again to every
     * hop. It returns the first non-redirect response after getResponseCode has run, so callers
     * can read the code again without a new request.
     */
    public static HttpURLConnection openRangeConnection(long rangeStart, String urlString) throws Exception {
        final int MAX_REDIRECTS = 10;

        String currentUrl = urlString;
        if (!urlString.contains("_t=")) {
            currentUrl = new StringBuilder(urlString).append(urlString.contains("?") ? "&" : "?")
                    .append("_t=").append(System.currentTimeMillis()).toString();
        }

        for (int redirects = 0; redirects < MAX_REDIRECTS; redirects++) {
            final URL url = new URL(currentUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            if (conn instanceof HttpsURLConnection) {
                SslHelper.configure((HttpsURLConnection) conn);
            }
            conn.setUseCaches(false);
            conn.setDefaultUseCaches(false);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);

            // HttpURLConnection will not follow a redirect that changes protocol, such as http to
            // https, so the loop below does the following itself.
            conn.setInstanceFollowRedirects(false);
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Android)");
            conn.setRequestProperty("Cache-Control", "no-cache, no-store, must-revalidate");
            conn.setRequestProperty("Pragma", "no-cache");
            conn.setRequestProperty("Expires", "0");
            // "identity" asks for an uncompressed body, so Content-Length and byte offsets count
            // file bytes, which the Range resume depends on.
            conn.setRequestProperty("Accept-Encoding", "identity");

            // A start of 0 asks for the whole file. A start of 5000 sends "bytes=5000-", which
            // asks for everything from byte 5000 to the end.
            if (rangeStart > 0) {
                conn.setRequestProperty("Range", "bytes=" + rangeStart + "-");
            }

            int responseCode = conn.getResponseCode();

            if (responseCode == 301 || responseCode == 302 || responseCode == 303 || responseCode == 307 || responseCode == 308) {
                String location = conn.getHeaderField("Location");
                conn.disconnect();
                // A 3xx without a Location header is returned as it is, not followed.
                if (location == null) return conn;
                // Resolve relative redirect targets against the current URL
                currentUrl = new URL(url, location).toString();
            } else {
                return conn;
            }
        }
        // Reached only after 10 redirects in a row.
        throw new Exception(MiscUtils.concat("Too many redirects for ", urlString));
    }

    /**
     * Like openRangeConnection, with shorter timeouts and no Range or Accept-Encoding. A relative
     * Location is resolved against the current URL.
     */
    public static HttpURLConnection openManifestConnection(String urlString) throws Exception {
        final int MAX_REDIRECTS = 10;
        String currentUrl = urlString;
        // One timestamp is reused. The "_t=" check sits inside the loop, so redirect targets that
        // lack it get it too, unlike in openRangeConnection.
        long timestamp = System.currentTimeMillis();

        for (int i = 0; i < MAX_REDIRECTS; i++) {
            if (!currentUrl.contains("_t=")) {
                currentUrl = currentUrl + (currentUrl.contains("?") ? "&" : "?") + "_t=" + timestamp;
            }

            URL url = new URL(currentUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            if (conn instanceof HttpsURLConnection) {
                SslHelper.configure((HttpsURLConnection) conn);
            }
            conn.setUseCaches(false);
            conn.setDefaultUseCaches(false);
            conn.setConnectTimeout(MANIFEST_CONNECT_TIMEOUT);
            conn.setReadTimeout(MANIFEST_READ_TIMEOUT);

            conn.setInstanceFollowRedirects(false);
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Android)");
            conn.setRequestProperty("Cache-Control", "no-cache, no-store, must-revalidate");
            conn.setRequestProperty("Pragma", "no-cache");
            conn.setRequestProperty("Expires", "0");

            int code = conn.getResponseCode();

            switch (code) {
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                case 307:
                case 308:
                    String location = conn.getHeaderField("Location");
                    conn.disconnect();
                    if (location == null) return conn;
                    currentUrl = new URL(url, location).toString();
                    break;
                default:
                    return conn;
            }
        }
        throw new Exception(MiscUtils.concat("Too many redirects for ", urlString));
    }

    /**
     * Requests the whole resource (range 0 adds no Range header) and accepts only 200. Any other
     * code, including 206 or an unfollowed 3xx, throws HttpStatusException with the code, which
     * callers use to decide whether to retry.
     */
    public static String fetchContent(String urlString) throws Exception {
        HttpURLConnection conn = openRangeConnection(0, urlString);
        try {
            int responseCode = conn.getResponseCode();
            if (responseCode != 200) throw new HttpStatusException(responseCode);
            try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) sb.append(line).append("\n");
                String content = sb.toString();

                // GitHub contents API wraps the file as base64 inside JSON
                if (content.trim().startsWith("{")) {
                    try {
                        JSONObject obj = new JSONObject(content);
                        if (obj.has("content") && "base64".equalsIgnoreCase(obj.optString("encoding"))) {
                            // Only JSON that has "content" with encoding "base64" is unwrapped.
                            // Other JSON, such as a manifest that is itself JSON, is returned
                            // unchanged, and a parse failure falls back to the raw text.
                            // Whitespace is stripped because the base64 text may arrive split into
                            // lines.
                            String base64 = obj.getString("content").replaceAll("\\s+", "");
                            byte[] decoded = Base64.decode(base64, Base64.DEFAULT);
                            return new String(decoded, StandardCharsets.UTF_8);
                        }
                    } catch (Exception ignored) {
                    }
                }
                return content;
            }
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Takes the first dotted run of digits: "v1.10.3-beta" gives [1, 10, 3] and "build 7" gives
     * [7]. Returns null for null input, for no digits, or for a part too large for int.
     */
    public static int[] parseVersionParts(String version) {
        if (version == null) return null;
        Matcher matcher = Pattern.compile("\\d+(?:\\.\\d+)*").matcher(version);
        if (!matcher.find()) return null;
        String[] parts = matcher.group().split("\\.");
        int[] result = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) result[i] = Integer.parseInt(parts[i]);
        } catch (NumberFormatException e) {
            return null;
        }
        return result;
    }

    /**
     * file.size is the expected size in bytes, where 0 or less means unknown. Bytes go to
     * partFile, which is renamed to destination only when complete.
     */
    public final void downloadFile(DownloadItem file, File destination, File partFile, DownloadState sink)
            throws Exception {
        long totalBytes = file.size;

        // The part file's current length is the resume offset. If it is larger than the expected
        // size it is deleted and the download restarts at 0. If it equals the expected size it is
        // finalized without any request.
        long existing = partFile.isFile() ? partFile.length() : 0;
        if (totalBytes > 0 && existing > totalBytes) {
            partFile.delete();
            existing = 0;
        }
        if (totalBytes > 0 && existing == totalBytes) {
            finalizeDownload(partFile, destination, totalBytes);
            return;
        }

        InputStream in = null;
        FileOutputStream out = null;
        HttpURLConnection conn = null;

        try {
            conn = openRangeConnection(existing, file.url);

            int responseCode = conn.getResponseCode();
            long downloadedBytes;

            // A 206 after a ranged request means the server honored the range, so new bytes are
            // appended. A 200 means the whole body follows, so writing starts over at 0. A 416
            // deletes the part file and throws an IOException, so the next attempt starts from
            // zero. A 206 when no range was sent falls through to HttpStatusException.
            if (responseCode == HttpURLConnection.HTTP_PARTIAL && existing > 0) {
                downloadedBytes = existing;
            } else if (responseCode == HttpURLConnection.HTTP_OK) {
                downloadedBytes = 0;
            } else if (responseCode == 416) {
                partFile.delete();
                throw new IOException("Resume rejected by server, restarting");
            } else {
                throw new HttpStatusException(responseCode);
            }

            long contentLength;
            // getContentLengthLong needs API 24. getContentLength returns -1 for lengths above
            // Integer.MAX_VALUE, which leaves the total unknown.
            if (Build.VERSION.SDK_INT >= 24) {
                contentLength = conn.getContentLengthLong();
            } else {
                contentLength = conn.getContentLength();
            }

            // On a resumed response Content-Length counts only the remaining bytes. For example, 4
            // MB already on disk plus a Content-Length of 6 MB gives a total of 10 MB. This is
            // used only when the item's size is unknown.
            if (totalBytes <= 0 && contentLength > 0) {
                totalBytes = downloadedBytes + contentLength;
            }

            in = conn.getInputStream();
            // Appends only when resuming; otherwise the part file is truncated.
            out = new FileOutputStream(partFile, downloadedBytes > 0);

            byte[] buffer = new byte[32768];
            int count;
            long lastProgress = 0;

            // Cancel is checked after each read returns, so it takes effect once data arrives or
            // the read times out. Progress is posted at most every 150 ms; lastProgress starts at
            // 0, so the first chunk always posts.
            while ((count = in.read(buffer)) != -1) {
                if (canceled) throw new CancellationException("Canceled");
                out.write(buffer, 0, count);
                downloadedBytes += count;

                long now = System.currentTimeMillis();
                if (now - lastProgress >= 150) {
                    lastProgress = now;
                    postProgress(sink, downloadedBytes, totalBytes);
                }
            }
            out.flush();
            // Closing before finalizing makes sure every byte is on disk before the length check
            // and rename. Setting out to null keeps the finally block from closing it twice.
            out.close();
            out = null;
            // A last update after the loop shows the final byte count even if the throttle skipped
            // it.
            postProgress(sink, downloadedBytes, totalBytes);

            // If neither the item size nor Content-Length was known, totalBytes stays at 0 or
            // below and finalizeDownload skips its size check.
            finalizeDownload(partFile, destination, totalBytes);

        } finally {
            if (out != null) try { out.close(); } catch (Exception ignored) {}
            if (in != null) try { in.close(); } catch (Exception ignored) {}
            if (conn != null) conn.disconnect();
        }
    }

    // Verifies the partial file's size and moves it over the destination
    private static void finalizeDownload(File partFile, File destination, long totalBytes) throws IOException {
        // A short file is kept, so the next attempt resumes from its length. For example, 800 of
        // 1000 bytes throws here and the retry sends "bytes=800-". An oversized file is deleted so
        // the retry starts over.
        long actualSize = partFile.length();
        if (totalBytes > 0 && actualSize != totalBytes) {
            if (actualSize > totalBytes) {
                partFile.delete();
            }

            throw new IOException("Incomplete download (" + actualSize + " of " + totalBytes + " bytes)");
        }

        if (destination.exists() && !destination.delete()) {
            throw new IOException("Cannot replace existing file " + destination.getName());
        }

        // File.renameTo can fail across filesystems. downloadWithRetries keeps the part file in
        // the destination's own directory.
        if (!partFile.renameTo(destination)) {
            throw new IOException("Cannot finalize " + destination.getName());
        }
    }

    /**
     * Returns null on success, or otherwise a message: "Canceled", the HTTP error text or a short
     * network description. A destination that already has the expected size is not downloaded
     * again.
     */
    public final String downloadWithRetries(DownloadItem file, File destination, DownloadState sink) {
        if (file.size > 0 && destination.isFile() && destination.length() == file.size) {
            handler.post(new BackgroundTask2(14, sink));
            return null;
        }

        File partFile = new File(destination.getParentFile(), destination.getName() + ".part");
        String lastError = "unknown error";

        // Each exit through cancel deletes the part file, so a canceled download does not resume
        // later.
        for (int attempt = 1; attempt <= MAX_RETRIES; attempt++) {
            if (canceled) {
                partFile.delete();
                return "Canceled";
            }
            try {
                downloadFile(file, destination, partFile, sink);
                return null;
            } catch (CancellationException e) {
                partFile.delete();
                return "Canceled";
            } catch (HttpStatusException e) {
                lastError = e.getMessage();
                Log.w("PrebuiltDownloader", "HTTP " + e.statusCode + " for " + file.fileName + " (attempt " + attempt + ")");
                // A 4xx status other than 408 or 429 is returned at once without retrying. A 5xx,
                // 408 or 429 is retried.
                if (e.statusCode < 500 && e.statusCode != 408 && e.statusCode != 429) {
                    return lastError;
                }
            } catch (Exception e) {
                Log.w("PrebuiltDownloader", "Attempt " + attempt + "/" + MAX_RETRIES + " failed for " + file.fileName, e);
                // Timeouts, I/O errors, incomplete downloads and rejected resumes are all retried;
                // here they get a short, readable reason.
                lastError = e instanceof SocketTimeoutException ? "connection timed out"
                        : (e instanceof UnknownHostException ? "cannot reach server"
                        : (e.getLocalizedMessage() == null || e.getLocalizedMessage().isEmpty()
                        ? e.getClass().getSimpleName()
                        : e.getLocalizedMessage()));
            }

            // After the last attempt there is no retry notice and no wait.
            if (attempt < MAX_RETRIES) {
                handler.post(new SettingsUpdateTask(1, sink, String.format(
                        Locale.US,
                        "Connection interrupted - retrying (%d/%d)...",
                        attempt + 1,
                        MAX_RETRIES
                )));
                // Doubles from 2 s and caps at 15 s: attempt 1 waits 2000 ms, attempt 3 waits 8000
                // ms, and attempt 4 would need 16000 ms but waits 15000 ms.
                long wait = Math.min((1L << (attempt - 1)) * 2_000L, 15_000L);
                if (!sleepUnlessCanceled(wait)) {
                    partFile.delete();
                    return "Canceled";
                }
            }
        }

        return lastError;
    }

    public final String fetchManifest(String rawPath) throws Exception {
        switch (mode) {
            case 0:
                String apiPath = rawPath;
                // Turn a raw GitHub file URL into a contents API request for the same file and ref
                if (apiPath.contains("raw.githubusercontent.com/")) {
                    String tail = apiPath.substring(apiPath.indexOf("raw.githubusercontent.com/") + "raw.githubusercontent.com/".length());
                    String[] segments = tail.split("/");
                    int start = segments.length > 4 && "refs".equals(segments[2]) && "heads".equals(segments[3]) ? 4 : 2;
                    // At least one path segment must follow the ref; otherwise the URL is used
                    // unchanged.
                    if (segments.length > start + 1) {
                        StringBuilder filePath = new StringBuilder();
                        for (int i = start + 1; i < segments.length; i++) {
                            if (filePath.length() > 0) filePath.append('/');
                            filePath.append(segments[i].split("\\?")[0]);
                        }
                        apiPath = "https://api.github.com/repos/"
                                + segments[0] + "/"
                                + segments[1] + "/contents/"
                                + filePath
                                + "?ref="
                                + segments[start].split("\\?")[0];
                    }
                }
                // Mode 0 makes a single request and lets exceptions reach the caller. The "_t"
                // added here stops openManifestConnection from adding a second one.
                HttpURLConnection conn = openManifestConnection(apiPath + (apiPath.contains("?") ? "&" : "?") + "_t=" + System.currentTimeMillis());
                try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    String content = sb.toString();

                    if (content.trim().startsWith("{")) {
                        try {
                            JSONObject obj = new JSONObject(content);
                            if (obj.has("content") && "base64".equalsIgnoreCase(obj.optString("encoding"))) {
                                String base64 = obj.getString("content").replaceAll("\\s+", "");
                                byte[] decoded = Base64.decode(base64, Base64.DEFAULT);
                                return new String(decoded, StandardCharsets.UTF_8);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    return content;
                } finally {
                    conn.disconnect();
                }
            default:
                // Try the GitHub contents API first, then the URL as given
                ArrayList<String> candidates = new ArrayList<>();
                // The API candidate always asks for manifest.json at the repository root with no
                // ref, so GitHub serves the default branch whatever file or branch the raw URL
                // named.
                if (rawPath.contains("raw.githubusercontent.com/")) {
                    String tail = rawPath.substring(rawPath.indexOf("raw.githubusercontent.com/") + "raw.githubusercontent.com/".length());
                    String[] segments = tail.split("/");
                    if (segments.length >= 2) {
                        candidates.add("https://api.github.com/repos/"
                                + segments[0]
                                + "/"
                                + segments[1]
                                + "/contents/manifest.json");
                    }
                }
                candidates.add(rawPath);

                Exception lastError = null;
                // Each candidate gets up to 3 tries, with waits of 1.5 s and then 3 s between
                // them. A 4xx other than 408 or 429 moves straight to the next candidate. A blank
                // body is retried like a failure but records no error.
                for (String candidate : candidates) {
                    for (int i = 1; i <= 3; i++) {
                        if (canceled) return null;
                        try {
                            String res = fetchContent(candidate);
                            if (!res.trim().isEmpty()) return res;
                        } catch (Exception e) {
                            lastError = e;
                            Log.w("PrebuiltDownloader", "Manifest fetch failed (" + candidate + ", attempt " + i + ")", e);
                            if (e instanceof HttpStatusException) {
                                int code = ((HttpStatusException) e).statusCode;
                                if (code < 500 && code != 408 && code != 429) break;
                            }
                        }
                        if (i < 3 && !sleepUnlessCanceled(i * 1_500L)) return null;
                    }
                }
                // Returns null if cancel stopped the loop or every response was blank. The last
                // exception is thrown only when a try actually failed.
                if (lastError != null) throw lastError;
                return null;
        }
    }

    public final void postStatus(DownloadState sink, String message) {
        handler.post(new SettingsUpdateTask(0, sink, message));
    }

    public final void postProgress(DownloadState sink, long present, long total) {
        Handler h = this.handler;
        if (total > 0) {
            // Capped at 100 in case more bytes arrive than expected. For example, 5242880 of
            // 10485760 bytes shows "5.0 MB / 10.0 MB (50%)".
            int pct = (int) Math.min(100, present * 100 / total);
            String text = String.format(Locale.US, "%.1f MB / %.1f MB (%d%%)",
                    present / 1048576.0, total / 1048576.0, pct);
            h.post(new ProgressUpdate(sink, pct, text, 8));
        } else {
            // With an unknown total, only the byte count is shown, e.g. "3.2 MB downloaded".
            String indeterminate = String.format(Locale.US, "%.1f MB downloaded", present / 1048576.0);
            h.post(new SettingsUpdateTask(1, sink, indeterminate));
        }
    }

    /**
     * Sleeps in 200 ms ticks, so a cancel is noticed within about 200 ms. Returns true only if the
     * full wait passed without a cancel; an interrupt returns false, and callers treat that as
     * canceled.
     */
    public final boolean sleepUnlessCanceled(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (canceled) return false;
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return !canceled;
    }

    /**
     * Returns without any effect if the activity is gone. The progress dialog is built only when
     * not silent, and it is not shown here; it is passed to UpdateCallback.
     */
    public final void checkForUpdates(Activity activity, boolean silent) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed())
            return;
        AlertDialog progressDialog = null;
        if (!silent) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("Checking for Updates");
            builder.setMessage("Connecting to update server...");
            builder.setCancelable(false);
            progressDialog = builder.create();
        }

        final AlertDialog finalProgressDialog = progressDialog;

        String MANIFEST_PATH = "https://raw.githubusercontent.com/example-user/example-app/refs/heads/main/manifest.json";
        executor.execute(new ImageCaptureTask(this, MANIFEST_PATH, new UpdateCallback(new UpdateClient(0), finalProgressDialog, activity, silent), activity, 6));
    }
}
