/*
 * Holds DEFAULT_FLAG, a static final int set to zero.
 */
package unnamed;

public abstract class ConstantsBase extends e91 {
    public static final int DEFAULT_FLAG;

    static {
        DEFAULT_FLAG = 0;
    }
}
