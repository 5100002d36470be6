/*
 * Stand-in for CameraX's ProcessCameraProvider (a camera device; no registry serves CameraX).
 * It reports no camera: it has none of the requested ones, lists none and binds nothing.
 * Only the members that the project calls are here; selectors, owners and use cases are typed
 * Object (the project passes the CameraSelector, LifecycleOwner and Preview it builds).
 */
package androidx.camera.lifecycle;

import android.content.Context;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.Collections;
import java.util.List;

public final class ProcessCameraProvider {

    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return Futures.immediateFuture(INSTANCE);
    }

    public boolean hasCamera(Object cameraSelector) {
        return false;
    }

    public List<Object> getAvailableCameraInfos() {
        return Collections.emptyList();
    }

    public void unbindAll() {
    }

    /** No camera can be opened, so nothing is bound. */
    public Object bindToLifecycle(Object lifecycleOwner, Object cameraSelector, Object... useCases) {
        return null;
    }
}
