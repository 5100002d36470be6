package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;

/** Scheme specific configuration data. */
public final class SchemeData implements Parcelable {

  public final UUID uuid;

  public final String licenseServerUrl;

  public final String mimeType;

  public final byte[] data;

  /**
   * Zero means not yet computed, so a hash that really is zero is recomputed on every call.
   */
  public int cachedHashCode;

  /**
   * @param uuid The {@link UUID} of the scheme to which this {@link SchemeData} applies.
   * @param licenseServerUrl The license server URL, or null.
   * @param mimeType A MIME type indicating the type of media to which this data belongs.
   * @param data The scheme specific configuration data.
   */
  public SchemeData(
      UUID uuid, String licenseServerUrl, String mimeType, byte[] data) {
    this.uuid = Objects.requireNonNull(uuid);
    this.licenseServerUrl = licenseServerUrl;
    this.mimeType = MimeTypes.normalizeMimeType(Objects.requireNonNull(mimeType));
    this.data = data;
  }

  /**
   * Reads the fields in the order writeToParcel writes them. This path skips the null check and
   * MIME normalization done by the other constructor.
   */
  public SchemeData(Parcel in) {
    uuid = new UUID(in.readLong(), in.readLong());
    licenseServerUrl = in.readString();
    mimeType = in.readString();
    data = in.createByteArray();
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof SchemeData)) {
      return false;
    }
    if (obj == this) {
      return true;
    }
    SchemeData other = (SchemeData) obj;
    // Null data on both sides counts as equal.
    return MathUtil.areEqual(licenseServerUrl, other.licenseServerUrl)
        && MathUtil.areEqual(mimeType, other.mimeType)
        && MathUtil.areEqual(uuid, other.uuid)
        && Arrays.equals(data, other.data);
  }

  @Override
  public int hashCode() {
    if (cachedHashCode == 0) {
      int result = uuid.hashCode();
      result = 31 * result + (licenseServerUrl == null ? 0 : licenseServerUrl.hashCode());
      result = 31 * result + mimeType.hashCode();
      result = 31 * result + Arrays.hashCode(data);
      cachedHashCode = result;
    }
    return cachedHashCode;
  }

  /** Returns whether this initialization data applies to the specified scheme. */
  public boolean matches(UUID schemeUuid) {
    // The common UUID matches every scheme; otherwise schemeUuid must be non-null.
    return CommonUuids.COMMON_UUID.equals(uuid) || schemeUuid.equals(uuid);
  }

  // Parcelable implementation.

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The UUID goes out as two longs, most significant first, matching the read order in the
    // Parcel constructor.
    dest.writeLong(uuid.getMostSignificantBits());
    dest.writeLong(uuid.getLeastSignificantBits());
    dest.writeString(licenseServerUrl);
    dest.writeString(mimeType);
    dest.writeByteArray(data);
  }

  public static final Parcelable.Creator<SchemeData> CREATOR = new IndexedParcelCreator(14);
}
