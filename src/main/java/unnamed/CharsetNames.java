package unnamed;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Turns the language label of an index file (tag 0x07 string, e.g. "English") into the name of
 * the charset its song texts are stored in. A label that already names a charset is kept, except
 * Greek, Hebrew and Arabic, which Java also takes as names of ISO-8859 charsets.
 */
public final class CharsetNames {

    public static String resolve(String label) {
        if (label == null || label.isEmpty()) {
            return "ISO-8859-1";
        }
        try {
            if (Charset.isSupported(label) && !label.matches("(?i)greek|hebrew|arabic")) {
                return label;
            }
        } catch (IllegalArgumentException ignored) {
            // not a legal charset name: read it as a language below
        }
        String lower = label.toLowerCase(Locale.US);
        if (lower.contains("viet")) return "windows-1258";
        if (lower.contains("thai")) return "TIS-620";
        if (lower.contains("japan")) return "Shift_JIS";
        if (lower.contains("korea")) return "EUC-KR";
        if (lower.contains("simplified") || lower.contains("mandarin")) return "GBK";
        if (lower.contains("chinese") || lower.contains("cantonese") || lower.contains("taiwan")) return "Big5";
        if (lower.contains("russia") || lower.contains("ukrain") || lower.contains("bulgaria")) return "windows-1251";
        if (lower.contains("greek")) return "windows-1253";
        if (lower.contains("turk")) return "windows-1254";
        if (lower.contains("hebrew")) return "windows-1255";
        if (lower.contains("arab")) return "windows-1256";
        if (lower.contains("polish") || lower.contains("czech") || lower.contains("hungar")) return "windows-1250";
        // English, Tagalog, Indonesian and the other Latin-script languages.
        return "windows-1252";
    }
}
