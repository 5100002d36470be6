/*
 * Static helper on a stateless abstract class that returns a Locale's script code.
 */
package unnamed;

import java.util.Locale;

// Access to Locale.getScript()
public abstract class LocaleScripts {
    public static String getScript(Locale locale) {
        return locale.getScript();
    }
}
