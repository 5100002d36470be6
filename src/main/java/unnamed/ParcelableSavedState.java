/*
 * Saved-state object that carries one nested Parcelable alongside the inherited superState. It is
 * written as superState followed by parcelableState. The Parcel constructor lets the base class
 * read its part first and then reads the nested state.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableSavedState extends SavedStateBase {
    public Parcelable parcelableState;

    public static final Parcelable.Creator<ParcelableSavedState> CREATOR = new SavedStateCreator(5);

    public ParcelableSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        // A null loader falls back to LayoutManagerHelper's class loader, so the nested
        // Parcelable's class can still be resolved.
        ClassLoader loader = classLoader == null
                ? LayoutManagerHelper.class.getClassLoader()
                : classLoader;
        this.parcelableState = parcel.readParcelable(loader);
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(this.superState, flags);
        // Written after superState, matching the read order in the Parcel constructor.
        out.writeParcelable(this.parcelableState, 0);
    }

    public ParcelableSavedState(Parcelable superState) {
        super(superState);
    }
}
