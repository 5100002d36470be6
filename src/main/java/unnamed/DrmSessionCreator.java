/*
 * Builds a `DefaultDrmSession` from a `DrmRequest`. The license URI and request headers go into a
 * `VoiceInputController` that is handed to the session as its license callback. Clear-content
 * track types are validated before the session is constructed. Afterwards the session's mode is
 * set to 0 and its offline key set id to a copy of the request's id. The `lock`, `request` and
 * `session` fields are not touched by `createSession`.
 */
package unnamed;

import android.net.Uri;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class DrmSessionCreator {
    public final Object lock;
    public DrmRequest request;
    public DefaultDrmSession session;

    public DrmSessionCreator() {
        this.lock = new Object();
    }

    public static DefaultDrmSession createSession(DrmRequest drmRequest) {
        DrmHttpConfig drmHttpConfig = new DrmHttpConfig();
        drmHttpConfig.userAgent = null;
        Uri licenseUri = drmRequest.licenseUri;
        VoiceInputController httpMediaDrmCallback = new VoiceInputController(licenseUri == null ? null : licenseUri.toString(), drmRequest.forceDefaultLicenseUri, drmHttpConfig);
        for (Object item : drmRequest.requestHeaders.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            String str = (String) entry.getKey();
            String str2 = (String) entry.getValue();
            // These `getClass` calls act as null checks, so a null header key or value throws
            // `NullPointerException` before anything is stored.
            str.getClass();
            str2.getClass();
            // The put is done while holding the header map's own monitor.
            synchronized (httpMediaDrmCallback.headers) {
                ((Map) httpMediaDrmCallback.headers).put(str, str2);
            }
        }
        HashMap hashMap = new HashMap();
        UUID uuid = CommonUuids.DEFAULT_UUID;
        EventListenerSet eventDispatcher = new EventListenerSet();
        UUID uuid2 = drmRequest.uuid;
        SessionProvider2 exoMediaDrmProvider = DrmDefaults.DEFAULT_PROVIDER;
        uuid2.getClass();
        boolean multiSession = drmRequest.multiSession;
        boolean playClearContentWithoutKey = drmRequest.playClearContentWithoutKey;
        int[] trackTypes = AppUtils.toIntArray(drmRequest.clearContentTrackTypes);
        // Every clear-content track type must be 1 or 2; any other value fails `checkArgument` and
        // no session is created.
        for (int i : trackTypes) {
            boolean valid = true;
            if (!(i == 2 || i == 1)) {
                valid = false;
            }
            Assertions.checkArgument(valid);
        }
        // The session receives its own clone of the track-type array.
        DefaultDrmSession defaultDrmSession =  new DefaultDrmSession(uuid2, exoMediaDrmProvider, httpMediaDrmCallback, hashMap, multiSession, (int[]) trackTypes.clone(), playClearContentWithoutKey, eventDispatcher, 300000L);
        byte[] keySetId = drmRequest.keySetId;
        // Defensive copy of the key set id; a null id stays null.
        keySetId = keySetId != null ? Arrays.copyOf(keySetId, keySetId.length) : null;
        // Mode and offline key set id may only be set while the session holds no sessions yet; the
        // state check enforces that precondition.
        Assertions.checkState(defaultDrmSession.sessions.isEmpty());
        defaultDrmSession.mode = 0;
        defaultDrmSession.offlineKeySetId = keySetId;
        return defaultDrmSession;
    }
}
