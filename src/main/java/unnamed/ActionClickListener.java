package unnamed;

import android.view.View;

/**
 * Click handler of ActionOverlay; kind picks the button. 0 is the backdrop and 3 and 7 are Cancel:
 * they close without a choice. 1 and 5 Play, 2 Delete, 4 Reserve and 6 1st Res act on the shown
 * song. The overlay is hidden first, then the listener, if any, is told.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final ActionOverlay overlay;
    public final int kind;

    public ActionClickListener(ActionOverlay overlay, int kind) {
        this.overlay = overlay;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        overlay.hide();
        CacheEventListener listener = overlay.listener;
        if (listener == null) return;
        CacheEntryMetadata entry = overlay.entry;
        switch (kind) {
            case 1:
            case 5:
                listener.onEntryTouched(entry);
                return;
            case 2:
                listener.onEntryAdded(entry);
                return;
            case 4:
                listener.onEntryRemoved(entry);
                return;
            case 6:
                listener.onEntrySpanUpdated(entry);
                return;
            default:
                listener.onCacheCleared();
                return;
        }
    }
}
