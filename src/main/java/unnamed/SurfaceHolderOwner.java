package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/** Owns a surface texture and records whether a new frame has arrived on it. */
public final class SurfaceHolderOwner {
    public final AtomicBoolean frameAvailable = new AtomicBoolean();
}
