/*
 * Stand-in for CameraX's SurfaceRequest (no registry serves CameraX): the camera's request for a
 * surface of a given size to draw its preview on. It keeps whether the request was declined.
 */
package androidx.camera.core;

import android.util.Size;

public final class SurfaceRequest {
    private final Size resolution;
    private boolean declined;

    public SurfaceRequest(Size resolution) {
        this.resolution = resolution;
    }

    public Size getResolution() {
        return resolution;
    }

    /** Declines the request; true only for the call that declined it. */
    public synchronized boolean willNotProvideSurface() {
        if (declined) {
            return false;
        }
        declined = true;
        return true;
    }
}
