/*
 * Finishes two kinds of asynchronous request for the owner Session on a chosen looper. Each
 * message carries a Pair of the request token and its response, either a byte array or a
 * Throwable. For what 0 the response goes to cryptoBackend.processResponse and the manager's
 * waiting sessions are refreshed; for what 1 it goes to provideKeyResponse and the session's
 * listeners are told. A reply whose token is no longer the pending one is dropped, as is one
 * arriving when the session is not accepting it.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import java.util.Set;

public final class SessionHandler extends Handler {
   public final Session owner;

   public SessionHandler(Session callback, Looper looper) {
      super(looper);
      this.owner = callback;
   }

   @Override
   public final void handleMessage(Message message) {
      // obj must be a Pair; first is compared by identity with the pending request field.
      Pair pair = (Pair)message.obj;
      Object callback = pair.first;
      Object response = pair.second;
      int what = message.what;
      if (what == 0) {
         Session session = this.owner;
         // Accepted in state 2 or while the session is open; the pending field is cleared next, so
         // a repeat of the same reply is ignored.
         if (callback == session.pendingKeyRequest && (session.state == 2 || session.isSessionOpen())) {
            session.pendingKeyRequest = null;
            LicenseManager manager = session.manager;
            if (response instanceof Exception) {
               // A failed request reports with false, while a failure inside processResponse
               // reports with true and returns before the sessions are touched.
               manager.onRequestError((Exception)response, false);
            } else {
               try {
                  session.cryptoBackend.processResponse((byte[])response);
               } catch (Exception e) {
                  manager.onRequestError(e, true);
                  return;
               }

               manager.pendingRequest = null;
               // The sessions are copied and the set cleared before the loop, so the loop walks a
               // fixed copy while the live set can change.
               FrozenList pendingSessions = FrozenList.copyOf((Set) manager.sessions);
               ((Set) manager.sessions).clear();
               FrozenListIterator iterator = pendingSessions.listIterator(0);

               while(iterator.hasNext()) {
                  Session next = (Session)iterator.next();
                  // Only sessions for which needsKeyRefresh is true are notified.
                  if (next.needsKeyRefresh()) {
                     next.notifyKeysChanged(true);
                  }
               }
            }
         }
      } else if (what == 1) {
         Session session = this.owner;
         // Unlike what 0, this path accepts the reply only while the session is open.
         if (callback == session.pendingProvisionRequest && session.isSessionOpen()) {
            session.pendingProvisionRequest = null;
            // NoSuchMethodError is an Error, not an Exception, so it is tested separately; both go
            // to onError with false.
            if (!(response instanceof Exception) && !(response instanceof NoSuchMethodError)) {
               try {
                  byte[] responseData = (byte[])response;
                  // In mode 3 the response is applied to the stored offlineKeySetId, listeners get
                  // onKeysReleased, and state stays unchanged.
                  if (session.mode == 3) {
                     byte[] keySetId = session.offlineKeySetId;
                     session.cryptoBackend.provideKeyResponse(keySetId, responseData);
                     Listeners listeners = session.listeners;
                     Set callbacks;
                     // Only the reference to the callback set is read under the lock; the
                     // listeners run outside it.
                     synchronized (listeners.lock) {
                        callbacks = listeners.callbacks;
                     }

                     for (SessionListener listener : (Set<SessionListener>) callbacks) {
                        listener.onKeysReleased();
                     }
                     return;
                  }

                  byte[] keySetId = session.cryptoBackend.provideKeyResponse(session.sessionId, responseData);
                  // The returned id is stored for mode 2, or for mode 0 when an id is already
                  // stored; a null or empty id keeps the old one.
                  if ((session.mode == 2 || session.mode == 0 && session.offlineKeySetId != null) && keySetId != null && keySetId.length != 0) {
                     session.offlineKeySetId = keySetId;
                  }
                  // State 4 is set before any listener is told the keys loaded.
                  session.state = 4;
                  Listeners listeners = session.listeners;
                  Set callbacks;
                  synchronized (listeners.lock) {
                     callbacks = listeners.callbacks;
                  }
                  for (SessionListener listener : (Set<SessionListener>) callbacks) {
                     listener.onKeysLoaded();
                  }
               } catch (Exception e) {
                  session.onError(e, true);
               } catch (NoSuchMethodError e) {
                  session.onError(e, true);
               }
            } else {
               session.onError((Throwable)response, false);
            }
         }
      }
   }
}
