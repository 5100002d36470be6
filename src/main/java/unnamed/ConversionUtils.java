/*
 * Gathers stateless static helpers: tables that turn 1-based state and option codes into names, a
 * mapping from log-level codes to SLF4J checks, short string builders, and small guards that throw
 * on unexpected input. The name tables come in two styles. Some throw a NullPointerException
 * (through throw null) for an unknown code, and others return the literal string "null", so
 * callers must know which kind they use. No method keeps state between calls.
 */
package unnamed;

import android.content.Context;
import android.hardware.camera2.CaptureResult;
import android.os.Parcelable;

import androidx.media3.common.util.Log;
import androidx.media3.common.util.Util;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.function.Function;

public abstract class ConversionUtils {

    /**
     * Returns the first i entries of DIGITS, so 3 gives {1, 2, 3}. An i above 9 makes arraycopy
     * throw IndexOutOfBoundsException, and a negative i fails at the array allocation.
     */
    public static int[] rangeValues(int i) {
        int[] iArr = new int[i];
        System.arraycopy(
                DIGITS,
                0,
                iArr,
                0,
                i
        );
        return iArr;
    }

    /**
     * Codes 1 to 4 map to names; any other code throws a NullPointerException.
     */
    public static String toSortOrderName(int i) {
        switch (i) {
            case 1:
                return "AZ";
            case 2:
                return "ZA";
            case 3:
                return "CODE_09";
            case 4:
                return "CODE_90";
            default:
                throw null;
        }
    }

    public static String toModeName(int i) {
        switch (i) {
            case 1:
                return "ALL";
            case 2:
                return "MIDI";
            case 3:
                return "USER";
            default:
                throw null;
        }
    }

    /**
     * Unknown codes, including 0, return the string "null" instead of throwing.
     */
    public static String sessionStateName(int i) {
        if (i == 1) {
            return "PENDING_OPEN";
        }
        if (i == 2) {
            return "OPENING";
        }
        if (i == 3) {
            return "OPEN";
        }
        if (i == 4) {
            return "CLOSING";
        }
        if (i != 5) {
            return "null";
        }
        return "CLOSED";
    }

    /**
     * Uses the same table as cameraStateName, but an unknown code throws instead of returning
     * "null".
     */
    public static String requireCameraStateName(int i) {
        switch (i) {
            case 1:
                return "INITIALIZED";
            case 2:
                return "PENDING_OPEN";
            case 3:
                return "OPENING";
            case 4:
                return "OPENED";
            case 5:
                return "CONFIGURED";
            case 6:
                return "CLOSING";
            case 7:
                return "REOPENING";
            case 8:
                return "RELEASING";
            case 9:
                return "RELEASED";
            default:
                throw null;
        }
    }

    public static String internalStateName(int i) {
        switch (i) {
            case 1:
                return "UNINITIALIZED";
            case 2:
                return "INITIALIZED";
            case 3:
                return "GET_SURFACE";
            case 4:
                return "OPENING";
            case 5:
                return "OPENED";
            case 6:
                return "CLOSED";
            case 7:
                return "RELEASING";
            case 8:
                return "RELEASED";
            default:
                return "null";
        }
    }

    public static String constraintTypeName(int i) {
        switch (i) {
            case 1:
                return "UNKNOWN";
            case 2:
                return "HORIZONTAL_DIMENSION";
            case 3:
                return "VERTICAL_DIMENSION";
            case 4:
                return "LEFT";
            case 5:
                return "RIGHT";
            case 6:
                return "TOP";
            case 7:
                return "BOTTOM";
            case 8:
                return "BASELINE";
            default:
                return "null";
        }
    }

    /**
     * Translates the level code to a priority first, then asks the logger about that level; for
     * example, code 3 gives 20 and so calls isInfoEnabled. An unknown code already throws inside
     * levelToPriority.
     */
    public static boolean isLevelEnabled(org.slf4j.Logger logger, int i) {
        int i2 = levelToPriority(i);
        if (i2 == 0) {
            return logger.isTraceEnabled();
        }
        if (i2 == 10) {
            return logger.isDebugEnabled();
        }
        if (i2 == 20) {
            return logger.isInfoEnabled();
        }
        if (i2 == 30) {
            return logger.isWarnEnabled();
        }
        if (i2 == 40) {
            return logger.isErrorEnabled();
        }
        throw new IllegalArgumentException("Level [" + logLevelName(i) + "] not recognized.");
    }

    /**
     * Codes run from 1 (ERROR) to 5 (TRACE), the same numbering that levelToLong and
     * levelToPriority use; other codes give "null".
     */
    public static String logLevelName(int i) {
        if (i == 1) {
            return "ERROR";
        }
        if (i == 2) {
            return "WARN";
        }
        if (i == 3) {
            return "INFO";
        }
        if (i == 4) {
            return "DEBUG";
        }
        if (i != 5) {
            return "null";
        }
        return "TRACE";
    }

    /**
     * Yields the code minus one, so ERROR's 1 becomes 0 and TRACE's 5 becomes 4; codes outside 1
     * to 5 throw.
     */
    public static long levelToLong(int i) {
        if (i == 1) {
            return 0;
        }
        if (i == 2) {
            return 1;
        }
        if (i == 3) {
            return 2;
        }
        if (i == 4) {
            return 3;
        }
        if (i != 5) {
            throw null;
        }
        return 4;
    }

    /**
     * Priorities fall in steps of ten as the level gets more verbose: 1 gives 40, 2 gives 30, 3
     * gives 20, 4 gives 10 and 5 gives 0. These are the values isLevelEnabled branches on.
     */
    public static int levelToPriority(int i) {
        if (i == 1) {
            return 40;
        }
        if (i == 2) {
            return 30;
        }
        if (i == 3) {
            return 20;
        }
        if (i != 4) {
            if (i != 5) {
                throw null;
            }
            return 0;
        }
        return 10;
    }

    public static CaptureResult getCaptureResult() {
        return getCaptureResult();
    }

    /**
     * Source table for rangeValues, which copies a prefix of it.
     */
    public static final int[] DIGITS = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9};

    /**
     * Scales size by the first context's scale before converting it with the second context; for
     * size 5 and scale 2, the second context converts 10.
     */
    public static float dpToPixels(Context context, float size, Context context1) {
        return DisplayUtils.dpToPx(context1, DisplayUtils.getScale(context) * size);
    }

    public static Object applyDouble(ConstantDoubleFunction constantDoubleFunction, Double d) {
        return constantDoubleFunction.apply(d);
    }

    public static Object applyFunction(Function chainStep, Object chainBuilder) {
        return chainStep.apply(chainBuilder);
    }

    /**
     * Appends to the caller's builder, so the builder keeps the added text after the call. The
     * text is RecyclerView's label for exception messages: the view, its adapter, layout and context.
     */
    public static String appendViewText(RecyclerView recyclerView, StringBuilder stringBuilder) {
        stringBuilder.append(" ").append(recyclerView).append(", adapter:").append(recyclerView.getAdapter())
                .append(", layout:").append(recyclerView.getLayoutManager()).append(", context:")
                .append(recyclerView.getContext());
        return stringBuilder.toString();
    }

    public static String concatWithInt(String string, int number, String string2) {
        return new StringBuilder(string).append(number).append(string2).toString();
    }

    public static String concatTwo(String string, String string1) {
        return new StringBuilder(string).append(string1).toString();
    }

    public static String concatThree(String string, String string1, String string2) {
        return new StringBuilder(string).append(string1).append(string2).toString();
    }

    /**
     * Appends to the caller's builder, so the builder keeps the text afterwards. With "a" already
     * in the builder, 3 and "b" return "a3b".
     */
    public static String appendIntAndString(StringBuilder stringBuilder, int number, String string) {
        stringBuilder.append(number).append(string);
        return stringBuilder.toString();
    }

    /**
     * Returns the builder itself rather than a string, so callers can keep appending.
     */
    public static StringBuilder newBuilderWith(String string1, String string2) {
        return new StringBuilder().append(string1).append(string2);
    }

    /**
     * Each value is passed through Media3's max-radix formatter, and the results are not kept; the
     * method returns nothing.
     */
    public static void checkValues5(int value1, int value2, int value3, int value4, int value5) {
        Util.intToStringMaxRadix(value1);
        Util.intToStringMaxRadix(value2);
        Util.intToStringMaxRadix(value3);
        Util.intToStringMaxRadix(value4);
        Util.intToStringMaxRadix(value5);
    }

    /**
     * Zero throws a NullPointerException; any other value, negative ones included, is lowered by
     * one, so 4 gives 3.
     */
    public static int decrement(int value) {
        if (value == 0) {
            throw null;
        }
        return value - 1;
    }

    /**
     * Both ints are boxed into the map. If key1 equals key2, the second put replaces the first,
     * leaving value2.
     */
    public static void putPair(int value1, HashMap map, String key1, int value2, String key2) {
        map.put(key1, value1);
        map.put(key2, value2);
    }

    /**
     * Only null passes; any non-null parcelable throws ClassCastException.
     */
    public static void throwIfParcelableNotNull(Parcelable parcelable) {
        if (parcelable != null) {
            throw new ClassCastException();
        }
    }

    public static void throwIfNotNull(Object obj) {
        if (obj != null) {
            throw new ClassCastException();
        }
    }

    /**
     * Logs the string followed by the number at warning level under tag, so "count=" and 7 log
     * "count=7".
     */
    public static void reportConcatInt(String string, int number, String tag) {
        Log.w(tag, new StringBuilder(string).append(number).toString());
    }

    public static void reportConcatStrings(String string1, String string2, String tag) {
        Log.w(tag, new StringBuilder(string1).append(string2).toString());
    }

    /**
     * Throws for every argument, null included.
     */
    public static void throwCastError(Object obj) {
        throw new ClassCastException();
    }

    /**
     * Unknown codes return "null"; requireCameraStateName is the variant that throws instead.
     */
    public static String cameraStateName(int i) {
        switch (i) {
            case 1:
                return "INITIALIZED";
            case 2:
                return "PENDING_OPEN";
            case 3:
                return "OPENING";
            case 4:
                return "OPENED";
            case 5:
                return "CONFIGURED";
            case 6:
                return "CLOSING";
            case 7:
                return "REOPENING";
            case 8:
                return "RELEASING";
            case 9:
                return "RELEASED";
            default:
                return "null";
        }
    }

    /**
     * Codes 1 to 9 map to names; anything else throws a NullPointerException.
     */
    public static String alignmentName(int i) {
        switch (i) {
            case 1:
                return "NONE";
            case 2:
                return "LEFT";
            case 3:
                return "TOP";
            case 4:
                return "RIGHT";
            case 5:
                return "BOTTOM";
            case 6:
                return "BASELINE";
            case 7:
                return "CENTER";
            case 8:
                return "CENTER_X";
            case 9:
                return "CENTER_Y";
            default:
                throw null;
        }
    }

    /**
     * A zero first value throws before any comparison. Otherwise this is plain equality, so (3, 3)
     * is true and (3, 4) is false.
     */
    public static boolean sameValue(int value1, int value2) {
        if (value1 == 0) {
            throw null;
        }
        return value1 == value2;
    }
}
