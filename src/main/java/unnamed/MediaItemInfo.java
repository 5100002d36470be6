/*
 * Parcelable value object holding an id, title and url. Equality and hashing use all three fields,
 * treating a null title or url as a value. `writeToParcel` writes id, title and url in that order,
 * and the `Parcel` constructor reads them back in the same order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class MediaItemInfo extends IdentifiedItem {

    public static final Parcelable.Creator<MediaItemInfo> CREATOR = new ParcelCreatorFactory(5);

    public final String title;

    public final String url;


    public MediaItemInfo(String id, String displayName, String filePath) {
        super(id);
        this.title = displayName;
        this.url = filePath;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || MediaItemInfo.class != obj.getClass()) {
            return false;
        }
        MediaItemInfo mediaItemINfo = (MediaItemInfo) obj;
        // `id` is compared with `equals`, so it must be non-null; title and url go through
        // `areEqual`, which tolerates nulls.
        return id.equals(mediaItemINfo.id) && MathUtil.areEqual(title, mediaItemINfo.title) && MathUtil.areEqual(url, mediaItemINfo.url);
    }

    public int hashCode() {
        // Computes ((527 + id hash) * 31 + title hash) * 31 + url hash, with 0 for a null title or
        // url, matching the fields used by `equals`.
        return ((((id.hashCode() + 527) * 31) + (title != null ? title.hashCode() : 0)) * 31) + (url != null ? url.hashCode() : 0);
    }

    public String toString() {
        return id + ": url=" + url;
    }

    /**
     * Write order must match the reads in the `Parcel` constructor, or fields come back swapped.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(title);
        parcel.writeString(url);
    }

    public MediaItemInfo(Parcel parcel) {
        super(parcel.readString());
        this.title = parcel.readString();
        this.url = parcel.readString();
    }
}
