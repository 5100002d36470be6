/*
 * Collects non-null elements and builds a list from them, choosing by size among a shared empty
 * list, a single-element list and an array-backed list.
 */
package unnamed;

import java.util.Objects;

public final class ImmutableListBuilder extends ListBuilderBase {
    @Override
    public final DeviceUtil append(Object obj) {
        // getClass throws NullPointerException on null, so null elements are rejected before they
        // are stored.
        obj.getClass();
        addInternal(obj);
        return this;
    }

    public final void addElement(Object obj) {
        obj.getClass();
        addInternal(obj);
    }

    public final SetSource build() {
        int i = this.size;
        // Size 0 returns the shared RegularList.EMPTY and size 1 returns a SingletonList; only two
        // or more elements go through fromArray.
        if (i != 0) {
            if (i != 1) {
                SetSource list = SetSource.fromArray(i, this.contents);
                this.size = list.size();
                this.forceCopy = true;
                return list;
            }
            Object obj = this.contents[0];
            Objects.requireNonNull(obj);
            int flags = SetSource.flags;
            return new SingletonList(obj);
        }
        int flags = SetSource.flags;
        return RegularList.EMPTY;
    }
}
