/*
 * Immutable pair tying a PitchMapper to an integer index, both set once.
 */
package unnamed;

public final class KeyIndex {
    public final PitchMapper mapper;
    public final int index;

    public KeyIndex(PitchMapper mapper, int index) {
        this.mapper = mapper;
        this.index = index;
    }
}
