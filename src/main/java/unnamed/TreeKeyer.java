package unnamed;

/** Gives the key at each position of a sequence stored in a PathNode tree. */
public interface TreeKeyer {
    int keyAt(int index);
}
