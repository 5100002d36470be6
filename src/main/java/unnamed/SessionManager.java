/*
 * Contract for playback sessions: prepare, acquire or pre-acquire a session per track format,
 * report its crypto type, bind a player looper, release.
 */
package unnamed;

import android.os.Looper;

public interface SessionManager {
   OmvQuery EMPTY = new OmvQuery();

   void prepare();

   SessionHandle acquireSession(SessionEventDispatcher dispatcher, TrackFormat format);

   int getCryptoType(TrackFormat format);

   SessionReference preacquireSession(SessionEventDispatcher dispatcher, TrackFormat format);

   void setPlayer(Looper looper, PlayerIdentity playerIdentity);

   void release();
}
