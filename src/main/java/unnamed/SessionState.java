/*
 * Holds a set of session values in final fields. It can be built from explicit values or read back
 * from a Parcel. The segment list is exposed only as an unmodifiable list.
 */
package unnamed;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Immutable snapshot of session state.
 */
public final class SessionState {

    public final long position;
    public final boolean muted;
    public final boolean looping;
    public final boolean shuffled;
    public final List<SegmentEntry> entries;
    public final long duration;
    public final boolean paused;
    public final long lastModified;
    public final int width;
    public final int height;
    public final int rotation;

    public SessionState(long position,
                        boolean muted,
                        boolean looping,
                        boolean shuffled,
                        ArrayList<SegmentEntry> entries,
                        long duration,
                        boolean paused,
                        long lastModified,
                        int width,
                        int height,
                        int rotation) {

        this.position = position;
        this.muted = muted;
        this.looping = looping;
        this.shuffled = shuffled;
        // The unmodifiable wrapper is a view of the caller's list, so later changes to the passed
        // ArrayList still show through it.
        this.entries = Collections.unmodifiableList(entries);
        this.duration = duration;
        this.paused = paused;
        this.lastModified = lastModified;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    /**
     * Values are read in a fixed order and with fixed types, so whatever wrote the Parcel must
     * have used the same sequence.
     */
    public SessionState(Parcel in) {
        position = in.readLong();
        // Each boolean is one byte: only 1 reads as true, and any other value reads as false.
        muted = in.readByte() == 1;
        looping = in.readByte() == 1;
        shuffled = in.readByte() == 1;

        // The entry count comes before the entries. Zero gives an empty list, and a negative count
        // makes the ArrayList constructor throw IllegalArgumentException.
        int count = in.readInt();
        ArrayList<SegmentEntry> list = new ArrayList<>(count);

        for (int i = 0; i < count; i++) {
            // Each entry is an int followed by a long, read in the constructor's argument order.
            list.add(new SegmentEntry(in.readInt(), in.readLong()));
        }

        entries = Collections.unmodifiableList(list);
        duration = in.readLong();
        paused = in.readByte() == 1;
        lastModified = in.readLong();
        width = in.readInt();
        height = in.readInt();
        rotation = in.readInt();
    }
}
