package unnamed;

/**
 * Delayed steps of SlideshowView; kind picks the step. 0: after a size change, lays out and
 * restarts the shown videos. 1: lays the views out again after a picture-in-picture change,
 * 2: then restarts them. 3: the single video of playSingle did not start within its time; its
 * callback runs so the song starts anyway.
 */
public final class SlideshowTask implements Runnable {
    public final SlideshowView view;
    public final int kind;

    public SlideshowTask(SlideshowView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1:
                view.relayout();
                return;
            case 3: {
                Runnable callback = view.completionCallback;
                view.completionCallback = null;
                if (callback != null) {
                    callback.run();
                }
                return;
            }
            default:
                view.resumeAll();
                return;
        }
    }
}
