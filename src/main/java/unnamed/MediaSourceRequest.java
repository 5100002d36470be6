package unnamed;

import androidx.media3.exoplayer.drm.DrmSession;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.drm.DrmSessionManager;

/**
 * A DRM session acquired ahead of playback (MessageRunnable 3): the manager it comes from, where
 * its events go, whether it was released already, and the session once acquired.
 */
public final class MediaSourceRequest {
    public DrmSessionManager drmSession;
    public DrmSessionEventListener.EventDispatcher eventDispatcher;
    public boolean released;
    public DrmSession session;
}
