/*
 * Corner size equal to another CornerSize plus a fixed offset, never returned below zero. The
 * constructor flattens nested OffsetCornerSize chains into one base and a summed offset, and
 * equals and hashCode use those flattened values.
 */
package unnamed;

import android.graphics.RectF;

import java.util.Arrays;

public final class OffsetCornerSize implements CornerSize {
    public final CornerSize wrapped;
    public final float offset;

    public OffsetCornerSize(float offset, CornerSize other) {
        CornerSize wrapped = other;
        float offsetTotal = offset;
        // Example: new OffsetCornerSize(2, new OffsetCornerSize(3, base)) stores base with offset
        // 5.
        while (wrapped instanceof OffsetCornerSize) {
            OffsetCornerSize wrappedOffset = (OffsetCornerSize) wrapped;
            wrapped = wrappedOffset.wrapped;
            offsetTotal += wrappedOffset.offset;
        }
        this.wrapped = wrapped;
        this.offset = offsetTotal;
    }

    @Override
    public final float getCornerSize(RectF bounds) {
        // The clamp applies once to the summed offset: a base of 4 with offset -6 gives 0, and
        // with offset 2 gives 6.
        return Math.max(0.0F, this.wrapped.getCornerSize(bounds) + this.offset);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof OffsetCornerSize)) {
            return false;
        }
        OffsetCornerSize v = (OffsetCornerSize) o;
        CornerSize other = v.wrapped;
        // Because chains are flattened, (2, (3, base)) equals (5, base) whenever the two bases are
        // equal.
        return !this.wrapped.equals(other) || offset != v.offset ? false : true;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.wrapped, Float.valueOf(this.offset)});
    }
}
