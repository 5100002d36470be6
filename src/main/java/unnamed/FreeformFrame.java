/*
 * Holds a free-form metadata entry of three strings (domain, description, text) under the fixed
 * identifier "----", with Parcel support and value equality. writeToParcel writes the strings in
 * the same order the Parcel constructor reads them back. The identifier is not written, because
 * both constructors pass the same constant.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 以 "----" 为标识的自由格式元数据帧（域/描述/正文），可 Parcel 序列化。
 */
public final class FreeformFrame extends IdentifiedItem {
    public static final Parcelable.Creator<FreeformFrame> CREATOR = new ParcelCreatorFactory(1);

    /** 域标签 */
    public final String domain;
    /** 描述标签 */
    public final String description;
    /** 元数据正文 */
    public final String text;

    public FreeformFrame(String domain, String description, String text) {
        super("----");
        this.domain = domain;
        this.description = description;
        this.text = text;
    }

    public FreeformFrame(Parcel in) {
        super("----");
        this.domain = in.readString();
        this.description = in.readString();
        this.text = in.readString();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.domain);
        dest.writeString(this.description);
        dest.writeString(this.text);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires exactly the same class and compares all three strings, treating two nulls as
        // equal.
        return obj != null && FreeformFrame.class == obj.getClass() && MathUtil.areEqual(this.description, ((FreeformFrame) obj).description) && MathUtil.areEqual(this.domain, ((FreeformFrame) obj).domain) && MathUtil.areEqual(this.text, ((FreeformFrame) obj).text);
    }

    @Override
    public final int hashCode() {
        String str = this.domain;
        // Seeds with 527; with all fields null this gives 527*31 = 16337, then 16337*31 = 506447.
        int hashCode = ((str != null ? str.hashCode() : 0) + 527) * 31;
        String str2 = this.description;
        int hashCode2 = (hashCode + (str2 != null ? str2.hashCode() : 0)) * 31;
        String str3 = this.text;
        return hashCode2 + (str3 != null ? str3.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // The body text is left out; only the identifier, domain and description appear.
        return this.identifier + ": domain=" + this.domain + ", description=" + this.description;
    }
}
