package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** Metadata entry holding a list of slow motion segments. */
public final class SlowMotionData implements SpliceCommandBase {

    public static final Parcelable.Creator<SlowMotionData> CREATOR = new IndexedCreator(7);

    /** The slow motion segments. */
    public final List segments;

    /**
     * Creates an instance from a list of segments.
     *
     * @param segments The list of segments. No segment may start before the previous segment
     *     ends.
     */
    public SlowMotionData(ArrayList segments) {
        this.segments = segments;
        boolean adjacent = false;
        if (!this.segments.isEmpty()) {
            long lastEndTime = ((SlowMotionSegment) this.segments.get(0)).endUs;
            for (int i = 1; i < this.segments.size(); i++) {
                adjacent = ((SlowMotionSegment) this.segments.get(i)).startUs < lastEndTime;
                if (adjacent) {
                    break;
                }

                lastEndTime = ((SlowMotionSegment) this.segments.get(i)).endUs;
            }
        }
        Checks.checkArgument(!adjacent);
    }

    @Override
    public byte[] getWrappedMetadataBytes() {
        return null;
    }

    @Override
    public Format getWrappedMetadataFormat() {
        return null;
    }

    // Parcelable implementation.

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SlowMotionData that = (SlowMotionData) o;
        return segments.equals(that.segments);
    }

    @Override
    public int hashCode() {
        return segments.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(segments);
    }

    @Override
    public void populateMetadata(MediaMetadataBuilder form) {
        // Do nothing.
    }

    @Override
    public String toString() {
        return "SlowMotion: segments=" + segments;
    }
}
