/*
 * Stores a time as hour, minute and second, with the hour kept in 24-hour form. clockMode 1 shows
 * it as a 24-hour value, and any other mode shows a 12-hour value using the amPm flag. setHour,
 * setAmPm and getDisplayHour convert between the stored hour and the hour shown.
 */
package unnamed;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class TimeOfDay implements Parcelable {
    public static final Parcelable.Creator<TimeOfDay> CREATOR = new ParcelCreatorFactory(26);
    public final NumberRange hourRange;
    public int hour;
    public int minute;
    public final NumberRange minuteRange;
    public int second;
    public final int clockMode;
    public int amPm;

    public TimeOfDay(int hour24, int minute, int second, int clockMode) {
        this.hour = hour24;
        this.minute = minute;
        this.second = second;
        this.clockMode = clockMode;
        // amPm is derived from the hour: 0 for hours 0 to 11, and 1 from 12 upward.
        this.amPm = (hour24 < 12) ? 0 : 1;
        this.minuteRange = new NumberRange(59);
        this.hourRange = new NumberRange((clockMode == 1) ? 23 : 12);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final boolean equals(Object obj) {
        if ((this == obj)) {
            return true;
        }
        if ((!(obj instanceof TimeOfDay))) {
            return false;
        }
        TimeOfDay other = (TimeOfDay) obj;
        return this.hour == other.hour
                && this.minute == other.minute
                && this.clockMode == other.clockMode
                && this.second == other.second;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.clockMode, this.hour, this.minute, this.second});
    }

    public final void setHour(int hour) {
        if ((this.clockMode == 1)) {
            this.hour = hour;
            return;
        }
        boolean isPm = (this.amPm == 1);
        // In 12-hour mode the given hour is folded into 24-hour form: with PM set, 12 gives 12 and
        // 5 gives 17; with AM set, 12 gives 0.
        this.hour = hour % 12 + (isPm ? 12 : 0);
    }

    public final void setAmPm(int amPm) {
        if ((amPm == this.amPm)) {
            return;
        }
        this.amPm = amPm;
        // Only a real change of half moves the hour: 9 becomes 21 when switching to PM, and 21
        // becomes 9 when switching back to AM.
        if ((this.hour < 12 && amPm == 1)) {
            this.hour += 12;
        } else if ((this.hour >= 12 && amPm == 0)) {
            this.hour -= 12;
        }
    }

    public final int getDisplayHour() {
        if ((this.clockMode == 1)) {
            return this.hour % 24;
        }
        int h = this.hour;
        boolean isPm = (this.amPm == 1);
        // Midnight (0) and noon (12) both show as 12; otherwise PM hours drop by 12, so 15 shows
        // as 3.
        if ((h % 12 == 0)) {
            return 12;
        }
        return isPm ? (h - 12) : h;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // amPm is not written; only hour, minute, second and clockMode go into the parcel, in this
        // order.
        dest.writeInt(this.hour);
        dest.writeInt(this.minute);
        dest.writeInt(this.second);
        dest.writeInt(this.clockMode);
    }

    public static String formatNumber(Resources res, CharSequence text, String formatString) {
        try {
            int num = Integer.parseInt(String.valueOf(text));
            return String.format(res.getConfiguration().locale, formatString, new Object[]{num});
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
