/*
 * Main-thread queue that holds pending camera requests and listeners for a camera owner. Each
 * method checks that it runs on the main thread, and camera errors are moved there by posting a
 * task.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;

public final class CameraRequestQueue
    implements CameraListener {
    public CaptureSession session;
    public boolean paused = false;
    public final ArrayDeque pendingRequests = new ArrayDeque<>();
    public final CameraOwner camera;
    public final ArrayList listeners;

    public CameraRequestQueue(CameraOwner cameraOwner){
        // Construction is tied to the main thread, like every method here.
        ListMerger.checkMainThread();
        camera = cameraOwner;
        listeners = new ArrayList<>();
    }

    public final void closeAll(){
        ListMerger.checkMainThread();
        new CameraClosedException("Camera is closed.", null);
        Iterator iterator = pendingRequests.iterator();
        if (iterator.hasNext()) {
            MiscUtils.checkIsNull(iterator.next());
            throw null;
        }
        pendingRequests.clear();
        // Iterates over a copy, so listeners added or removed during the pass cannot disturb the
        // iteration.
        iterator = new ArrayList(listeners).iterator();
        if (iterator.hasNext()) {
            MiscUtils.checkIsNull(iterator.next());
            throw null;
        }
    }

    @Override
    public final void onCameraError(CameraState state) {
        // The error state is not used; the follow-up is posted as a CameraTask of kind 0 to the
        // main-thread executor, where checkMainThread passes.
        CornerTreatment.mainThreadExecutor().execute(new CameraTask(this, 0));
    }

    public final void submitNext(){
        ListMerger.checkMainThread();
        if (paused) {
            return;
        }
        CaptureSession current = session;
        // getClass forces a NullPointerException here when no session has been set.
        current.getClass();
        ListMerger.checkMainThread();
        // Nothing is taken from the queue while it is paused or while the session reports no
        // pending requests.
        if (current.requests.pendingCount() == 0) {
            return;
        }
        MiscUtils.checkIsNull(pendingRequests.poll());
    }
}
