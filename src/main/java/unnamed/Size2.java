/*
 * Immutable width and height pair in which -1 marks an unspecified dimension; UNSPECIFIED holds -1
 * for both. Equality compares both fields, and toString prints them as "WxH".
 */
package unnamed;

public final class Size2 {
    public static final Size2 UNSPECIFIED = new Size2(-1, -1);
    public final int height;
    public final int width;

    public Size2(int i, int i2) {
        // The condition passed requires each dimension to be -1 or at least 0.
        ao0.j((i == -1 || i >= 0) && (i2 == -1 || i2 >= 0));
        this.width = i;
        this.height = i2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (obj instanceof Size2) {
            Size2 size = (Size2) obj;
            if (this.width == size.width && this.height == size.height) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode() {
        // The hash is the width rotated by 16 bits, XOR the height; 1920x1080 gives 0x07800438.
        int i = this.width;
        return ((i << 16) | (i >>> 16)) ^ this.height;
    }

    public final String toString() {
        return this.width + "x" + this.height;
    }

    static {
        new Size2(0, 0);
    }
}
