/*
 * Overrides `createMap` to return maps from `HeaderMaps.create` with a fixed capacity argument of
 * 8.
 */
package unnamed;

import java.util.Map;

public final class FixedHeaderProvider extends CornerTreatment {
    public final int capacity;

    public FixedHeaderProvider() {
        this.capacity = 8;
    }

    @Override
    public final Map createMap() {
        return HeaderMaps.create(capacity);
    }
}
