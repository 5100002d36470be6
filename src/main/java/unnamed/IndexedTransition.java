/*
 * Transition from an origin to a target MapNode that also carries an unchangeable integer index
 * set at construction.
 */
package unnamed;

public final class IndexedTransition extends BaseTransition {

    public final int index;

    public IndexedTransition(MapNode origin, MapNode target, int i) {
        this.index = i;
        this.target = target;
        this.origin = origin;
    }
}
