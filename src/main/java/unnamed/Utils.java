package unnamed;

import android.content.Context;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.media3.extractor.text.CuesWithTiming;
import androidx.media3.extractor.text.CuesWithTimingSubtitle;
import androidx.media3.extractor.text.SubtitleParser;

import com.google.common.collect.ImmutableList;
import com.mivotro.android.SettingsActivity;

import java.util.Objects;

import org.conscrypt.OpenSSLProvider;

/**
 * Small static helpers.
 */
public abstract class Utils {
    /** s + x */
    public static String appendInt(String s, int x) {
        return new StringBuilder(s).append(x).toString();
    }

    /** a + b */
    public static String concat(String a, String b) {
        return a + b;
    }

    /**
     * Appends b and a to sb, returns the result.
     *
     * @param sb the StringBuilder to append to
     * @param b  first string to append
     * @param a  second string to append
     * @return the accumulated string
     */
    public static String appendBoth(StringBuilder sb, String b, String a) {
        // Appends b before a. The text stays in sb, and the result also includes whatever sb
        // already held.
        sb.append(b);
        sb.append(a);
        return sb.toString();
    }

    /**
     * Stores value under key in props, returns the concatenation of a and b.
     *
     * @param props the provider to write to
     * @param key   property key
     * @param value the value to store
     * @param a     first string to concatenate
     * @param b     second string to concatenate
     * @return the result of concat(a, b)
     */
    public static String putAndConcat(OpenSSLProvider props, String key, String value, String a, String b) {
        props.put(key, value);
        return concat(a, b);
    }

    /**
     * Stores two key-value pairs in props, returns a fresh StringBuilder.
     *
     * @param props the provider to write to
     * @param k1    first key
     * @param v1    first value
     * @param k2    second key
     * @param v2    second value
     * @return a new, empty StringBuilder
     */
    public static StringBuilder putPairsAndNewBuilder(OpenSSLProvider props, String k1, String v1, String k2, String v2) {
        // If k1 equals k2, the second value overwrites the first.
        props.put(k1, v1);
        props.put(k2, v2);
        return new StringBuilder();
    }

    /**
     * Writes an int to a SharedPreferences file.
     *
     * @param context SharedPreferences source
     * @param name    preferences file name
     * @param mode    preferences file mode
     * @param key     preference key
     * @param value   int value to store
     */
    public static void putIntPref(Context context, String name, int mode, String key, int value) {
        // apply() saves asynchronously and reports no failure to the caller.
        context.getSharedPreferences(name, mode).edit().putInt(key, value).apply();
    }

    /**
     * Throws if the given Parcelable is not null.
     *
     * @param parcel  Parcelable to check
     * @throws ClassCastException if parcel is not null
     */
    public static void requireNull(Parcelable parcel) {
        if (parcel != null) {
            throw new ClassCastException();
        }
    }

    /**
     * Logs a warning with the given tag through the media3 Log.
     *
     * @param a   first part of the log message
     * @param b   second part of the log message
     * @param tag log tag
     */
    public static void reportWithPrefix(String a, String b, String tag) {
        // The message is a followed directly by b, with no separator.
        androidx.media3.common.util.Log.w(tag, new StringBuilder(a).append(b).toString());
    }

    /**
     * Appends a and b to sb, then stores the result under key in props.
     *
     * @param sb     the StringBuilder to append to
     * @param a      first string to append
     * @param b      second string to append
     * @param props  the provider to write to
     * @param key    property key
     */
    public static void appendAndPut(StringBuilder sb, String a, String b, OpenSSLProvider props, String key) {
        sb.append(a);
        sb.append(b);
        props.put(key, sb.toString());
    }

    /**
     * Returns the text label for a Difficulty code.
     */
    public static String describeDifficulty(int difficulty) {
        // Any code outside 1..3 throws a NullPointerException through throw null.
        switch (difficulty) {
            case 1: return "EASY";
            case 2: return "MEDIUM";
            case 3: return "HARD";
            default: throw null;
        }
    }

    /**
     * Returns the text label for a log level code.
     */
    public static String levelName(int level) {
        switch (level) {
            case 1: return "ERROR";
            case 2: return "WARN";
            case 3: return "INFO";
            case 4: return "DEBUG";
            case 5: return "TRACE";
            // Unknown codes return the four-letter string "null", not a null reference; the label
            // methods below do the same.
            default: return "null";
        }
    }

    /**
     * Returns the text label for a color code.
     */
    public static String colorName(int color) {
        switch (color) {
            case 1: return "RED";
            case 2: return "GREEN";
            case 3: return "BLUE";
            default: return "null";
        }
    }

    /**
     * Returns the text label for a change type code.
     */
    public static String changeTypeName(int changeType) {
        switch (changeType) {
            case 1: return "NONE";
            case 2: return "ADDING";
            case 3: return "REMOVING";
            default: return "null";
        }
    }

    /**
     * Returns the text label for a visibility state code.
     */
    public static String visibilityName(int state) {
        switch (state) {
            case 1: return "REMOVED";
            case 2: return "VISIBLE";
            case 3: return "GONE";
            case 4: return "INVISIBLE";
            default: return "null";
        }
    }

    /**
     * Returns the text label for an image format code.
     */
    public static String imageFormatName(int format) {
        switch (format) {
            case 1: return "PRIV";
            case 2: return "YUV";
            case 3: return "JPEG";
            case 4: return "RAW";
            default: return "null";
        }
    }

    public static boolean isLevelEnabled(org.slf4j.Logger channel, int level) {
        // Maps 1 ERROR to 40 down to 5 TRACE to 0. Codes outside 1..5 already throw a
        // NullPointerException inside toLevelCode.
        int levelCode = Utils.toLevelCode(level);
        switch (levelCode) {
            case 0: return channel.isTraceEnabled();
            case 10: return channel.isDebugEnabled();
            case 20: return channel.isInfoEnabled();
            case 30: return channel.isWarnEnabled();
            case 40: return channel.isErrorEnabled();
            default: throw new IllegalArgumentException("Level [" + levelName(level) + "] not recognized.");
        }
    }

    public static CuesWithTimingSubtitle decodeBytes(SubtitleParser decoder, byte[] input, int offset, int length) {
        ImmutableList.Builder<CuesWithTiming> selection = ImmutableList.builder();
        // Only items the decoder delivers before decode returns end up in the result, because the
        // list is built right afterwards.
        decoder.parse(input, offset, length, SubtitleParser.OutputOptions.allCues(), selection::add);
        return new CuesWithTimingSubtitle(selection.build());
    }

    /**
     * Applies a state code (1 removed, 2 visible, 3 gone, 4 invisible) to a view.
     */
    public static final void applyOperationToView(int operationState, View view) {
        switch (operationState) {
            // Code 0 throws a NullPointerException.
            case 0: throw null;
            case 1: {
                // A view with no parent is left as it is.
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    // Level 2 is Log.VERBOSE. These toString calls run only under verbose logging,
                    // and their results are discarded.
                    if (Log.isLoggable("FragmentManager", 2)) {
                        view.toString();
                        parent.toString();
                    }
                    parent.removeView(view);
                    break;
                }
                break;
            }
            case 2: {
                if (Log.isLoggable("FragmentManager", 2)) {
                    Objects.toString(view);
                }
                // 0, 8 and 4 are View.VISIBLE, GONE and INVISIBLE.
                view.setVisibility(0);
                break;
            }
            case 3: {
                if (Log.isLoggable("FragmentManager", 2)) {
                    Objects.toString(view);
                }
                view.setVisibility(8);
                break;
            }
            case 4: {
                if (Log.isLoggable("FragmentManager", 2)) {
                    Objects.toString(view);
                }
                view.setVisibility(4);
                break;
            }
        }
    }

    /**
     * Converts a View.VISIBLE/INVISIBLE/GONE constant into the state code used by
     * applyOperationToView.
     */
    public static int toViewVisibility(int visibility) {
        switch (visibility) {
            // This is the inverse of applyOperationToView: VISIBLE 0 maps to 2, INVISIBLE 4 maps
            // to 4, GONE 8 maps to 3.
            case 0: return 2;
            case 4: return 4;
            case 8: return 3;
            default: throw new IllegalArgumentException(appendInt("Unknown visibility ", visibility));
        }
    }

    /**
     * Returns the state code of the view. A fully transparent view that is VISIBLE
     * counts as INVISIBLE.
     */
    public static int getTransitionVisibility(View view) {
        if (view.getAlpha() == 0f && view.getVisibility() == 0) {
            return 4;
        } else {
            return toViewVisibility(view.getVisibility());
        }
    }

    /**
     * Returns the code at the given index of a three-element sequence.
     *
     * @param value  the index
     * @return the code at that index, or 1 when the index is out of range
     */
    public static int lookupTableValue(int value) {
        if (value >= 0 && value < MiscUtils.copyOfSequence(3).length) {
            return MiscUtils.copyOfSequence(3)[value];
        }
        return 1;
    }

    /**
     * Combines four 32-bit values using bitwise OR and adds mask 0x80.
     *
     * @param a  the first 32-bit field
     * @param b  the second 32-bit field
     * @param c  the third 32-bit field
     * @param d  the fourth 32-bit field
     * @return (a | b | 0x80 | c | d)
     */
    public static int combineFlags(int a, int b, int c, int d) {
        // Bit 0x80 is always set, so combineFlags(0, 0, 0, 0) returns 128.
        return a | b | 128 | c | d;
    }

    /**
     * Extracts bits 7 and 8 (mask 0x180) from the input value.
     *
     * @param value the 32-bit field to extract from
     * @return bits 7-8 of value (0x000-0x180)
     */
    public static int extractMask180(int value) {
        // 384 is 0x180; for example, 0x1FF gives 0x180 and 0x07F gives 0.
        return value & 384;
    }

    /**
     * Extracts bit 6 (mask 0x40) from the input value.
     *
     * @param value the 32-bit field to extract from
     * @return bit 6 of value
     */
    public static int extractFlag40(int value) {
        // Returns 0 or 64, not 0 or 1.
        return value & 64;
    }

    /**
     * Maps a log level code (1 ERROR .. 5 TRACE) to its numeric level.
     */
    public static int toLevelCode(int enumOrdinal) {
        // Values step by 10, with higher meaning more severe: ERROR 40, WARN 30, INFO 20, DEBUG
        // 10, TRACE 0.
        switch (enumOrdinal) {
            case 1: return 40;
            case 2: return 30;
            case 3: return 20;
            case 4: return 10;
            case 5: return 0;
            default: throw null;
        }
    }

    /**
     * Returns the code unchanged if it is 1, 2 or 3.
     */
    public static int toModeCode(int enumOrdinal) {
        // Any code other than 1, 2 or 3 throws a NullPointerException.
        switch (enumOrdinal) {
            case 1: return 1;
            case 2: return 2;
            case 3: return 3;
            default: throw null;
        }
    }

    /**
     * Creates a new AlertBuilder with the given message.
     */
    public static AlertDialog.Builder newAlertWithMessage(SettingsActivity activity, String message) {
        return new AlertDialog.Builder(activity).setMessage(message);
    }

    /**
     * A dialog builder with only the title set, for the settings lists and messages.
     */
    public static AlertDialog.Builder createTitledBuilder(Context context, String title) {
        return new AlertDialog.Builder(context).setTitle(title);
    }

}
