package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

/** A capture request's resources and the future that completes once they are released. */
public abstract class CaptureRequestHolder {
    public ListenableFuture<?> future;

    public abstract void release();
}
