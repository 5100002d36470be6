/*
 * Saves a bottom sheet's peek height, state and three flags so they outlast a save and restore,
 * and rebuilds them from a Parcel. One constructor copies values from a live BottomSheetBehavior.
 * The other hands the parcel to the base constructor and then reads the five ints. Its read order
 * must mirror writeToParcel, which writes the super state first and then peekHeight, state,
 * hideable, skipCollapsed and fitToContents.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.AbsSavedState;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class BottomSheetSavedState extends SavedStateBase {
    public final boolean fitToContents;
    public final boolean hideable;
    public final int peekHeight;
    public final boolean skipCollapsed;
    public final int state;
    public static final Parcelable.Creator<BottomSheetSavedState> CREATOR = new SavedStateCreator(7);

    public BottomSheetSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        this.peekHeight = parcel.readInt();
        this.state = parcel.readInt();
        boolean enabled = true;
        this.hideable = parcel.readInt() == 1;
        this.skipCollapsed = parcel.readInt() == 1;
        // The local enabled is always true, so this reduces to readInt() == 1, the same test used
        // for the two flags above.
        this.fitToContents = parcel.readInt() != 1 ? false : enabled;
    }

    @Override // unnamed.SavedStateBase
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(this.superState, flags);
        parcel.writeInt(this.peekHeight);
        parcel.writeInt(this.state);
        // Booleans are written as 1 or 0, and the parcel constructor reads exactly 1 back as true.
        parcel.writeInt(this.hideable ? 1 : 0);
        parcel.writeInt(this.skipCollapsed ? 1 : 0);
        parcel.writeInt(this.fitToContents ? 1 : 0);
    }

    public BottomSheetSavedState(AbsSavedState absSavedState, BottomSheetBehavior bottomSheetBehavior) {
        super(absSavedState);
        this.peekHeight = bottomSheetBehavior.L;
        this.state = bottomSheetBehavior.e;
        this.hideable = bottomSheetBehavior.b;
        this.skipCollapsed = bottomSheetBehavior.I;
        this.fitToContents = bottomSheetBehavior.J;
    }
}
