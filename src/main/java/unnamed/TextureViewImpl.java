package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * The texture view's surface state: the handle that holds the current surface, the future of the
 * surface in use and the request it was made for (ImageCaptureTask kind 5 clears them).
 */
public final class TextureViewImpl {
    public Releasable handle;
    public ListenableFuture<?> surfaceFuture;
    public Object surfaceRequest;
}
