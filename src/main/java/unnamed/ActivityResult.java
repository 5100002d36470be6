/*
 * Carries an activity's result code and optional Intent as a Parcelable, so the pair can be
 * written to a Parcel and rebuilt from one, and prints the code by name for RESULT_OK and
 * RESULT_CANCELED.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public final class ActivityResult implements Parcelable {

  public final int resultCode;
  public final Intent data;

  public ActivityResult(Intent data, int resultCode) {
    this.resultCode = resultCode;
    this.data = data;
  }

  @Override
  public final int describeContents() {
    return 0;
  }

  @Override
  public final String toString() {
    String resultCodeString;
    switch (resultCode) {
      case Activity.RESULT_OK:
        resultCodeString = "RESULT_OK";
        break;
      case Activity.RESULT_CANCELED:
        resultCodeString = "RESULT_CANCELED";
        break;
      default:
        // Any other code, such as an app-defined one, prints as its number; for example, 2 gives
        // "resultCode=2".
        resultCodeString = String.valueOf(resultCode);
    }

    return "ActivityResult{" + "resultCode=" + resultCodeString + ", data=" + data + '}';
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(resultCode);
    // A 0/1 flag goes before the Intent so that null data can be written. The Parcel constructor
    // reads the same order (int, flag, then optional Intent), and the two must stay in step.
    dest.writeInt(data == null ? 0 : 1);
    if (data != null) {
      data.writeToParcel(dest, flags);
    }
  }

  /**
   * Parcelable needs a static CREATOR field to rebuild instances from a Parcel.
   */
  public static final Creator<ActivityResult> CREATOR = new ParcelCreator(5);

  public ActivityResult(Parcel source) {
    this.resultCode = source.readInt();
    // A flag of 0 gives null data, and any other value reads an Intent from the bytes that follow.
    this.data = source.readInt() == 0 ? null : Intent.CREATOR.createFromParcel(source);
  }
}
