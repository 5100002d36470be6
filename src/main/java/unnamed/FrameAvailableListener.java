/*
 * Sets the owner's shared frameAvailable flag to true whenever the SurfaceTexture reports a frame;
 * it never clears the flag.
 */
package unnamed;

import android.graphics.SurfaceTexture;

public final class FrameAvailableListener implements SurfaceTexture.OnFrameAvailableListener {
    public final SurfaceHolderOwner owner;

    public FrameAvailableListener(SurfaceHolderOwner owner) {
        this.owner = owner;
    }

    @Override
    public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
        this.owner.frameAvailable.set(true);
    }
}
