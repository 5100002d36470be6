/*
 * An ID3-style frame with an id, a description and a URL, written to and restored from a Parcel.
 * Equality and hashing use all three fields, null-tolerant for description and url.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class UserDefinedUrlFrame extends MetadataFrame {
	public static final Parcelable.Creator<UserDefinedUrlFrame> CREATOR = new FrameCreator(5);
	public final String description;
	public final String url;

	public UserDefinedUrlFrame(String str, String str2, String str3) {
		super(str);
		this.description = str2;
		this.url = str3;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// The exact-class test keeps a subclass or a different frame type from ever equalling this
		// one.
		if (obj == null || UserDefinedUrlFrame.class != obj.getClass()) {
			return false;
		}
		UserDefinedUrlFrame userDefinedUrlFrame = (UserDefinedUrlFrame) obj;
		return this.id.equals(userDefinedUrlFrame.id)
				&& MediaUtil.areEqual(this.description, userDefinedUrlFrame.description)
				&& MediaUtil.areEqual(this.url, userDefinedUrlFrame.url);
	}

	@Override
	public final int hashCode() {
		int hashCode = this.id.hashCode();
		String str = this.description;
		int hashCode2 = str != null ? str.hashCode() : 0;
		// 527 is 17 * 31, so with null description and url the hash is ((id + 527) * 31) * 31.
		int i = (hashCode + 527) * 31;
		String str2 = this.url;
		return ((i + hashCode2) * 31) + (str2 != null ? str2.hashCode() : 0);
	}

	@Override
	public final String toString() {
		// The description is left out of the text.
		return this.id + ": url=" + this.url;
	}

	@Override
	public final void writeToParcel(Parcel parcel, int i) {
		// The write order of id, description and url must match the reads in the Parcel
		// constructor.
		parcel.writeString(this.id);
		parcel.writeString(this.description);
		parcel.writeString(this.url);
	}

	public UserDefinedUrlFrame(Parcel parcel) {
		super(parcel.readString());
		int i = MediaUtil.SDK_INT;
		this.description = parcel.readString();
		this.url = parcel.readString();
	}
}
