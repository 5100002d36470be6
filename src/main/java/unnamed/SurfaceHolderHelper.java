package unnamed;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The video surface of a spherical view (MessageRunnable 11): the texture it draws into, the
 * surface made from it, and who is told when a new surface is made.
 */
public final class SurfaceHolderHelper {
    public SurfaceTexture surfaceTexture;
    public Surface surface;
    public final CopyOnWriteArrayList<SphericalGLSurfaceView.VideoSurfaceListener> clients =
            new CopyOnWriteArrayList<>();
}
