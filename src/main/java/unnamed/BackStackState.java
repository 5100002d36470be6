/*
 * Packs a back-stack record into plain arrays and strings so that it can travel in a Parcel, and
 * rebuilds it from one. The record's constructor flattens each operation into parallel arrays that
 * share one index per operation. writeToParcel and the Parcel constructor must read and write the
 * fields in exactly the same order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

public final class BackStackState implements Parcelable {
    /**
     * Five ints per operation; operation i occupies slots 5i to 5i+4.
     */
    public final int[] opData;
    /**
     * One entry per operation, holding the owning fragment's who, or null when the operation has
     * no fragment.
     */
    public final ArrayList fragmentWhos;
    /**
     * Ordinal of each operation's state, at the same index as the operation.
     */
    public final int[] commandTypes;
    /**
     * Ordinal of each operation's previousState, at the same index.
     */
    public final int[] stateTypes;
    public final int index;
    public final String name;
    public final int transition;
    public final int transitionStyle;
    public final CharSequence titleText;
    public final int titleRes;
    public final CharSequence shortTitleText;
    public final ArrayList sharedElementSourceNames;
    public final ArrayList sharedElementTargetNames;
    public final boolean reorderingAllowed;

    /**
     * The array is sized before the check, so a record that was never added to the back stack
     * throws without any other field being set.
     */
    public BackStackState(BackStackRecord frag) {
        int opCount = frag.ops.size();
        this.opData = new int[opCount * 5];
        if (!frag.addToBackStack) {
            throw new IllegalStateException("Not on back stack");
        }
        this.fragmentWhos = new ArrayList(opCount);
        this.commandTypes = new int[opCount];
        this.stateTypes = new int[opCount];
        int index = 0;
        // With two operations, index takes the values 0 and then 5, and after the loop it is 10,
        // the length of opData.
        for (int i = 0; i < opCount; i++) {
            LifecycleRecord dataOp = (LifecycleRecord) frag.ops.get(i);
            // The slot layout is priority, startCount, stopCount, createCount, destroyCount.
            int newIndex = index + 1;
            this.opData[index] = dataOp.priority;
            Fragment fragment = dataOp.owner;
            this.fragmentWhos.add(fragment != null ? fragment.who : null);
            int[] iArr = this.opData;
            int i2 = newIndex + 1;
            iArr[newIndex] = dataOp.startCount;
            iArr[i2] = dataOp.stopCount;
            iArr[i2 + 1] = dataOp.createCount;
            iArr[i2 + 2] = dataOp.destroyCount;
            index = i2 + 3;
            this.commandTypes[i] = dataOp.state.ordinal();
            this.stateTypes[i] = dataOp.previousState.ordinal();
        }
        this.index = frag.index;
        this.name = frag.name;
        this.transition = frag.transition;
        this.transitionStyle = frag.transitionStyle;
        this.titleText = frag.titleText;
        this.titleRes = frag.titleRes;
        this.shortTitleText = frag.shortTitleText;
        // These lists are the record's own list objects, not copies.
        this.sharedElementSourceNames = frag.sharedElementSourceNames;
        this.sharedElementTargetNames = frag.sharedElementTargetNames;
        this.reorderingAllowed = frag.reorderingAllowed;
    }

    public static final Parcelable.Creator<BackStackState> CREATOR = new BackStackStateCreator(9);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeIntArray(this.opData);
        dest.writeStringList(this.fragmentWhos);
        dest.writeIntArray(this.commandTypes);
        dest.writeIntArray(this.stateTypes);
        dest.writeInt(this.index);
        dest.writeString(this.name);
        dest.writeInt(this.transition);
        dest.writeInt(this.transitionStyle);
        // TextUtils writes the title as a CharSequence, so it is rebuilt as one on the other side.
        TextUtils.writeToParcel(this.titleText, dest, 0);
        dest.writeInt(this.titleRes);
        TextUtils.writeToParcel(this.shortTitleText, dest, 0);
        dest.writeStringList(this.sharedElementSourceNames);
        dest.writeStringList(this.sharedElementTargetNames);
        // The boolean is stored as 1 or 0, and the reader takes any non-zero value as true.
        dest.writeInt(this.reorderingAllowed ? 1 : 0);
    }

    public BackStackState(Parcel in) {
        this.opData = in.createIntArray();
        this.fragmentWhos = in.createStringArrayList();
        this.commandTypes = in.createIntArray();
        this.stateTypes = in.createIntArray();
        this.index = in.readInt();
        this.name = in.readString();
        this.transition = in.readInt();
        this.transitionStyle = in.readInt();
        this.titleText = (CharSequence) TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        this.titleRes = in.readInt();
        this.shortTitleText = (CharSequence) TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        this.sharedElementSourceNames = in.createStringArrayList();
        this.sharedElementTargetNames = in.createStringArrayList();
        this.reorderingAllowed = in.readInt() != 0;
    }
}
