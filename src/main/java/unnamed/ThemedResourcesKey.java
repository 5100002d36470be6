/*
 * Value key that pairs a Resources object with a theme, so equal pairs find the same entry in a
 * hash-based map.
 */
package unnamed;

import android.content.res.Resources;

public final class ThemedResourcesKey {
    public final Resources resources;
    public final Resources.Theme theme;

    public ThemedResourcesKey(Resources resources, Resources.Theme theme) {
        this.resources = resources;
        this.theme = theme;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || ThemedResourcesKey.class != other.getClass()) {
            return false;
        }
        ThemedResourcesKey key = (ThemedResourcesKey) other;
        // resources is dereferenced directly, so it must be non-null. theme is compared through
        // ObjectUtils.equal, and hashCode combines the same two fields.
        return this.resources.equals(key.resources) && ObjectUtils.equal(this.theme, key.theme);
    }

    @Override
    public final int hashCode() {
        return ObjectUtils.hash(this.resources, this.theme);
    }
}
