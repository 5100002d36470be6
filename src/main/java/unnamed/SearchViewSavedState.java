/*
 * Carries a search view's iconified flag alongside the parent state through a Parcel.
 * writeToParcel writes superState and then the flag as a boxed Boolean. The Parcel constructor
 * lets the base class read first and then reads the flag, so both sides must keep this order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class SearchViewSavedState extends SavedStateBase {
    public static final Parcelable.Creator<SearchViewSavedState> CREATOR = new SavedStateCreator(0);
    public boolean isIconified;

    public SearchViewSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        this.isIconified = ((Boolean) parcel.readValue(null)).booleanValue();
    }

    @Override
    public final String toString() {
        return "SearchView.SavedState{" + Integer.toHexString(System.identityHashCode(this)) + " isIconified=" + this.isIconified + "}";
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(superState, flags);
        parcel.writeValue(Boolean.valueOf(this.isIconified));
    }

    /**
     * Used when saving: wraps the parent state, and isIconified stays false until it is assigned.
     */
    public SearchViewSavedState(Parcelable parcelable) {
        super(parcelable);
    }
}
