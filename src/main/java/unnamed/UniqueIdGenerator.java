/*
 * Generates a sequence of string ids. The first generateNewId sets the number to start, each later
 * call adds step, and id becomes the optional "prefix/" followed by that number. Integer.MIN_VALUE
 * marks both "no prefix" and "no id generated yet". checkIdGenerated throws until generateNewId
 * has run at least once.
 */
package unnamed;

public final class UniqueIdGenerator {
    public final String prefix;
    public final int start;
    public final int step;
    public String id;
    public int currentId;

    public UniqueIdGenerator(int start, int step) {
        this(Integer.MIN_VALUE, start, step);
    }

    public UniqueIdGenerator(int prefix, int start, int step) {
        // For example, prefix 3, start 1 and step 2 give the ids "3/1", "3/3", "3/5".
        this.prefix = prefix != Integer.MIN_VALUE ? prefix + "/" : "";
        this.start = start;
        this.step = step;
        this.currentId = Integer.MIN_VALUE;
        this.id = "";
    }

    public final void generateNewId() {
        // If currentId + step overflows to exactly Integer.MIN_VALUE, the value reads as "none
        // yet", and the next call starts over at start.
        currentId = (currentId == Integer.MIN_VALUE) ? start : (currentId + step);
        id = prefix + currentId;
    }

    public final void checkIdGenerated() {
        if (currentId == Integer.MIN_VALUE) {
            throw new IllegalStateException("generateNewId() must be called before retrieving ids.");
        }
    }
}
