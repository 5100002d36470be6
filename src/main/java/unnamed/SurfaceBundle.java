/*
 * Result callback that releases a SurfaceTexture and its Surface when a result arrives, then
 * lowers the renderer's pendingFrames count and lets the renderer try to release itself.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public final class SurfaceBundle implements ResultCallback {
    public final SurfaceRenderer renderer;
    public final SurfaceTexture surfaceTexture;
    public final Surface surface;

    @Override
    public final void onResult(Object object) {
        SurfaceResult surfaceResult = (SurfaceResult)object;
        SurfaceRenderer surfaceRenderer = this.renderer;
        // getClass acts as a null check: a null renderer throws before anything is released.
        surfaceRenderer.getClass();
        this.surfaceTexture.setOnFrameAvailableListener(null);
        this.surfaceTexture.release();
        this.surface.release();
        // The count drops only after both releases, and tryRelease runs last so it sees the new
        // count.
        --surfaceRenderer.pendingFrames;
        surfaceRenderer.tryRelease();
    }

    public SurfaceBundle(SurfaceRenderer surfaceRenderer, SurfaceTexture surfaceTexture, Surface surface) {
        this.renderer = surfaceRenderer;
        this.surfaceTexture = surfaceTexture;
        this.surface = surface;
    }
}
