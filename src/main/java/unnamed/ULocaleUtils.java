/*
 * Static wrappers over android.icu ULocale that convert a Locale, add likely subtags and read the
 * script; Object arguments must be ULocale or the cast throws.
 */
package unnamed;

import android.icu.util.ULocale;

import java.util.Locale;

public abstract class ULocaleUtils {
    public static ULocale addLikelySubtags(final Object o) {
        return ULocale.addLikelySubtags((ULocale)o);
    }

    public static ULocale fromLocale(final Locale locale) {
        return ULocale.forLocale(locale);
    }

    public static String getScript2(final Object o) {
        return ((ULocale)o).getScript();
    }
}
