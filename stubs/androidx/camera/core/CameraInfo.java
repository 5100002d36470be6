/*
 * Stand-in for CameraX's CameraInfo (no registry serves CameraX): what is known of one camera.
 */
package androidx.camera.core;

public interface CameraInfo {
    CameraSelector getCameraSelector();
}
