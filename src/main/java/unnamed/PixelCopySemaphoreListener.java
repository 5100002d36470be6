/*
 * Releases a semaphore when a PixelCopy request finishes, so a thread waiting on it can continue;
 * success or the error code is logged first.
 */
package unnamed;

import android.util.Log;
import android.view.PixelCopy;

import java.util.concurrent.Semaphore;

public final class PixelCopySemaphoreListener implements PixelCopy.OnPixelCopyFinishedListener {
    public final Semaphore semaphore;

    public PixelCopySemaphoreListener(Semaphore semaphore) {
        this.semaphore = semaphore;
    }

    @Override
    public final void onPixelCopyFinished(int i) {
        Semaphore semaphore = this.semaphore;
        // PixelCopy.SUCCESS is 0 and any other code is logged as an error; release runs on both
        // paths.
        if (i == 0) {
            Log.d("SurfaceViewImpl", "PreviewView.SurfaceViewImplementation.getBitmap() succeeded");
        } else {
            Log.e("SurfaceViewImpl", "PreviewView.SurfaceViewImplementation.getBitmap() failed with error " + i);
        }
        semaphore.release();
    }
}
