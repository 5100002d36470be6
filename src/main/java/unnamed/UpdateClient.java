/*
 * Runs update checks and file downloads over HTTP and reports back on the Android main thread.
 * checkForUpdates optionally builds a dialog and queues a manifest fetch task on the single worker
 * thread. That work reaches fetchContent and downloadFile, which both open requests through
 * openConnection. openConnection adds a cache-busting _t parameter, disables caching and follows
 * redirects itself. fetchContent rewrites raw GitHub URLs to the contents API and unwraps base64
 * payloads. The mode field chooses between two paths in those methods, and the volatile cancelled
 * flag lets another thread stop a download that is running.
 */
package unnamed;

import android.util.Log;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UpdateClient {
    /**
     * A single worker thread, so submitted tasks run one at a time, in the order they were queued,
     * off the main thread.
     */
    public final java.util.concurrent.ExecutorService executor;
    /**
     * Bound to the main looper, so everything posted through it, including listener updates, runs
     * on the UI thread.
     */
    public final android.os.Handler mainHandler;
    /**
     * Read by the download loop on the worker thread; volatile so a write from another thread is
     * seen by the next chunk.
     */
    public volatile boolean cancelled = false;
    /**
     * Zero selects the path that maps raw GitHub branch and file paths; any other value selects
     * the path that always targets manifest.json.
     */
    public final int mode;

    public UpdateClient(int mode) {
        this.mode = mode;
        this.executor = java.util.concurrent.Executors.newSingleThreadExecutor();
        this.mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
    }


    /**
     * Posts instead of calling the listener directly, so worker code can report status without
     * touching the UI thread.
     */
    public void postStatus(DownloadState listener, String status) {
        mainHandler.post(new SettingsUpdateTask(0, listener, status));
    }

    /**
     * Certificate trust failures get a dedicated message, which blames the device clock when the
     * current year is below a fixed cutoff. Any other error becomes the context plus the localized
     * message, or plus the class name when there is no message: context "Fetch" with a
     * message-less IOException gives "Fetch: IOException".
     */
    public static String describeError(String context, Exception e) {
        String m = e.getLocalizedMessage();
        // Also matches on message text, so trust failures reported under other exception types are
        // caught too.
        if (e instanceof javax.net.ssl.SSLHandshakeException || (m != null && (m.contains("CertPathValidatorException") || m.contains("Trust anchor")))) {
            int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
            if (year < 2024) {
                return "SSL Trust Error: Device date/time is set incorrectly (" + year + "). Please correct your Date & Time settings.";
            }
            return "SSL Certificate error (Trust Anchor not found). Please check device Date & Time settings.";
        }

        return context + ": " + (m != null ? m : e.getClass().getSimpleName());
    }

    // A missing filter allows everything; otherwise the flag matching the item's type decides.
    public static boolean isCategoryEnabled(DownloadItem item, PrebuiltManifest filter) {
        if (filter == null) {
            return true;
        }
        // A null type becomes empty and falls through to others; Locale.US keeps the lower-casing
        // independent of the device locale.
        String type = item.folder != null ? item.folder.toLowerCase(Locale.US) : "";
        // The checks run in this order, so a type containing both "video" and "photo" counts as a
        // video.
        if (type.contains("bgv") || type.contains("video")) {
            return filter.flag1;
        }
        if (type.contains("bgphoto") || type.contains("photo") || type.contains("image")) {
            return filter.flag2;
        }
        if (type.contains("sound") || type.contains("sf2")) {
            return filter.flag3;
        }
        return filter.flag4;
    }

    // Extracts the first dotted number sequence, e.g. "v1.2.3" -> {1, 2, 3}.
    public static int[] parseVersion(String text) {
        if (text == null) {
            return null;
        }
        // Only the first run of digits and dots is used: "build 10.4b-2" yields {10, 4}.
        Matcher matcher = Pattern.compile("\\d+(?:\\.\\d+)*").matcher(text);
        if (!matcher.find()) {
            return null;
        }
        String[] parts = matcher.group().split("\\.");
        int[] numbers = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                numbers[i] = Integer.parseInt(parts[i]);
            }
            return numbers;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // Opens an uncached connection, following up to 10 redirects by hand.
    public HttpURLConnection openConnection(String url) throws Exception {
        String currentUrl = url;
        if (this.mode != 0) {
            // The timestamp is taken once, so every hop in a redirect chain carries the same _t
            // value.
            long ts0 = System.currentTimeMillis();
            for (int i = 0; i < 10; i++) {
                if (!currentUrl.contains("_t=")) {
                    String sep = currentUrl.contains("?") ? "&" : "?";
                    currentUrl = currentUrl + sep + "_t=" + ts0;
                }

                URL u = new URL(currentUrl);
                HttpURLConnection conn = (HttpURLConnection) u.openConnection();
                if (conn instanceof javax.net.ssl.HttpsURLConnection) {
                    SslHelper.configure((javax.net.ssl.HttpsURLConnection) conn);
                }    
                conn.setUseCaches(false);
                conn.setDefaultUseCaches(false);
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                // The loop follows redirects itself, so every hop gets the same headers, timeouts
                // and cache settings.
                conn.setInstanceFollowRedirects(false);
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Android)");
                conn.setRequestProperty("Cache-Control", "no-cache, no-store, must-revalidate");
                conn.setRequestProperty("Pragma", "no-cache");
                conn.setRequestProperty("Expires", "0");

                int responseCode = conn.getResponseCode();
                // 301, 302, 303, 307 and 308 count as redirects; any other status, errors
                // included, is returned for the caller to check.
                if (responseCode == HttpURLConnection.HTTP_MOVED_PERM ||
                    responseCode == HttpURLConnection.HTTP_MOVED_TEMP ||
                    responseCode == HttpURLConnection.HTTP_SEE_OTHER ||
                    responseCode == 307 ||
                    responseCode == 308) {

                    String newUrl = conn.getHeaderField("Location");
                    conn.disconnect();
                    // A redirect without a Location header ends the loop, and that redirect
                    // response is returned.
                    if (newUrl == null) {
                        return conn;
                    }
                    currentUrl = new URL(u, newUrl).toString();
                } else {
                    return conn;
                }
            }
            throw new Exception("Too many redirects for " + url);
        } else {
            long ts = System.currentTimeMillis();
            for (int i = 0; i < 10; i++) {
                if (!currentUrl.contains("_t=")) {
                    String sep = currentUrl.contains("?") ? "&" : "?";
                    currentUrl = currentUrl + sep + "_t=" + ts;
                }

                URL u = new URL(currentUrl);
                HttpURLConnection conn = (HttpURLConnection) u.openConnection();

                if (conn instanceof javax.net.ssl.HttpsURLConnection) {
                    SslHelper.configure((javax.net.ssl.HttpsURLConnection) conn);
                }    
                conn.setUseCaches(false);
                conn.setDefaultUseCaches(false);
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setInstanceFollowRedirects(false);
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Android)");
                conn.setRequestProperty("Cache-Control", "no-cache, no-store, must-revalidate");
                conn.setRequestProperty("Pragma", "no-cache");
                conn.setRequestProperty("Expires", "0");

                int code = conn.getResponseCode();
                if (code == HttpURLConnection.HTTP_MOVED_PERM
                        || code == HttpURLConnection.HTTP_MOVED_TEMP
                        || code == HttpURLConnection.HTTP_SEE_OTHER
                        || code == 307
                        || code == 308) {
                    String loc = conn.getHeaderField("Location");
                    conn.disconnect();
                    if (loc == null) {
                        return conn;
                    }
                    currentUrl = new URL(u, loc).toString();
                    continue;
                }
                return conn;
            }
            throw new Exception("Too many redirects for " + url);
        }
    }

    // Raw GitHub URLs are rewritten to the contents API; base64 JSON payloads are decoded.
    public String fetchContent(String url) throws Exception {
        String targetUrl = url;
        if (this.mode != 0) {
            // 26 is the length of "raw.githubusercontent.com/", so path starts at the owner
            // segment.
            if (url.contains("raw.githubusercontent.com/")) {
                String path = url.substring(url.indexOf("raw.githubusercontent.com/") + 26);
                String[] parts = path.split("/");
                if (parts.length >= 2) {
                    String owner = parts[0];
                    String repo = parts[1];
                    // In this mode the branch and file in the path are ignored: any raw URL with
                    // an owner and a repo maps to manifest.json at the repository root, with no
                    // ref parameter.
                    targetUrl = "https://api.github.com/repos/" + owner + "/" + repo + "/contents/manifest.json";
                }
            }
            String sep = targetUrl.contains("?") ? "&" : "?";
            // Adding _t here means openConnection sees it and adds no second one.
            HttpURLConnection conn = openConnection(targetUrl + sep + "_t=" + System.currentTimeMillis());

            StringBuilder res = new StringBuilder();
            // Reads the body as UTF-8, line by line; every line gets a trailing newline, so CR
            // line endings become LF.
            try (java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(conn.getInputStream(), java.nio.charset.StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    res.append(line).append("\n");
                }
                String response = res.toString();
                
                // Only a body that is a JSON object is treated as a contents API reply; plain
                // text, such as a raw manifest, is returned unchanged.
                if (response.trim().startsWith("{")) {
                    try {
                        org.json.JSONObject json = new org.json.JSONObject(response);
                        if (json.has("content") && "base64".equalsIgnoreCase(json.optString("encoding"))) {
                            // Whitespace is removed before decoding because the encoded content
                            // may contain line breaks.
                            String base64Content = json.getString("content").replaceAll("\\s+", "");
                            byte[] decodedBytes = android.util.Base64.decode(base64Content, android.util.Base64.DEFAULT);
                            return new String(decodedBytes, java.nio.charset.StandardCharsets.UTF_8);
                        }
                    } catch (Exception ignored) {
                    }
                }
                // Also reached when JSON parsing or base64 decoding fails, so the raw body is
                // returned instead of an error.
                return response;
            } finally {
                conn.disconnect();
            }
        } else {
            if (url.contains("raw.githubusercontent.com/")) {
                String path = url.substring(url.indexOf("raw.githubusercontent.com/") + 26);
                String[] parts = path.split("/");
                // Handles the refs/heads form: owner/repo/refs/heads/main/dir/f.json becomes
                // repos/owner/repo/contents/dir/f.json?ref=main. With no file segment after the
                // branch, the URL is left as it is.
                if (parts.length > 4 && "refs".equals(parts[2]) && "heads".equals(parts[3])) {
                    if (parts.length > 5) {
                        String owner = parts[0];
                        String repo = parts[1];
                        String branch = parts[4];
                        StringBuilder filePathBuilder = new StringBuilder();
                        for (int i = 5; i < parts.length; i++) {
                            if (filePathBuilder.length() > 0) {
                                filePathBuilder.append('/');
                            }
                            // Removes any query string attached to a segment so it does not end up
                            // in the API path.
                            filePathBuilder.append(parts[i].split("\\?")[0]);
                        }
                        String filePath = filePathBuilder.toString();
                        targetUrl = "https://api.github.com/repos/" + owner + "/" + repo + "/contents/" + filePath + "?ref=" + branch.split("\\?")[0];
                    }
                } else if (parts.length > 3) {
                    // Short form owner/repo/branch/file: owner/repo/main/manifest.json maps to
                    // contents/manifest.json?ref=main. With three segments or fewer, nothing is
                    // rewritten.
                    String owner = parts[0];
                    String repo = parts[1];
                    String branch = parts[2];
                    StringBuilder filePathBuilder = new StringBuilder();
                    for (int i = 3; i < parts.length; i++) {
                        if (filePathBuilder.length() > 0) {
                            filePathBuilder.append('/');
                        }
                        filePathBuilder.append(parts[i].split("\\?")[0]);
                    }
                    String filePath = filePathBuilder.toString();
                    targetUrl = "https://api.github.com/repos/" + owner + "/" + repo + "/contents/" + filePath + "?ref=" + branch.split("\\?")[0];
                }
            }
            String sep = targetUrl.contains("?") ? "&" : "?";
            HttpURLConnection conn = openConnection(targetUrl + sep + "_t=" + System.currentTimeMillis());

            StringBuilder res = new StringBuilder();
            try (java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(conn.getInputStream(), java.nio.charset.StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    res.append(line).append("\n");
                }
                String response = res.toString();

                if (response.trim().startsWith("{")) {
                    try {
                        org.json.JSONObject json = new org.json.JSONObject(response);
                        if (json.has("content") && "base64".equalsIgnoreCase(json.optString("encoding"))) {
                            String base64Content = json.getString("content").replaceAll("\\s+", "");
                            byte[] decodedBytes = android.util.Base64.decode(base64Content, android.util.Base64.DEFAULT);
                            return new String(decodedBytes, java.nio.charset.StandardCharsets.UTF_8);
                        }
                    } catch (Exception ignored) {
                    }
                }
                return response;
            } finally {
                conn.disconnect();
            }
        }
    }

    /**
     * Streams item.url into targetFile in 8 KiB chunks and posts progress after each chunk.
     * Returns true only when the stream ends normally. A non-200 status, a cancel or any exception
     * returns false, and a cancel or an exception also deletes the file.
     */
    public boolean downloadFile(DownloadItem item, File targetFile, DownloadState listener) {
        HttpURLConnection conn = null;
        java.io.InputStream in = null;
        java.io.FileOutputStream out = null;
        try {
            conn = openConnection(item.url);
            int responseCode = conn.getResponseCode();
            // openConnection has already followed redirects, so any other code is a failure; the
            // file has not been opened yet.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Log.e("PrebuiltDownloader", "Server returned HTTP " + responseCode + " for " + item.url);
                return false;
            }

            long totalBytes = item.size;
            // A size from the item takes precedence; otherwise Content-Length is used, as the long
            // variant on API 24 and up. Without either, only a running total is reported.
            if (totalBytes <= 0) {
                totalBytes = android.os.Build.VERSION.SDK_INT >= 24 ? conn.getContentLengthLong() : conn.getContentLength();
            }

            in = conn.getInputStream();
            out = new java.io.FileOutputStream(targetFile);

            byte[] buffer = new byte[8192];
            long downloaded = 0;
            int bytesRead;
            while ((bytesRead = in.read(buffer)) != -1) {
                // Checked after each read and before the write, so a cancel discards the chunk
                // just received and removes the file.
                if (cancelled) {
                    out.close();
                    in.close();
                    if (targetFile.exists()) targetFile.delete();
                    return false;
                }
                out.write(buffer, 0, bytesRead);
                downloaded += bytesRead;
                if (totalBytes > 0) {
                    // Multiplies before dividing to keep integer precision: 5,242,880 of
                    // 10,485,760 bytes gives 50, shown as "5.0 MB / 10.0 MB (50%)".
                    int progress = (int) ((downloaded * 100) / totalBytes);
                    String msg = String.format(java.util.Locale.US, "%.1f MB / %.1f MB (%d%%)", downloaded / 1048576.0, totalBytes / 1048576.0, progress);
                    mainHandler.post(new ProgressUpdate(listener, progress, msg, 8));
                } else {
                    String msg = String.format(java.util.Locale.US, "%.1f MB downloaded", downloaded / 1048576.0);
                    mainHandler.post(new SettingsUpdateTask(1, listener, msg));
                }
            }
            out.flush();
            return true;
        } catch (Exception e) {
            Log.e("PrebuiltDownloader", "Error downloading " + item.fileName, e);
            // Deletes the partly written data, so a failure does not leave a truncated file in
            // place.
            if (targetFile.exists()) targetFile.delete();
            return false;
        } finally {
            // Also runs after the cancel path has already closed both streams; close errors are
            // ignored so disconnect still runs.
            try {
                if (out != null) out.close();
                if (in != null) in.close();
            } catch (Exception ignored) {
            }
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Returns at once for a null, finishing or destroyed activity. Unless silent is set, it first
     * builds a non-cancelable progress dialog. The dialog (null when silent), the activity and the
     * flag go to the callback, which the fetch task receives along with this client.
     */
    public void checkForUpdates(android.app.Activity activity, boolean silent) {
        if (activity == null || activity.isFinishing()) return;
        if (activity.isDestroyed()) return;

        androidx.appcompat.app.AlertDialog progDialog = null;
        if (!silent) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity)
                    .setTitle("Checking for Updates");
            builder.setMessage("Connecting to update server...");
            builder.setCancelable(false);
            progDialog = builder.create();
        }

        final androidx.appcompat.app.AlertDialog finalProgDialog = progDialog;
        final boolean finalSilent = silent;
        final android.app.Activity finalActivity = activity;

        UpdateCallback callback = new UpdateCallback(this, finalProgDialog, finalActivity, finalSilent);

        MultiTaskRunnable task = new MultiTaskRunnable(this, System.getProperty("mivotro.update.url", "https://raw.githubusercontent.com/example-owner/example-repo/refs/heads/main/manifest.json"), callback, finalActivity, 6);
        executor.execute(task);
    }

}
