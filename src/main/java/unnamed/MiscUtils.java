/*
 * Static helpers shared across the app: lookup tables built once in the static initializer,
 * switch-based mappings from small 1-based integer codes to uppercase state names, string and
 * StringBuilder concatenation shortcuts, and thin wrappers around SharedPreferences, logging and
 * float arithmetic. The methods hold no state besides the three public arrays, and each call
 * stands alone. Unknown codes are handled in two ways: some mappers return the literal string
 * "null", and others execute throw null, which raises a NullPointerException. SettingsCallbacks
 * uses putIntPref and concatWithInt to write font settings and to build pad sound file names.
 */
package unnamed;

import android.content.Context;
import android.hardware.camera2.CaptureResult;

import androidx.media3.common.util.Log;
import androidx.media3.common.util.Util;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.color.utilities.DynamicColor;
import com.mivotro.android.SettingsActivity;

import java.util.HashMap;
import java.util.function.Function;

/**
 * Declared abstract so that new MiscUtils() does not compile; every member is static.
 */
public abstract class MiscUtils {
    public static final int[] CHANNEL_ORDER;
    public static final String[] MODE_NAMES;
    public static final int[] NUMBERS_1_TO_12;

    static {
        // Filled once at class load. copyOfSequence copies from NUMBERS_1_TO_12 and indexOfValue
        // searches CHANNEL_ORDER, so editing either array changes what those methods return.
        NUMBERS_1_TO_12 = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
        CHANNEL_ORDER = new int[]{1, 4, 2, 3};
        MODE_NAMES = new String[]{"OFF", "ON", "RANDOM", "MIC"};
    }

    // Calls itself without end.
    public static CaptureResult captureResult() {
        return captureResult();
    }

    /**
     * Linear search of CHANNEL_ORDER that returns the position of n: 4 gives 1, 2 gives 2 and 3
     * gives 3. A value not in the table falls through to 0, which is also the answer for 1, so a
     * caller cannot tell a miss from a match in the first slot.
     */
    public static final int indexOfValue(final int n) {
        // The bound 4 is the length of CHANNEL_ORDER; growing the table without changing it leaves
        // the new slots unsearched.
        for (int i = 0; i < 4; ++i) {
            if (MiscUtils.CHANNEL_ORDER[i] == n) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Codes 1 to 4 follow their own order, not the positions in MODE_NAMES: 2 gives RANDOM and 4
     * gives ON, and 3 gives MICROPHONE where MODE_NAMES holds MIC. Any other code, including 0,
     * throws a NullPointerException.
     */
    public static String inputModeName(final int n) {
        switch (n) {
            case 1: {
                return "OFF";
            }
            case 2: {
                return "RANDOM";
            }
            case 3: {
                return "MICROPHONE";
            }
            case 4: {
                return "ON";
            }
            default: {
                throw null;
            }
        }
    }

    /**
     * Maps 1, 2 and 3 to ALL, MIDI and USER; every other code throws a NullPointerException.
     */
    public static String audioSourceName(final int n) {
        switch (n) {
            case 1: {
                return "ALL";
            }
            case 2: {
                return "MIDI";
            }
            case 3: {
                return "USER";
            }
            default: {
                throw null;
            }
        }
    }

    /**
     * For codes outside 1 to 9 this returns the four-letter text "null", not a null reference, so
     * the result can be printed without a null check.
     */
    public static String cameraStateName(final int n) {
        switch (n) {
            case 9: {
                return "RELEASED";
            }
            case 8: {
                return "RELEASING";
            }
            case 7: {
                return "REOPENING";
            }
            case 6: {
                return "CLOSING";
            }
            case 5: {
                return "CONFIGURED";
            }
            case 4: {
                return "OPENED";
            }
            case 3: {
                return "OPENING";
            }
            case 2: {
                return "PENDING_OPEN";
            }
            case 1: {
                return "INITIALIZED";
            }
            default: {
                return "null";
            }
        }
    }

    /**
     * Same table as cameraStateName, but an unknown code throws a NullPointerException instead of
     * returning text.
     */
    public static String cameraStateNameOrThrow(final int n) {
        switch (n) {
            case 9: {
                return "RELEASED";
            }
            case 8: {
                return "RELEASING";
            }
            case 7: {
                return "REOPENING";
            }
            case 6: {
                return "CLOSING";
            }
            case 5: {
                return "CONFIGURED";
            }
            case 4: {
                return "OPENED";
            }
            case 3: {
                return "OPENING";
            }
            case 2: {
                return "PENDING_OPEN";
            }
            case 1: {
                return "INITIALIZED";
            }
            default: {
                throw null;
            }
        }
    }

    /**
     * Codes 1 to 5 run from PENDING_OPEN to CLOSED; anything else, including 0, yields the string
     * "null".
     */
    public static String cameraOpenStateName(final int n) {
        switch (n) {
            case 5: {
                return "CLOSED";
            }
            case 4: {
                return "CLOSING";
            }
            case 3: {
                return "OPEN";
            }
            case 2: {
                return "OPENING";
            }
            case 1: {
                return "PENDING_OPEN";
            }
            default: {
                return "null";
            }
        }
    }

    /**
     * Eight codes, from 1 UNINITIALIZED to 8 RELEASED; unknown codes yield the string "null".
     */
    public static String sessionStateName(final int n) {
        switch (n) {
            case 8: {
                return "RELEASED";
            }
            case 7: {
                return "RELEASING";
            }
            case 6: {
                return "CLOSED";
            }
            case 5: {
                return "OPENED";
            }
            case 4: {
                return "OPENING";
            }
            case 3: {
                return "GET_SURFACE";
            }
            case 2: {
                return "INITIALIZED";
            }
            case 1: {
                return "UNINITIALIZED";
            }
            default: {
                return "null";
            }
        }
    }

    /**
     * 1 is AZ, 2 ZA, 3 CODE_09 and 4 CODE_90; anything else throws a NullPointerException.
     */
    public static String sortOrderName(final int n) {
        switch (n) {
            case 4: {
                return "CODE_90";
            }
            case 3: {
                return "CODE_09";
            }
            case 2: {
                return "ZA";
            }
            case 1: {
                return "AZ";
            }
            default: {
                throw null;
            }
        }
    }

    /**
     * The cases are listed out of numeric order, but each code from 1 NONE to 9 CENTER_Y maps to
     * exactly one name. Unknown codes throw a NullPointerException.
     */
    public static String constraintSideName(final int n) {
        switch (n) {
            case 7: {
                return "CENTER";
            }
            case 8: {
                return "CENTER_X";
            }
            case 9: {
                return "CENTER_Y";
            }
            case 5: {
                return "BOTTOM";
            }
            case 6: {
                return "BASELINE";
            }
            case 4: {
                return "RIGHT";
            }
            case 3: {
                return "TOP";
            }
            case 2: {
                return "LEFT";
            }
            case 1: {
                return "NONE";
            }
            default: {
                throw null;
            }
        }
    }

    /**
     * The numbering differs from constraintSideName: here 4 is LEFT and 8 is BASELINE, while there
     * 2 is LEFT and 6 is BASELINE, so a code from one table gives a different name in the other.
     * Unknown codes yield the string "null".
     */
    public static String dimensionName(final int n) {
        switch (n) {
            case 8: {
                return "BASELINE";
            }
            case 7: {
                return "BOTTOM";
            }
            case 6: {
                return "TOP";
            }
            case 5: {
                return "RIGHT";
            }
            case 4: {
                return "LEFT";
            }
            case 3: {
                return "VERTICAL_DIMENSION";
            }
            case 2: {
                return "HORIZONTAL_DIMENSION";
            }
            case 1: {
                return "UNKNOWN";
            }
            default: {
                return "null";
            }
        }
    }

    // 1-based value to 0-based index; 0 is rejected.
    public static int ordinal(final int n) {
        if (n == 0) {
            // throw null raises a NullPointerException, the same signal the name mappers use for a
            // bad code.
            throw null;
        }
        return n - 1;
    }

    /**
     * Zero counts as an invalid code and throws a NullPointerException before any comparison, even
     * when n2 is also 0; any other n is a plain equality test.
     */
    public static boolean isEqual(final int n, final int n2) {
        if (n == 0) {
            throw null;
        }
        return n == n2;
    }

    /**
     * Maps 1 to 5 onto 0 to 4 as a long, so 3 gives 2. Unlike ordinal, every value below 1 or
     * above 5 throws a NullPointerException.
     */
    public static long ordinalAsLong(final int n) {
        switch (n) {
            case 1: {
                return 0L;
            }
            case 2: {
                return 1L;
            }
            case 3: {
                return 2L;
            }
            case 4: {
                return 3L;
            }
            case 5: {
                return 4L;
            }
            default: {
                throw null;
            }
        }
    }

    /**
     * The Function is raw, so the result comes back as Object and the caller must cast it; a null
     * function throws a NullPointerException.
     */
    public static Object applyValue(final Function defaultValue, final Double n) {
        return defaultValue.apply(n);
    }

    /**
     * Same pass-through as applyValue, with a DynamicColor as the argument.
     */
    public static Object applyMapper(final Function valueSource, final DynamicColor pitchMapper) {
        return valueSource.apply(pitchMapper);
    }

    // RecyclerView's label for exception messages: the view, its adapter, layout and context.
    public static String appendViewText(final RecyclerView recyclerView, final StringBuilder sb) {
        // Appends to the caller's builder, not to a copy, so the returned string also holds
        // whatever the builder contained before, and the builder keeps the added text afterwards.
        // Each part goes through append(Object), so a missing adapter or layout manager prints as
        // null.
        sb.append(" ").append(recyclerView).append(", adapter:").append(recyclerView.getAdapter())
                .append(", layout:").append(recyclerView.getLayoutManager()).append(", context:")
                .append(recyclerView.getContext());
        return sb.toString();
    }

    /**
     * ("pad", 3, ".mp3") gives "pad3.mp3", the pattern SettingsCallbacks uses for pad sound file
     * names.
     */
    public static String concatWithInt(final String s, final int i, final String s2) {
        return new StringBuilder(s).append(i).append(s2).toString();
    }

    /**
     * Returns the builder rather than a string, so callers can keep appending.
     */
    public static StringBuilder newBuilder(final String s) {
        return new StringBuilder().append(s);
    }

    public static StringBuilder newBuilderWith(final String s, final String s2) {
        return new StringBuilder().append(s).append(s2);
    }

    /**
     * Mutates the given builder: the int and the string stay appended after the call returns.
     */
    public static String appendIntAndString(final StringBuilder sb, final int i, final String s) {
        sb.append(i);
        sb.append(s);
        return sb.toString();
    }

    /**
     * new StringBuilder(s) throws a NullPointerException when s is null, whereas a null in the
     * later appended parts prints as "null".
     */
    public static String concat3(final String s, final String s2, final String s3) {
        return new StringBuilder(s).append(s2).append(s3).toString();
    }

    public static String concat(final String s, final String s2) {
        return new StringBuilder(s).append(s2).toString();
    }

    public static void checkAll(final int n, final int n2, final int n3, final int n4, final int n5) {
        Util.intToStringMaxRadix(n);
        Util.intToStringMaxRadix(n2);
        Util.intToStringMaxRadix(n3);
        Util.intToStringMaxRadix(n4);
        Util.intToStringMaxRadix(n5);
    }

    /**
     * Returns the first n values of NUMBERS_1_TO_12, so 3 gives {1, 2, 3}. n must lie between 0
     * and 12: a negative n fails at array creation with NegativeArraySizeException, and n above 12
     * makes arraycopy throw an IndexOutOfBoundsException.
     */
    public static int[] copyOfSequence(final int n) {
        final int[] array = new int[n];
        System.arraycopy(MiscUtils.NUMBERS_1_TO_12, 0, array, 0, n);
        return array;
    }

    /**
     * Both ints are autoboxed to Integer values under keys s and s2. When the two keys are equal,
     * the second put overwrites the first and only n2 remains.
     */
    public static void putIntPair(final int n, final HashMap hashMap, final String s, final int n2, final String s2) {
        hashMap.put(s, n);
        hashMap.put(s2, n2);
    }

    /**
     * n is the file mode passed to getSharedPreferences. apply updates the in-memory value at once
     * and writes to disk in the background, so no write error reaches the caller.
     */
    public static void putIntPref(final SettingsActivity settingsActivity, final String s, final int n, final String s2, final int n2) {
        settingsActivity.getSharedPreferences(s, n).edit().putInt(s2, n2).apply();
    }

    /**
     * Passes only for null; any non-null argument throws ClassCastException.
     */
    public static void checkIsNull(final Object o) {
        if (o != null) {
            throw new ClassCastException();
        }
    }

    /**
     * Logs at warning level with s2 as the tag and s followed by i as the message, so ("retry ",
     * 2, tag) logs "retry 2".
     */
    public static void logMessage(final String s, final int i, final String s2) {
        Log.w(s2, new StringBuilder(s).append(i).toString());
    }

    public static void throwCast(final Object o) {
        throw new ClassCastException();
    }

    /**
     * Subtracts n2, scales by n3, then adds n4: (5, 1, 2, 10) gives (5 - 1) * 2 + 10 = 18.
     */
    public static float scaleOffset(final float n, final float n2, final float n3, final float n4) {
        return (n - n2) * n3 + n4;
    }

    /**
     * The two contexts play different roles: the scale is read from sourceContext, and
     * DisplayUtils.dpToPx converts the scaled value using context.
     */
    public static float convertUnit(final Context sourceContext, final float n, final Context context) {
        return DisplayUtils.dpToPx(context, DisplayUtils.getScale(sourceContext) * n);
    }
}
