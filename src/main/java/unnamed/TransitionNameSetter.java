/*
 * Assigns transition names to two parallel sets of views. For each index below count, it names the
 * view at that index in each view list with the string at the same index in the matching name
 * list.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;
import java.util.WeakHashMap;

public final class TransitionNameSetter implements Runnable {
    public final int count;
    public final ArrayList firstViews;
    public final ArrayList firstNames;
    public final ArrayList secondViews;
    public final ArrayList secondNames;

    public TransitionNameSetter(int i, ArrayList sharedElementEnterTransition, ArrayList figureLayer, ArrayList postDrawPass, ArrayList uint8Array) {
        this.count = i;
        this.firstViews = sharedElementEnterTransition;
        this.firstNames = figureLayer;
        this.secondViews = postDrawPass;
        this.secondNames = uint8Array;
    }

    @Override
    public final void run() {
        // Each of the four lists must hold at least count entries, or get throws
        // IndexOutOfBoundsException. A count of zero does nothing.
        for (int i = 0; i < this.count; i++) {
            View rect = (View)this.firstViews.get(i);
            final String s = (String)this.firstNames.get(i);
            final WeakHashMap map = ViewTransitionCache.map;
            ViewTransitionHelper.setTransitionName(rect, s);
            ViewTransitionHelper.setTransitionName((View)this.secondViews.get(i), (String)this.secondNames.get(i));
        }
    }
}
