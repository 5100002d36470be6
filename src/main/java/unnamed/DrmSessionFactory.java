/*
 * Builds a cx session from a SessionRequest by wrapping its license URI and headers in a
 * VoiceSearchController, checking track types and passing a copied session id. Instance fields
 * hold a lock, a pending request and a session; the static createSession touches none of them.
 */
package unnamed;

import android.net.Uri;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class DrmSessionFactory {

  /** Lock object. */
  public final Object lock;


  public SessionRequest pendingRequest;

  public cx session;

  public DrmSessionFactory() {
    lock = new Object();
  }

  public static cx createSession(SessionRequest item) {
    // Build the license request callback.
    SessionConfig config = new SessionConfig();
    config.userAgent = null;
    Uri uri = item.licenseUri;
    // A null licenseUri gives a null URL string.
    String str = uri == null ? null : uri.toString();
    VoiceSearchController manager = new VoiceSearchController(str, item.forceDefaultUri, config);

    // Copy the request headers into the callback.
    for (Map.Entry<String, String> entry : item.requestHeaders.entrySet()) {
      String paramName = entry.getKey();
      String paramValue = entry.getValue();
      paramName.getClass();
      paramValue.getClass();

      // Each header is put while holding the lock on manager.listener.
      synchronized (manager.listener) {
        manager.listener.put(paramName, paramValue);
      }
    }

    // Setup and prepare session parameters
    HashMap<String, String> options = new HashMap<>();
    UUID uuid = WidevineUuid.VALUE;
    LoadErrorHandler eh = new LoadErrorHandler();
    UUID drmSchemeUuid = item.schemeUuid;
    DrmCallback drmCallback = DrmProviders.DEFAULT;
    drmSchemeUuid.getClass();
    boolean multiSession = item.multiSession;
    boolean playClearContent = item.playClearContent;
    int[] useCases = DeviceUtil.toIntArray(item.trackTypes);
    // Only the values 1 and 2 are accepted.
    for (int useCase : useCases) {
      // Any track type other than 1 or 2 passes false to ao0.j.
      boolean valid = useCase == 2 || useCase == 1;
      ao0.j(valid);
    }
    useCases = useCases.clone();
    cx session =
        new cx(
            drmSchemeUuid, drmCallback, manager, options, multiSession, useCases, playClearContent, eh, 300000L);

    // Hand over a copy of the preset session id.
    byte[] presetSessionId = item.sessionId;
    // The preset id is copied so later writes to the request's array do not reach the session;
    // null stays null.
    byte[] sessionIdCopy =
        presetSessionId != null ? Arrays.copyOf(presetSessionId, presetSessionId.length) : null;
    ao0.l(session.n.isEmpty());
    // w and x are assigned after construction, following the ao0.l call on session.n.isEmpty().
    session.w = 0;
    session.x = sessionIdCopy;
    return session;
  }
}
