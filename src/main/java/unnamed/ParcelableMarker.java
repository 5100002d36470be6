/*
 * Empty subtype of Parcelable; implementers supply every Parcelable method.
 */
package unnamed;

import android.os.Parcelable;

public interface ParcelableMarker extends Parcelable {
}
