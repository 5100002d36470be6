/*
 * Saves a parent state together with a map from string keys to Bundles through a Parcel.
 * writeToParcel writes the parent state, then the entry count, then every key as one string array
 * and every Bundle as one typed array, both in map index order. The Parcel constructor reads the
 * same fields in the same order and refills the map pair by pair. Keys and values are paired only
 * by their array position.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class ExtendableSavedState extends SavedStateBase {
    public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new SavedStateCreator(11);
    public final ParcelableStateMap states;

    public ExtendableSavedState(Parcelable parcelable) {
        super(parcelable);
        this.states = new ParcelableStateMap();
    }

    @Override
    public final String toString() {
        return "ExtendableSavedState{" + Integer.toHexString(System.identityHashCode(this)) + " states=" + this.states + "}";
    }

    @Override // unnamed.SavedStateBase, android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        // The parent state goes first because the Parcel constructor's super call reads it before
        // the count.
        parcel.writeParcelable(this.superState, i);
        ParcelableStateMap parcelableStateMap = this.states;
        int i2 = parcelableStateMap.size;
        // The count written here sizes both arrays on read; e.g. 3 entries give a 3-element key
        // array and a 3-element Bundle array.
        parcel.writeInt(i2);
        String[] strArr = new String[i2];
        Bundle[] bundleArr = new Bundle[i2];
        for (int i3 = 0; i3 < i2; i3++) {
            strArr[i3] = (String) parcelableStateMap.keyAt(i3);
            bundleArr[i3] = (Bundle) parcelableStateMap.valueAt(i3);
        }
        parcel.writeStringArray(strArr);
        parcel.writeTypedArray(bundleArr, 0);
    }

    public ExtendableSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        int readInt = parcel.readInt();
        String[] strArr = new String[readInt];
        parcel.readStringArray(strArr);
        Bundle[] bundleArr = new Bundle[readInt];
        parcel.readTypedArray(bundleArr, Bundle.CREATOR);
        // The map is presized to the read count, then filled so key i pairs with Bundle i.
        this.states = new ParcelableStateMap(readInt);
        for (int i = 0; i < readInt; i++) {
            this.states.put(strArr[i], bundleArr[i]);
        }
    }
}
