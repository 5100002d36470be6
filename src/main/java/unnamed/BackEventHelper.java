/*
 * Wraps the platform BackEvent constructor and its four getters behind one shared instance. Each
 * getter first hands the event to FutureUtil.checkNotNullParameter, then returns the matching
 * BackEvent value unchanged.
 */
package unnamed;

import android.window.BackEvent;

/**
 * Creates {@link BackEvent} instances and reads their values.
 */
public final class BackEventHelper {
    /**
     * The class has no fields of its own, so every caller can share this one instance.
     */
    public static final BackEventHelper INSTANCE = new BackEventHelper();

    /**
     * The arguments go to BackEvent's constructor in the same order, with no checks or conversion.
     */
    public final BackEvent createBackEvent(float touchX, float touchY, float progress, int swipeEdge) {
        return new BackEvent(touchX, touchY, progress, swipeEdge);
    }

    public final float getProgress(BackEvent backEvent) {
        FutureUtil.checkNotNullParameter(backEvent, "backEvent");
        return backEvent.getProgress();
    }

    public final int getSwipeEdge(BackEvent backEvent) {
        FutureUtil.checkNotNullParameter(backEvent, "backEvent");
        return backEvent.getSwipeEdge();
    }

    public final float getTouchX(BackEvent backEvent) {
        FutureUtil.checkNotNullParameter(backEvent, "backEvent");
        return backEvent.getTouchX();
    }

    public final float getTouchY(BackEvent backEvent) {
        FutureUtil.checkNotNullParameter(backEvent, "backEvent");
        return backEvent.getTouchY();
    }
}
