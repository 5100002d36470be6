/*
 * Decodes an ICY stream-metadata buffer into a single IcyEntry wrapped in DrmInitData. The bytes
 * are decoded as UTF-8 first and, if that fails, as ISO-8859-1, and the raw bytes are kept in the
 * entry in every case. The decoded text is scanned for key='value'; pairs, and StreamTitle and
 * StreamUrl are picked out without regard to case.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class IcyMetadataDecoder extends DeviceUtil {
    /**
     * Flag 32 is Pattern.DOTALL, so values may span line breaks. Both groups are lazy, so each
     * match ends at the first "';": for example, "StreamTitle='A';StreamUrl='B';" yields two
     * matches.
     */
    public static final Pattern METADATA_PATTERN = Pattern.compile("(.+?)='(.*?)';", 32);
    public final CharsetDecoder utf8Decoder = TextCharsets.UTF_8.newDecoder();
    public final CharsetDecoder latin1Decoder = TextCharsets.ISO_8859_1.newDecoder();

    public IcyMetadataDecoder() {
    }

    @Override
    public final DrmInitData decode(MetadataInput metadataInput, ByteBuffer byteBuffer) {
        String string;
        CharsetDecoder fallbackDecoder = this.latin1Decoder;
        CharsetDecoder primaryDecoder = this.utf8Decoder;
        try {
            string = primaryDecoder.decode(byteBuffer).toString();
        } catch (CharacterCodingException ignored) {
            string = null;
        } finally {
            // Resetting the decoder and rewinding the buffer in finally lets the fallback decoder
            // and the raw copy below read the buffer from the start, whether or not decoding
            // succeeded.
            primaryDecoder.reset();
            ((Buffer) byteBuffer).rewind();
        }
        // Fall back to the second charset only when the first one can't decode the data.
        if (string == null) {
            try {
                string = fallbackDecoder.decode(byteBuffer).toString();
            } catch (CharacterCodingException ignored) {
                string = null;
            } finally {
                fallbackDecoder.reset();
                ((Buffer) byteBuffer).rewind();
            }
        }
        // Copies the buffer from position 0 up to its limit.
        byte[] bytes = new byte[byteBuffer.limit()];
        byteBuffer.get(bytes);
        // When neither charset can decode the data, the entry has no title or url but still
        // carries the bytes.
        if (string == null) {
            return new DrmInitData(new SpliceCommandBase[]{new IcyEntry(null, null, bytes)});
        }
        Matcher matcher = METADATA_PATTERN.matcher(string);
        String title = null;
        String url = null;
        // Each search starts where the previous match ended; if a key repeats, its last value
        // wins.
        for (int i = 0; matcher.find(i); i = matcher.end()) {
            String key = matcher.group(1);
            String value = matcher.group(2);
            if (key != null) {
                String lowerKey = DisplayUtils.toLowerAscii(key);
                if (lowerKey.equals("streamurl")) {
                    url = value;
                } else if (lowerKey.equals("streamtitle")) {
                    title = value;
                }
            }
        }
        return new DrmInitData(new SpliceCommandBase[]{new IcyEntry(title, url, bytes)});
    }
}
