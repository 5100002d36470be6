/*
 * Holds several unrelated helpers that share four loosely typed fields, with each constructor
 * filling them with different objects. The Activity and EditText constructor puts a mic icon on
 * the enclosing TextInputLayout, and startVoiceRecognition and stopListening2 drive speech input.
 * The license URL constructor makes it a DRM callback whose key and provision requests go through
 * executeRequestWithRedirects. The Spatializer constructor backs canSpatialize and
 * registerSpatializerListener, and the downloader constructor backs showUpdateError. Each method
 * casts the fields to the types its own constructor stored, so it only works on an instance made
 * by that constructor.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.TimedValueQueue;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.datasource.StatsDataSource;
import androidx.media3.exoplayer.drm.ExoMediaDrm;
import androidx.media3.exoplayer.drm.MediaDrmCallbackException;

import com.google.android.material.textfield.TextInputLayout;
import com.google.common.collect.ImmutableMap;
import com.mivotro.android.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public final class VoiceInputController {
   /**
    * Depending on the constructor, this is an Activity, a DataSource.Factory, a Spatializer, an
    * AlertDialog, a Context or a float[16].
    */
   public final Object host;
   /**
    * Depending on the constructor, this is an EditText, the default license URL, the listener
    * Handler, an Activity or a float[16].
    */
   public Object inputView;
   /**
    * Depending on the role, this is a SpeechRecognizer, the extra request-header map, the
    * spatializer listener, the downloader or a TimedValueQueue.
    */
   public Object recognizer;
   /**
    * Depending on the role, this is the speech state, the force-default-URL flag, whether
    * immersive audio is on, or the silent flag.
    */
   public boolean listening = false;

   public VoiceInputController(Activity activity, EditText editText) {
      this.host = activity;
      this.inputView = editText;
      if (editText != null) {
         ViewParent parent;
         // Walks up from the field to the first TextInputLayout ancestor. With a null field or no
         // such ancestor, no icon is set.
         for(parent = editText.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof TextInputLayout) {
               TextInputLayout layout = (TextInputLayout)parent;
               // End icon mode -1 is the custom mode, which the custom drawable and click listener
               // need.
               layout.setEndIconMode(-1);
               layout.setEndIconDrawable(R.drawable.ic_mic);
               layout.setEndIconContentDescription("Voice Search");
               layout.setEndIconOnClickListener(new ClickDispatcher(14, this));
               break;
            }
         }
      }

   }

   /**
    * Keeps only the turn about the y axis: entries 8 and 10, the x and z of the third column in
    * OpenGL column-major order, are normalized into a y-axis rotation. Example: 3 and 4 give
    * length 5, so cos 0.8 and sin 0.6. If both are zero, every written entry is NaN.
    */
   public static void computeRotationMatrix(float[] out, float[] source) {
      Matrix.setIdentityM(out, 0);
      float m10 = source[10];
      float m8 = source[8];
      float length = (float)Math.sqrt(m8 * m8 + m10 * m10);
      float cos = source[10];
      out[0] = cos / length;
      float sin = source[8];
      out[2] = sin / length;
      out[8] = -sin / length;
      out[10] = cos / length;
   }

   /**
    * Sends the request and follows up to five 307/308 redirects. Any failure is wrapped in
    * MediaDrmCallbackException carrying the first spec, the last uri, the response headers and the
    * bytes read.
    */
   public static byte[] executeRequestWithRedirects(DataSource.Factory factory, String url, byte[] body, Map headers) throws MediaDrmCallbackException {
      StatsDataSource statsDataSource = new StatsDataSource(factory.createDataSource());
      Collections.emptyMap();
      Uri uri = Uri.parse(url);
      DataSpec dataSpec = new DataSpec.Builder().setUri(uri).setHttpMethod(DataSpec.HTTP_METHOD_POST).setHttpBody(body).setHttpRequestHeaders(headers).setFlags(DataSpec.FLAG_ALLOW_GZIP).build();
      int redirectCount = 0;
      DataSpec currentSpec = dataSpec;

      try {
         while(true) {
            DataSourceInputStream reader = new DataSourceInputStream(statsDataSource, currentSpec);

            try {
               byte[] buffer = new byte[4096];
               ByteArrayOutputStream output = new ByteArrayOutputStream();

               // Reads the whole body in 4096-byte chunks until the stream returns -1.
               while(true) {
                  int read = reader.read(buffer);
                  if (read == -1) {
                     break;
                  }

                  output.write(buffer, 0, read);
               }

               return output.toByteArray();
            } catch (HttpDataSource.InvalidResponseCodeException e) {
               int statusCode = e.responseCode;
               String redirectUrl = null;
               // Follow temporary and permanent redirects up to five times.
               if ((statusCode == 307 || statusCode == 308) && redirectCount < 5) {
                  Map responseHeaders = e.headerFields;
                  if (responseHeaders != null) {
                     // Only the first Location value is used. A 307 or 308 without one, a redirect
                     // past the limit, or any other status code is rethrown.
                     List locations = (List)responseHeaders.get("Location");
                     if (locations != null && !locations.isEmpty()) {
                        redirectUrl = (String)locations.get(0);
                     }
                  }
               }

               if (redirectUrl == null) {
                  throw e;
               }

               ++redirectCount;
               // buildUpon keeps the POST method, body, headers and flags and changes only the
               // URI.
               currentSpec = currentSpec.buildUpon().setUri(Uri.parse(redirectUrl)).build();
            } finally {
               int sdkInt = Util.SDK_INT;

               try {
                  // The reader is closed after every pass, including redirect passes, and close
                  // errors are ignored.
                  reader.close();
               } catch (IOException e) {
               }
            }
         }

      } catch (Exception e) {
         // This also wraps the response error rethrown above.
         throw new MediaDrmCallbackException(dataSpec, (Uri)Objects.requireNonNull(statsDataSource.getLastOpenedUri()), statsDataSource.getResponseHeaders(), statsDataSource.getBytesRead(), e);
      }
   }

   /**
    * Errors from stopping are ignored, so the flag reset, the helper release and the destroy still
    * run. Nulling recognizer makes a second call skip the recognizer steps.
    */
   public final void stopListening2() {
      if (this.recognizer != null) {
         try {
            ((SpeechRecognizer)this.recognizer).stopListening();
         } catch (Exception e) {
         }
      }

      this.listening = false;
      SpeechHelper.releaseSpeechHelper((Activity)this.host);
      if (this.recognizer != null) {
         ((SpeechRecognizer)this.recognizer).destroy();
         this.recognizer = null;
      }

   }

   public final boolean canSpatialize(androidx.media3.common.AudioAttributes audioSpec, Format format) {
      int channelCount;
      // An audio/eac3-joc format reporting 16 channels is checked with a 12-channel mask; every
      // other format uses its own channel count.
      if ("audio/eac3-joc".equals(format.sampleMimeType) && format.channelCount == 16) {
         channelCount = 12;
      } else {
         channelCount = format.channelCount;
      }

      // Encoding 2 is 16-bit PCM. A sample rate of -1 means unknown, so the rate is left unset.
      AudioFormat.Builder builder = (new AudioFormat.Builder()).setEncoding(2).setChannelMask(Util.getAudioTrackChannelConfig(channelCount));
      int sampleRate = format.sampleRate;
      if (sampleRate != -1) {
         builder.setSampleRate(sampleRate);
      }

      return ((Spatializer)this.host).canBeSpatialized(audioSpec.getAudioAttributesV21().audioAttributes, builder.build());
   }

   public final void registerSpatializerListener(Spatializer.OnSpatializerStateChangedListener callback, Looper looper) {
      // Registers only once, storing the callback and a Handler for looper. The handler's post
      // method serves as the executor, so callbacks run on that looper.
      if (this.recognizer == null && (Handler)this.inputView == null) {
         this.recognizer = callback;
         Handler handler = new Handler(looper);
         this.inputView = handler;
         ((Spatializer)this.host).addOnSpatializerStateChangedListener(handler::post, (Spatializer.OnSpatializerStateChangedListener)this.recognizer);
      }

   }

   public final byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws MediaDrmCallbackException {
      String url = request.getLicenseServerUrl();
      // The stored default URL wins when the force flag is set or the request carries no URL.
      if (this.listening || TextUtils.isEmpty(url)) {
         url = (String)this.inputView;
      }

      if (!TextUtils.isEmpty(url)) {
         HashMap headers = new HashMap();
         UUID primaryUuid = C.PLAYREADY_UUID;
         String contentType;
         // PlayReady gets an XML body type plus a SOAPAction header, ClearKey gets JSON, and every
         // other scheme gets raw bytes.
         if (primaryUuid.equals(uuid)) {
            contentType = "text/xml";
         } else if (C.CLEARKEY_UUID.equals(uuid)) {
            contentType = "application/json";
         } else {
            contentType = "application/octet-stream";
         }

         headers.put("Content-Type", contentType);
         if (primaryUuid.equals(uuid)) {
            headers.put("SOAPAction", "http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense");
         }

         // Extra headers are copied while holding the map's lock. putAll lets them replace a
         // Content-Type or SOAPAction of the same name.
         synchronized((Map)this.recognizer) {
            headers.putAll((Map)this.recognizer);
         }

         return executeRequestWithRedirects((DataSource.Factory)this.host, url, request.getData(), headers);
      } else {
         // With no URL from either source, the failure is reported with an empty URI, no headers
         // and zero bytes read.
         Uri uri = Uri.EMPTY;
         DataSpec dataSpec = new DataSpec.Builder().setUri(uri).build();
         IllegalStateException cause = new IllegalStateException("No license URL");
         throw new MediaDrmCallbackException(dataSpec, uri, ImmutableMap.of(), 0L, cause);
      }
   }

   public final byte[] executeProvisionRequest(ExoMediaDrm.ProvisionRequest request) throws MediaDrmCallbackException {
      // Provisioning sends its data as a query parameter and has no request body.
      String url = request.getDefaultUrl() + "&signedRequest=" + Util.fromUtf8Bytes(request.getData());
      // The request data is decoded as UTF-8 before it is appended, and the call sends an empty
      // header map.
      return executeRequestWithRedirects((DataSource.Factory)this.host, url, null, Collections.emptyMap());
   }

   public final void showUpdateError(String message) {
      // The dialog from the constructor is dismissed if it is still showing, and any failure doing
      // so is ignored.
      Dialog dialog = (AlertDialog)this.host;
      if (dialog != null && dialog.isShowing()) {
         try {
            ((AlertDialog)this.host).dismiss();
         } catch (Exception e) {
         }
      }

      // With the silent flag set nothing is shown. Otherwise an alert appears only while the
      // activity is neither finishing nor destroyed, and its OK button just dismisses it.
      if (!this.listening) {
         if (!((Activity)this.inputView).isFinishing()) {
            if (!((Activity)this.inputView).isDestroyed()) {
               AlertDialog.Builder builder = new AlertDialog.Builder((Activity)this.inputView).setTitle("Update Check Failed");
               builder.setMessage(message);
               builder.setPositiveButton("OK", null);
               builder.show();
            }
         }
      }
   }

   public final void startVoiceRecognition() {
      Activity activity = (Activity)this.host;
      // A non-zero result means RECORD_AUDIO is not granted. The permission is then requested
      // under code 1002, and recognition is not started on this call.
      if (PermissionChecker.checkSelfPermission(activity, "android.permission.RECORD_AUDIO") != 0) {
         ActivityCompat.requestPermissions(activity, new String[]{"android.permission.RECORD_AUDIO"}, 1002);
      } else {
         Handler handler = SpeechHelper.handler;
         boolean available = false;

         try {
            // An exception from the availability check counts as unavailable.
            available = SpeechRecognizer.isRecognitionAvailable(activity);
         } catch (Throwable e) {
         }

         if (available) {
            // The work goes to a BackgroundTask2 run on the UI thread.
            activity.runOnUiThread(new BackgroundTask2(16, this));
         } else {
            SpeechHelper.showRecognitionUnavailable(activity);
         }
      }
   }

   public VoiceInputController() {
      // Two 4x4 float matrices and a TimedValueQueue.
      this.host = new float[16];
      this.inputView = new float[16];
      this.recognizer = new TimedValueQueue();
   }

   public VoiceInputController(String defaultLicenseUrl, boolean forceDefaultLicenseUrl, DataSource.Factory config) {
      // Forcing the default URL requires a non-empty one. The extra-header map starts empty.
      Assertions.checkArgument(!forceDefaultLicenseUrl || !TextUtils.isEmpty(defaultLicenseUrl));
      this.host = config;
      this.inputView = defaultLicenseUrl;
      this.listening = forceDefaultLicenseUrl;
      this.recognizer = new HashMap();
   }

   public VoiceInputController(Spatializer spatializer) {
      this.host = spatializer;
      // listening is true when the immersive audio level is anything but 0, which means none.
      this.listening = spatializer.getImmersiveAudioLevel() != 0;
   }

   public VoiceInputController(Context context) {
      this.host = context;
   }

   public VoiceInputController(PrebuiltDownloader downloader, AlertDialog dialog, Activity activity, boolean silent) {
      // The downloader, dialog, activity and silent flag fill the shared fields that
      // showUpdateError reads.
      this.recognizer = downloader;
      this.host = dialog;
      this.inputView = activity;
      this.listening = silent;
   }
}
