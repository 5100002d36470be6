/*
 * Holds parcelable state whose fields are written in a fixed order: two ints, then each int array
 * preceded by its length, then the three flags as 1 or 0, then the list. Each array is written
 * only when its length is positive. A reader must follow the same order and read an array only
 * after a positive length.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class SavedState implements Parcelable {

    public static final Parcelable.Creator<SavedState> CREATOR = new ParcelCreator(18);
    public int state;
    public int index;
    public int firstLength;
    public int[] firstValues;
    public int secondLength;
    public int[] secondValues;
    public List list;
    public boolean hasFlagOne;
    public boolean hasFlagTwo;
    public boolean hasFlagThree;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(state);
        parcel.writeInt(index);
        parcel.writeInt(firstLength);
        if (firstLength > 0) {
            parcel.writeIntArray(firstValues);
        }
        parcel.writeInt(secondLength);
        if (secondLength > 0) {
            parcel.writeIntArray(secondValues);
        }
        parcel.writeInt(hasFlagOne ? 1 : 0);
        parcel.writeInt(hasFlagTwo ? 1 : 0);
        parcel.writeInt(hasFlagThree ? 1 : 0);
        parcel.writeList(list);
    }
}
