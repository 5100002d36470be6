/*
 * Static helper that returns the script code of the given locale through Locale.getScript.
 */
package unnamed;

import java.util.Locale;

public abstract class LocaleUtil {
    public static String getScript(Locale locale) {
        return locale.getScript();
    }
}
