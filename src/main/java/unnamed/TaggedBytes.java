/*
 * Metadata frame that pairs its id string with a raw byte array. Instances are compared by value
 * and written to and read from a Parcel in a fixed order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class TaggedBytes extends MetadataFrame {
    public static final Parcelable.Creator<TaggedBytes> CREATOR = new IndexedCreator(26);
    public final byte[] data;

    public TaggedBytes(String str, byte[] bytes) {
        super(str);
        this.data = bytes;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Equality requires exactly the same class, an equal id and equal array contents, so
        // subclasses or other frame types never match.
        if (obj != null && TaggedBytes.class == obj.getClass()) {
            TaggedBytes taggedBytes = (TaggedBytes) obj;
            if (this.id.equals(taggedBytes.id) && Arrays.equals(this.data, taggedBytes.data)) {
                return true;
            }
        }
        return false;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Computes (527 + id hash) × 31 + array hash, which stays consistent with equals; id must
        // not be null.
        return Arrays.hashCode(this.data) + ((this.id.hashCode() + 527) * 31);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.id);
        // The Parcel constructor must read in this same order, id string first and then the byte
        // array.
        parcel.writeByteArray(this.data);
    }

    public TaggedBytes(Parcel parcel) {
        super(parcel.readString());
        this.data = parcel.createByteArray();
    }
}
