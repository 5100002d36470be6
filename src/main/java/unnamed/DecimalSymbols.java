/*
 * Returns the ICU decimal format symbols for a locale, such as its decimal and grouping
 * separators.
 */
package unnamed;

import android.icu.text.DecimalFormatSymbols;

import java.util.Locale;

public abstract class DecimalSymbols {
    public static DecimalFormatSymbols getSymbols(final Locale locale) {
        return DecimalFormatSymbols.getInstance(locale);
    }
}
