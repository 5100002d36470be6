/*
 * Holds the result of one track selection as parallel per-renderer arrays indexed by renderer
 * index, along with the track groups and extra info. `length` equals the number of renderers, and
 * a null renderer slot marks that renderer as disabled.
 */
package unnamed;

public final class TrackSelectorResult {
    public final TrackGroupArray trackGroups;
    /** The selected renderer configurations, indexed by renderer index. */
    public final Renderer[] renderers;
    /** The selections, indexed by renderer index. */
    public final TrackSelection[] selections;
    public final Object info;

    public final int length;

    public TrackSelectorResult(Renderer[] renderers, TrackSelection[] selections, TrackGroupArray trackGroups, TrackInfo2 info) {
        this.renderers = renderers;
        // Only the selections array is cloned (shallowly), so later changes to the caller's array
        // do not affect this result; `renderers` is shared.
        this.selections = selections.clone();
        this.trackGroups = trackGroups;
        this.info = info;
        this.length = renderers.length;
    }

    /**
     * Returns false for a null `other`; otherwise the slot matches only when both the renderer and
     * the selection at `index` are equal under null-tolerant `areEqual`. `index` must be in range
     * for both results.
     */
    public boolean isSameSelectionAt(TrackSelectorResult other, int index) {
        if (other == null) return false;
        return MathUtil.areEqual(renderers[index], other.renderers[index]) && MathUtil.areEqual(selections[index], other.selections[index]);
    }

    /**
     * A renderer counts as enabled exactly when its slot holds a non-null configuration.
     */
    public boolean isRendererEnabled(int index) {
        return renderers[index] != null;
    }
}
