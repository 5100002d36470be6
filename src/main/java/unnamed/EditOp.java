/*
 * Represents one edit step as a kind code, a source and target position and an optional payload,
 * with value equality, a hash and a debug string. Equality compares kind, positions and payload.
 * The one exception is a move between adjacent positions, which also equals the reverse move.
 */
package unnamed;

/**
 * An add (1), remove (2), update (4) or move (8) operation with two positions and an optional payload.
 */
public final class EditOp {

    public int kind;
    public Object payload;
    public int from;
    public int to;

    @Override public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EditOp)) {
            return false;
        }

        EditOp other = (EditOp) obj;
        if (kind != other.kind) {
            return false;
        }

        // Adjacency is checked only on this object's positions, and payloads are not compared on
        // this path. For example, a move from 3 to 4 equals a move from 4 to 3.
        if (kind == 8 && Math.abs(to - from) == 1 && to == other.from && from == other.to) {
            return true;  // moves between two adjacent positions in opposite directions are the same swap
        }
        if (to != other.to) {
            return false;
        }
        if (from != other.from) {
            return false;
        }

        if (payload != null) {
            if (!payload.equals(other.payload)) {
                return false;
            }
        } else if (other.payload != null) {
            return false;
        }
        return true;
    }

    @Override public final int hashCode() {
        // The payload is left out of the hash. For example, kind 1, from 2, to 5 gives (31 + 2) *
        // 31 + 5 = 1028.
        return ((kind * 31 + from) * 31 + to);
    }

    @Override public final String toString() {
        return Integer.toHexString(System.identityHashCode(this)) +
                '[' +
                (
                        kind == 1 ? "add"
                                : kind == 2 ? "rm"
                                : kind == 4 ? "up"
                                : kind == 8 ? "mv" : "??"
                ) +
                ",s:" +
                from +
                "c:" +
                to +
                ",p:" +
                payload +
                ']';
    }
}
