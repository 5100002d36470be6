/*
 * Holds an int of bit flags together with a kind tag. The no-argument constructor gives kind 0,
 * and building with initial flags gives kind 1, which toString then prints as four characters.
 */
package unnamed;

public abstract class FlagHolder {
    public int flags;
    public final int kind;

    public FlagHolder() {
        kind = 0;
    }

    public FlagHolder(int i) {
        this.kind = 1;
        this.flags = i;
    }

    /**
     * Takes the bytes from high to low, so 0x41424344 yields "ABCD".
     */
    public static String toFourCc(int i) {
        return "" + ((char) ((i >> 24) & 255)) + ((char) ((i >> 16) & 255)) + ((char) ((i >> 8) & 255)) + ((char) (i & 255));
    }

    public static int getTopByte(int i) {
        return (i >> 24) & 255;
    }

    public final void addFlags(int i) {
        this.flags = i | this.flags;
    }

    public final boolean hasFlags(int i) {
        return (this.flags & i) == i;
    }

    public String toString() {
        switch (this.kind) {
            case 1:
                return toFourCc(this.flags);
            default:
                return super.toString();
        }
    }
}
