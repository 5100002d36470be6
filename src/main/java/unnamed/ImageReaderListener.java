package unnamed;

import android.media.ImageReader;

import java.util.concurrent.Executor;

/**
 * An {@link ImageReader.OnImageAvailableListener} that hands the given
 * listener to the executor, but only while the image source is not closed.
 */
public final class ImageReaderListener implements ImageReader.OnImageAvailableListener {

    public final NoteCatalog imageSource;

    public final Executor executor;

    public final ImageConsumer listener;

    public ImageReaderListener(NoteCatalog imageSource, Executor executor, ImageConsumer listener) {
        this.imageSource = imageSource;
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public final void onImageAvailable(ImageReader reader) {
        NoteCatalog imageSource = this.imageSource;
        Executor executor = this.executor;
        ImageConsumer listener = this.listener;
        // closed is read under the source's lock, so this cannot interleave with code that sets it
        // under that lock. A closed source queues nothing.
        synchronized (imageSource.lock) {
            if (!imageSource.closed) {
                executor.execute(new DispatchTask(imageSource, 10, listener));
            }
        }
    }
}
