/*
 * Saved view state that adds one expanded flag to what SavedStateBase stores; the flag travels in
 * the parcel as an int, 1 for true and 0 for false.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class SavedState2 extends SavedStateBase {
    public static final Parcelable.Creator<SavedState2> CREATOR = (Parcelable.Creator)new StateCreator(8);
    public boolean expanded;

    public SavedState2(final Parcel parcel, final ClassLoader loader) {
        super(parcel, loader);
        if (loader == null) {
            SavedState2.class.getClassLoader();
        }
        // Read after the base constructor, to match writeToParcel, which writes superState before
        // the flag; any value other than 1 reads as false.
        this.expanded = parcel.readInt() == 1;
    }

    public SavedState2(final Parcelable parcelable) {
        super(parcelable);
    }

    @Override
    public final void writeToParcel(final Parcel parcel, final int n) {
        parcel.writeParcelable(this.superState, n);
        parcel.writeInt(this.expanded ? 1 : 0);
    }
}
