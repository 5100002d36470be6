/*
 * Reads the encoder delay and padding for gapless playback from an iTunSMPB text value found in
 * metadata entries. Both fields stay at -1 until a value with a non-zero delay or padding has been
 * parsed.
 */
package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GaplessInfoParser {

    // Captures the encoder delay and padding fields of an iTunSMPB value.
    public static final Pattern ITUNES_SMPB_PATTERN =
            Pattern.compile("^ [0-9a-fA-F]{8} ([0-9a-fA-F]{8}) ([0-9a-fA-F]{8})");

    public int encoderDelay = -1;
    public int encoderPadding = -1;

    /**
     * Example: " 00000000 00000210 00000A5C" gives a delay of 528 and padding of 2652, and returns
     * true.
     */
    public boolean parseSmpb(String smpbValue) {
        Matcher matcher = ITUNES_SMPB_PATTERN.matcher(smpbValue);

        if (matcher.find()) {
            try {
                String delayHex = matcher.group(1);
                int sdkLevel = MathUtil.sdkLevel;
                int encoderDelay = Integer.parseInt(delayHex, 16);
                int encoderPadding = Integer.parseInt(matcher.group(2), 16);
                // If both values are zero, the method returns false and leaves the fields
                // untouched.
                if (encoderDelay > 0 || encoderPadding > 0) {
                    this.encoderDelay = encoderDelay;
                    this.encoderPadding = encoderPadding;
                    return true;
                }
            } catch (NumberFormatException e) {
                // Ignore failure.
            }
        }
        return false;
    }

    /**
     * Scans the entries in order and stops at the first iTunSMPB value that parses. A freeform
     * entry must also carry the com.apple.iTunes domain.
     */
    public void parseMetadata(Metadata metadata) {
        for (int i = 0; i < metadata.entries.length; i++) {
            MetadataEntry entry = metadata.entries[i];
            if (entry instanceof UserTextFrame) {
                UserTextFrame textFrame = (UserTextFrame) entry;
                if ("iTunSMPB".equals(textFrame.description) && parseSmpb(textFrame.text)) {
                    return;
                }
            } else if (entry instanceof FreeformFrame) {
                FreeformFrame textFrame = (FreeformFrame) entry;
                if ("com.apple.iTunes".equals(textFrame.domain) && "iTunSMPB".equals(textFrame.description)
                        && parseSmpb(textFrame.text)) {
                    return;
                }
            }
        }
    }
}
