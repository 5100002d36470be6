/*
 * Immutable collection of track groups backed by a copied array. Equality is by length and
 * contents, and the hash is computed lazily and cached. The constructor compares each pair of
 * groups and logs a warning for duplicates but still keeps them.
 */
package unnamed;

public final class TrackGroupCollection {

    public static final TrackGroupCollection EMPTY = new TrackGroupCollection();
    public int cachedHash;
    public final DefaultSettings groups;
    public final int length;

    static {
        MathUtil.validate(0);
    }

    public TrackGroupCollection(TrackGroupItem... trackGroups) {
        this.groups = ImmutableArray.copyOf(trackGroups);
        this.length = trackGroups.length;
        // Pairwise check over every i<j, so it is quadratic in the number of groups; a duplicate
        // only logs a warning, and nothing is thrown or removed.
        for (int i = 0; i < this.groups.size(); i++) {
            int next = i + 1;
            for (int j = next; j < this.groups.size(); j++) {
                if (((TrackGroupItem) this.groups.get(i)).equals(this.groups.get(j))) {
                    AppLog.warn("TrackGroupArray", "", new IllegalArgumentException("Multiple identical TrackGroups added to one TrackGroupArray."));
                }
            }
        }
    }

    public final TrackGroupItem getGroup(int i) {
        return (TrackGroupItem) this.groups.get(i);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && TrackGroupCollection.class == obj.getClass()) {
            TrackGroupCollection trackGroupCollection = (TrackGroupCollection) obj;
            return this.length == trackGroupCollection.length && this.groups.equals(trackGroupCollection.groups);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Zero marks the hash as not yet computed, so a contents hash of exactly 0 is recomputed
        // on every call.
        if (this.cachedHash == 0) {
            this.cachedHash = this.groups.hashCode();
        }
        return this.cachedHash;
    }
}
