/*
 * Handles responses for one license session on the given looper. Each message carries a Pair of
 * request and response: what 0 is provisioning, what 1 is keys, and other codes are ignored. A
 * message is applied only when its request is the same object as the session's pending one, so
 * superseded or repeated responses are dropped. After provisioning succeeds, every session waiting
 * on the provisioner is reopened and asked for a license again.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import java.util.Set;

/**
 * Handles provisioning (what == 0) and key (what == 1) responses for a session.
 * Each message carries a pair of the request and its response or error.
 */
public final class LoadMessageHandler extends Handler {

    public final LicenseSession session;

    public LoadMessageHandler(LicenseSession session, Looper looper) {
        super(looper);
        this.session = session;
    }

    @Override
    public final void handleMessage(Message msg) {
        Pair pair = (Pair) msg.obj;
        Object request = pair.first;
        Object response = pair.second;
        int what = msg.what;
        if (what == 0) {
            LicenseSession s = session;
            // The identity check, not equality, ties the response to the exact outstanding
            // request. Provisioning is also accepted while the session state is 2.
            if (request == s.pendingProvisionRequest && (s.state == 2 || s.isOpen())) {
                // The pending request is cleared before processing, so a second message for the
                // same request fails the identity check.
                s.pendingProvisionRequest = null;
                ProvisioningCoordinator provisioner = s.provisioner;
                // An error delivered as the response reports failure with false. A failure while
                // applying the response reports it with true.
                if (response instanceof Exception) {
                    provisioner.onProvisionFailed((Exception) response, false);
                    return;
                }
                try {
                    s.drm.applyProvisionResponse((byte[]) response);
                } catch (Exception e) {
                    provisioner.onProvisionFailed(e, true);
                    return;
                }
                provisioner.provisioningSession = null;
                // The waiting set is copied and cleared before the loop. Sessions added to it
                // while these reopen are therefore not visited in this pass.
                SnapshotList waiting = SnapshotList.copyOf((Set) provisioner.waitingSessions);
                ((Set) provisioner.waitingSessions).clear();
                SnapshotIterator it = waiting.listIterator(0);
                while (it.hasNext()) {
                    LicenseSession next = (LicenseSession) it.next();
                    // Only sessions whose reopen returns true go on to request a license.
                    if (next.reopen()) {
                        next.requestLicense(true);
                    }
                }
            }
        } else if (what == 1) {
            LicenseSession s = session;
            if (request == s.pendingKeyRequest && s.isOpen()) {
                s.pendingKeyRequest = null;
                // A NoSuchMethodError delivered as the response is treated like any other error.
                if (response instanceof Exception || response instanceof NoSuchMethodError) {
                    s.onError((Throwable) response, false);
                    return;
                }
                try {
                    byte[] body = (byte[]) response;
                    // In mode 3 the response is applied to the stored offline key set, and
                    // listeners get onKeysRestored. The session state is not changed.
                    if (s.mode == 3) {
                        s.drm.applyKeyResponse(s.offlineKeySetId, body);
                        EventListenerGroup group = s.eventListeners;
                        Set listeners;
                        // Only the reference to the listener set is read under the group's lock;
                        // the iteration runs outside it.
                        synchronized (group.lock) {
                            listeners = group.listeners;
                        }
                        for (DrmEventListener listener : (Set<DrmEventListener>) listeners) {
                            listener.onKeysRestored();
                        }
                        return;
                    }
                    byte[] keySetId = s.drm.applyKeyResponse(s.sessionId, body);
                    int mode = s.mode;
                    // The returned key set id is kept for mode 2, or for mode 0 when an offline id
                    // already exists. It is kept only if the id is non-empty.
                    if ((mode == 2 || (mode == 0 && s.offlineKeySetId != null)) && keySetId != null && keySetId.length != 0) {
                        s.offlineKeySetId = keySetId;
                    }
                    // The state is set before listeners are told the keys are loaded.
                    s.state = 4;
                    EventListenerGroup group = s.eventListeners;
                    Set listeners;
                    synchronized (group.lock) {
                        listeners = group.listeners;
                    }
                    for (DrmEventListener listener : (Set<DrmEventListener>) listeners) {
                        listener.onKeysLoaded();
                    }
                } catch (Exception | NoSuchMethodError e) {
                    s.onError(e, true);
                }
            }
        }
    }
}
