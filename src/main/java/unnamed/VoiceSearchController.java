/*
 * Serves several unrelated roles through the same four fields, with each constructor preparing
 * them for one role. The roles are a microphone end icon on a search field, querying and watching
 * a platform Spatializer, posting license and provisioning requests with redirect following,
 * showing an update-failure dialog, and holding float matrices. Each instance method casts the
 * fields to the types its role needs, so it works only on an instance built by the matching
 * constructor. computeRotationMatrix and fetchWithRedirects are static and touch no field.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.Spatializer;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.mivotro.android.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Executor;

public final class VoiceSearchController {
    /**
     * host holds the Activity, Spatializer, mx, i4, Context or first float array, depending on the
     * constructor. target holds the EditText, Handler, default URL, Activity or second float
     * array. listener is used as the SpeechRecognizer, spatializer listener, header map,
     * UpdateClient or MatrixHolder. listening holds the voice flag, force-default-URL flag, silent
     * flag or immersive-audio result.
     */
    public final Object host;
    public boolean listening;
    public Object listener;
    public Object target;

    public VoiceSearchController(Activity activity, EditText editText) {
        this.listening = false;
        this.host = activity;
        this.target = editText;
        if (editText == null) {
            return;
        }
        // Only the nearest TextInputLayout ancestor gets the icon; with none, nothing is attached.
        for (ViewParent parent = editText.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof TextInputLayout) {
                TextInputLayout textInputLayout = (TextInputLayout) parent;
                // Mode -1 is the custom end-icon mode, which makes the drawable, description and
                // click listener set next take effect.
                textInputLayout.setEndIconMode(-1);
                textInputLayout.setEndIconDrawable(R.drawable.ic_mic);
                textInputLayout.setEndIconContentDescription("Voice Search");
                textInputLayout.setEndIconOnClickListener(new SwitchToggleListener(16, this));
                return;
            }
        }
    }

    /**
     * Builds a rotation in the x-z plane from elements 8 and 10 of a column-major 4x4 matrix,
     * normalised by their length. For gravity[8] 3 and gravity[10] 4, norm is 5 and rm gets 0.8,
     * 0.6, -0.6 and 0.8 at 0, 2, 8 and 10. When both are 0, the divisions give NaN.
     */
    public static void computeRotationMatrix(float[] rm, float[] gravity) {
        Matrix.setIdentityM(rm, 0);
        float norm = (float) Math.sqrt((gravity[8] * gravity[8]) + (gravity[10] * gravity[10]));
        rm[0] = gravity[10] / norm;
        rm[2] = gravity[8] / norm;
        rm[8] = (-gravity[8]) / norm;
        rm[10] = gravity[10] / norm;
    }

    /**
     * Reads the whole response in 4096-byte chunks and returns it. A followed redirect restarts
     * the read at the Location address, copying every other field of the current request, and each
     * attempt's stream is closed in finally with close errors ignored. Any other failure is
     * wrapped in a LoadException built from the first request, the data source's last uri, its
     * response headers and its byte count.
     */
    public static byte[] fetchWithRedirects(ModelProvider provider, String initialUrl, byte[] postBody, Map<String, String> headers) throws LoadException {
        CountingDataSource dataSource = new CountingDataSource(provider.getMenuModel());
        Collections.emptyMap();
        Uri uri = Uri.parse(initialUrl);
        ao0.n(uri, "The uri must be set.");
        mu dataSpec = new mu(uri, 0L, 2, postBody, headers, 0L, -1L, null, 1, null);
        int redirectCount = 0;
        mu currentSpec = dataSpec;
        try {
            while (true) {
                ku inputStream = new ku(dataSource, currentSpec);
                try {
                    byte[] bArr = new byte[4096];
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    while (true) {
                        int bytesRead = inputStream.read(bArr);
                        if (bytesRead != -1) {
                            outputStream.write(bArr, 0, bytesRead);
                        } else {
                            return outputStream.toByteArray();
                        }
                    }
                } catch (ResponseCodeException e) {
                    // Follow at most five 307/308 redirects.
                    String location = null;
                    // The count is checked before it is incremented, so a sixth redirect response
                    // is rethrown; only the first Location value is used.
                    if ((e.responseCode == 307 || e.responseCode == 308) && redirectCount < 5) {
                        Map<String, List<String>> responseHeaders = e.headers;
                        if (responseHeaders != null) {
                            List<String> locations = responseHeaders.get("Location");
                            if (locations != null && !locations.isEmpty()) {
                                location = locations.get(0);
                            }
                        }
                    }
                    // This rethrow lands in the outer catch, so callers see a LoadException, not
                    // the ResponseCodeException.
                    if (location == null) {
                        throw e;
                    }
                    redirectCount++;
                    DataSpecBuilder newSpecBuilder = currentSpec.a();
                    ao0.n(newSpecBuilder.uri = Uri.parse(location), "The uri must be set.");
                    currentSpec = new mu(newSpecBuilder.uri, newSpecBuilder.position, newSpecBuilder.httpMethod, newSpecBuilder.httpBody, newSpecBuilder.httpRequestHeaders, newSpecBuilder.absoluteStreamPosition, newSpecBuilder.length, newSpecBuilder.key, newSpecBuilder.flags, newSpecBuilder.customData);
                } finally {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        } catch (Exception e2) {
            throw new LoadException(dataSpec, (Uri) Objects.requireNonNull(dataSource.uri), dataSource.upstream.getResponseHeaders(), dataSource.bytesRead, e2);
        }
    }

    /**
     * Uses host as a Spatializer, so only an instance from the Spatializer constructor works. For
     * audio/eac3-joc with z equal to 16 the channel count becomes 12, otherwise z is used; A equal
     * to -1 leaves the sample rate unset. Encoding 2 is 16-bit PCM.
     */
    public final boolean canSpatialize(AudioAttributesHolder attrs, va format) {
        int channelCount = ("audio/eac3-joc".equals(format.m) && format.z == 16) ? 12 : format.z;
        AudioFormat.Builder channelMask = new AudioFormat.Builder().setEncoding(2).setChannelMask(MediaUtil.channelMask(channelCount));
        if (format.A != -1) {
            channelMask.setSampleRate(format.A);
        }
        Spatializer spatializer = (Spatializer) this.host;
        AudioAttributes attributes = (AudioAttributes) attrs.getAudioAttributes().attributes;
        AudioFormat audioFormat = channelMask.build();
        return spatializer.canBeSpatialized(attributes, audioFormat);
    }

    /**
     * Stop errors are swallowed so destroy still runs; listening is cleared either way, and after
     * the recognizer is nulled a second call only clears the flag.
     */
    public final void stopAndDestroyRecognizer() {
        if (((SpeechRecognizer) this.listener) != null) {
            try {
                ((SpeechRecognizer) this.listener).stopListening();
            } catch (Exception ignored) {
            }
        }
        this.listening = false;
        if (((SpeechRecognizer) this.listener) != null) {
            ((SpeechRecognizer) this.listener).destroy();
            this.listener = null;
        }
    }

    public final void registerSpatializerListener(SpatializerStateCallback callback, Looper looper) {
        // Registers at most once: once a listener or handler is in place, later calls return at
        // once, whatever looper they pass.
        if (((Spatializer.OnSpatializerStateChangedListener) this.listener) != null || ((Handler) this.target) != null) {
            return;
        }
        this.listener = new SpatializerStateListener(callback);
        this.target = new Handler(looper);
        Spatializer spatializer = (Spatializer) this.host;
        Executor executor = new jw(1, (Handler) this.target);
        spatializer.addOnSpatializerStateChangedListener(executor, (Spatializer.OnSpatializerStateChangedListener) this.listener);
    }

    /**
     * The request's own URL is used unless the force flag in listening is set or that URL is
     * empty; then the default in target is used. If both are empty, a LoadException with
     * MISSING_URL is thrown before any request. The header map in listener is copied after the
     * content-type headers, so its entries win for the same key.
     */
    public final byte[] getLicenseData(UUID schemeUuid, LicenseRequest request) throws LoadException {
        String url = request.url;
        if (this.listening || TextUtils.isEmpty(url)) {
            url = (String) this.target;
        }
        if (TextUtils.isEmpty(url)) {
            Map<String, String> emptyHeaders = Collections.emptyMap();
            Uri uri = Uri.EMPTY;
            ao0.n(uri, "The uri must be set.");
            mu dataSpec = new mu(uri, 0L, 1, null, emptyHeaders, 0L, -1L, null, 0, null);
            LicenseErrorCode errorCode = LicenseErrorCode.MISSING_URL;
            IllegalStateException cause = new IllegalStateException("No license URL");
            throw new LoadException(dataSpec, uri, errorCode, 0L, cause);
        }
        HashMap<String, String> headers = new HashMap<>();
        // The scheme matching the first constant gets text/xml plus the SOAPAction header below,
        // CLEARKEY_UUID gets application/json, and any other scheme gets application/octet-stream.
        String contentType = WidevineUuid.PLAYREADY_UUID.equals(schemeUuid) ? "text/xml" : WidevineUuid.CLEARKEY_UUID.equals(schemeUuid) ? "application/json" : "application/octet-stream";
        headers.put("Content-Type", contentType);
        if (WidevineUuid.PLAYREADY_UUID.equals(schemeUuid)) {
            headers.put("SOAPAction", "http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense");
        }
        // Copied while holding the map's own monitor, so a writer locking the same map cannot
        // change it mid-copy.
        synchronized (((Map) this.listener)) {
            headers.putAll((Map) this.listener);
        }
        byte[] requestData = request.data;
        return fetchWithRedirects((ModelProvider) this.host, url, requestData, headers);
    }

    /**
     * Appends the signedRequest parameter, built from request.a through MediaUtil.bytesToString,
     * to request.b, then fetches with no body and no headers.
     */
    public final byte[] getProvisionData(a60 request) throws LoadException {
        String createUrl = request.b + "&signedRequest=" + MediaUtil.bytesToString(request.a);
        Map<String, String> emptyHeaders = Collections.emptyMap();
        return fetchWithRedirects((ModelProvider) this.host, createUrl, null, emptyHeaders);
    }

    /**
     * The host dialog is dismissed first, even in silent mode, and any failure is ignored. A
     * silent check then stops there, and no dialog is shown for an Activity that is finishing or
     * destroyed.
     */
    public final void showUpdateError(String message) {
        if (((i4) this.host) != null && ((i4) this.host).isShowing()) {
            try {
                ((i4) this.host).dismiss();
            } catch (Exception e) {
            }
        }
        if (this.listening) {
            return;
        }
        if (((Activity) this.target).isFinishing() || ((Activity) this.target).isDestroyed()) {
        } else {
            DialogBuilder builder2 = new DialogBuilder((Activity) this.target).setTitle("Update Check Failed");
            builder2.dialog.message = message;
            builder2.setPositiveButton("OK", null);
            builder2.show();
        }
    }

    public final void startVoiceSearch() {
        // A result of 0 means granted; otherwise RECORD_AUDIO is requested with code 1002 and this
        // call goes no further.
        if (PermissionHostBase.checkSelfPermission((Activity) this.host, "android.permission.RECORD_AUDIO") != 0) {
            PermissionRequests.requestPermissionsSkippingNotifications((Activity) this.host, new String[]{"android.permission.RECORD_AUDIO"}, 1002);
        } else if (!SpeechRecognizer.isRecognitionAvailable((Activity) this.host)) {
            Toast.makeText((Activity) this.host, "Voice search not available on this device", Toast.LENGTH_SHORT).show();
        } else {
            ((Activity) this.host).runOnUiThread(new ActivityRunnable(13, this));
        }
    }

    /**
     * host and target each get 16 floats, the size of a 4x4 matrix, and listener gets a
     * MatrixHolder; listening stays false.
     */
    public VoiceSearchController() {
        this.host = new float[16];
        this.target = new float[16];
        this.listener = new MatrixHolder();
    }

    public VoiceSearchController(String defaultUrl, boolean forceDefaultUrl, mx provider) {
        // The condition given to ao0.j holds only when forceDefaultUrl is false or defaultUrl is
        // non-empty. The header map starts empty and is the one getLicenseData copies from.
        ao0.j(!forceDefaultUrl || !TextUtils.isEmpty(defaultUrl));
        this.host = provider;
        this.target = defaultUrl;
        this.listening = forceDefaultUrl;
        this.listener = new HashMap();
    }

    /**
     * Only host is set; target and listener stay null and listening stays false.
     */
    public VoiceSearchController(Context context) {
        this.host = context;
    }

    /**
     * listening carries silent, which makes showUpdateError skip its dialog.
     */
    public VoiceSearchController(UpdateClient updateClient, i4 progressDialog, Activity activity, boolean silent) {
        this.listener = updateClient;
        this.host = progressDialog;
        this.target = activity;
        this.listening = silent;
    }

    public VoiceSearchController(Spatializer spatializer) {
        this.host = spatializer;
        // True for any immersive audio level other than 0, the level meaning no spatialization
        // support.
        this.listening = spatializer.getImmersiveAudioLevel() != 0;
    }
}
