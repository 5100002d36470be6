/*
 * One class serves three roles, picked by the constructor and stored in mode. In mode 2 it is an
 * unbounded bit list made of 64-bit nodes: index i below 64 lives in bits, and larger indices go
 * to a chained child with i minus 64. Insert and remove shift the later bits and carry one bit
 * across node boundaries. In mode 0, bits holds the uptime of the first active interval check,
 * with -1 meaning unset. In mode 1 it is a plain value kept beside a DefaultSettings child, and
 * reset restores each role's start value.
 */
package unnamed;

import android.os.SystemClock;

public final class BitSetTree {
    public final int mode;
    public long bits;
    public Object child;

    public BitSetTree() {
        this.mode = 2;
        this.bits = 0;
    }

    public BitSetTree(long bits, DefaultSettings child) {
        this.mode = 1;
        this.bits = bits;
        this.child = child;
    }

    public BitSetTree(Executable executable) {
        this.mode = 0;
        this.child = executable;
        this.bits = -1;
    }

    /**
     * An index past the last node needs no work, because absent nodes read as zero.
     */
    public final void clearBit(int i) {
        if (i >= 64) {
            BitSetTree bitsetTree = (BitSetTree) this.child;
            if (bitsetTree != null) {
                bitsetTree.clearBit(i - 64);
                return;
            }
            return;
        }
        long mask = 1L << i;
        this.bits &= ~mask;
    }

    /**
     * Counts the set bits at indices below i. The i >= 64 guards matter because Java masks shift
     * counts, so 1L << 64 would be 1. Example: bits 0b1011 and i 3 give mask 0b111, which leaves
     * 0b011, so the result is 2.
     */
    public final int countBitsBefore(int i) {
        if (this.child == null) {
            if (i >= 64) {
                return Long.bitCount(this.bits);
            }
            return Long.bitCount((1L << i) - 1 & this.bits);
        } else if (i < 64) {
            return Long.bitCount((1L << i) - 1 & this.bits);
        } else {
            return Long.bitCount(this.bits) + ((BitSetTree) this.child).countBitsBefore(i - 64);
        }
    }

    public final void ensureChild() {
        if (this.child == null) {
            this.child = new BitSetTree();
        }
    }

    /**
     * Reading an index of 64 or more allocates empty child nodes as needed.
     */
    public final boolean getBit(int i) {
        if (i >= 64) {
            ensureChild();
            return ((BitSetTree) this.child).getBit(i - 64);
        } else if ((this.bits & (1L << i)) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Mode 0 only. While the Executable is inactive it returns 700 and leaves the start time
     * untouched. Otherwise the interval grows with the time since the first active call: a start
     * at uptime 10000 and a current uptime of 200000 give 190000 ms elapsed, so 2000.
     */
    public final int getUpdateIntervalMillis() {
        if (!((Executable) this.child).isActive()) {
            return 700;
        }
        long uptimeMillis = SystemClock.uptimeMillis();
        if (this.bits == -1) {
            this.bits = uptimeMillis;
        }
        long elapsed = uptimeMillis - this.bits;
        if (elapsed <= 120000) {
            return 1000;
        }
        if (elapsed <= 300000) {
            return 2000;
        }
        return 4000;
    }

    /**
     * Shifts indices i and up by one and writes value at i. Example: bits 0b101 with insertBit(1,
     * true): the upper part 0b100 shifts to 0b1000, the low part 0b1 is kept, and setting bit 1
     * gives 0b1011.
     */
    public final void insertBit(int i, boolean value) {
        if (i >= 64) {
            ensureChild();
            ((BitSetTree) this.child).insertBit(i - 64, value);
            return;
        }
        long current = this.bits;
        boolean overflow = false;
        if ((current & Long.MIN_VALUE) != 0) {
            overflow = true;
        }
        long lowMask = (1L << i) - 1;
        this.bits = ((current & ~lowMask) << 1) | (current & lowMask);
        if (value) {
            setBit(i);
        } else {
            clearBit(i);
        }
        // Bit 63 pushed out is carried into the child's index 0. An existing child takes the
        // insert even for a false carry, so its own bits shift too.
        if (overflow || this.child != null) {
            ensureChild();
            ((BitSetTree) this.child).insertBit(0, overflow);
        }
    }

    /**
     * Removes index i, moves the higher bits down one and returns whether bit i was set. Example:
     * 0b1011 with removeBit(1) is cleared to 0b1001, the upper part 0b1000 rotates to 0b100, and
     * the result is 0b101 and true. The rotation wraps the cleared bit to 63, where the child's
     * bit 0 then lands.
     */
    public final boolean removeBit(int i) {
        boolean wasSet = false;
        if (i >= 64) {
            ensureChild();
            return ((BitSetTree) this.child).removeBit(i - 64);
        }
        long mask = 1L << i;
        long current = this.bits;
        if ((current & mask) != 0) {
            wasSet = true;
        }
        this.bits = current & ~mask;
        long lowMask = mask - 1;
        this.bits = (this.bits & lowMask) | Long.rotateRight(this.bits & ~lowMask, 1);
        if (this.child != null) {
            if (((BitSetTree) this.child).getBit(0)) {
                setBit(63);
            }
            ((BitSetTree) this.child).removeBit(0);
        }
        return wasSet;
    }

    public final void reset() {
        int i = this.mode;
        long unset = -1;
        switch (i) {
            case 0:
                this.bits = unset;
                return;
            case 1:
                this.bits = 0;
                return;
            // Mode 2 clears every node's bits but keeps the chain of nodes.
            default:
                this.bits = 0;
                BitSetTree bitsetTree = (BitSetTree) this.child;
                if (bitsetTree != null) {
                    bitsetTree.reset();
                    return;
                }
                return;
        }
    }

    public final void setBit(int i) {
        if (i >= 64) {
            ensureChild();
            ((BitSetTree) this.child).setBit(i - 64);
            return;
        }
        this.bits = (1L << i) | this.bits;
    }

    @Override
    public final String toString() {
        int i = this.mode;
        // Higher nodes print first, joined by "xx". toBinaryString drops leading zeros, so node
        // lengths vary.
        if (i == 2) {
            if (this.child == null) {
                return Long.toBinaryString(this.bits);
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append(((BitSetTree) this.child).toString());
                sb.append("xx");
                sb.append(Long.toBinaryString(this.bits));
                return sb.toString();
            }
        } else {
            return super.toString();
        }
    }
}
