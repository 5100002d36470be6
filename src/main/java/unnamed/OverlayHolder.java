/*
 * Holds a view group's ViewOverlay together with a variant number; for every variant, 1 or
 * otherwise, the overlay comes from getOverlay().
 */
package unnamed;

import android.view.ViewGroup;
import android.view.ViewOverlay;

public final class OverlayHolder {

    public final int variant;

    public final ViewOverlay overlay;

    public OverlayHolder(ViewGroup viewGroup, int variant) {
        this.variant = variant;
        switch(variant) {
            default:
            {
                overlay = viewGroup.getOverlay();
                return;
            }
            case 1:
                overlay = viewGroup.getOverlay();
                return;
        }
    }
}
