/*
 * Serializes an array of strings into one binary string-pool chunk held in memory. The constructor
 * encodes every string, records each one's byte offset, and computes all section starts and the
 * total size up front. writeTo then emits the header, the counts, the offset table, the encoded
 * strings and the alignment padding in that fixed order. All layout values are final and computed
 * once, so writeTo only copies them out.
 */
package unnamed;

import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class StringPoolWriter {
    /**
     * Byte offset of each encoded string, counted from stringsStart, with one entry per input
     * string.
     */
    public final ArrayList<Integer> offsets = new ArrayList<>();
    public final ArrayList<Integer> listOffsets = new ArrayList<>();
    public final ArrayList<byte[]> stringData = new ArrayList<>();
    public final ArrayList<List<Object>> styleLists = new ArrayList<>();
    public final int stringCount;
    public final int styleCount;
    public final int stringsStart;
    public final int stylesStart;
    public final boolean utf8;
    public final int padding;
    public final StringPoolHeader header;
    public final int fileSize;

    public StringPoolWriter(String[] strings, boolean utf8) {
        this.utf8 = utf8;
        int currentOffset = 0;
        for (String str : strings) {
            byte[] bytes;
            if (utf8) {
                Charset utf8San = Charset.forName("UTF-8");
                byte[] rawBytes = str.getBytes(utf8San);
                int rawLen = rawBytes.length;
                // each length takes one byte below 128, or two bytes from 128 on with the high bit
                // of the first byte set
                byte[] len = rawLen < 0x80 ? new byte[] {(byte) rawLen}
                        : new byte[] {(byte) ((rawLen >> 8) | 0x80), (byte) rawLen};
                // two lengths, the data and a terminating zero
                bytes = new byte[2 * len.length + rawLen + 1];
                System.arraycopy((Object)rawBytes, 0, (Object)bytes, 2 * len.length, rawLen);
                // Both length slots hold the UTF-8 byte count, so "ab" encodes as 2, 2, 'a', 'b',
                // 0, which is five bytes.
                System.arraycopy(len, 0, bytes, len.length, len.length);
                System.arraycopy(len, 0, bytes, 0, len.length);
                bytes[bytes.length - 1] = 0;
            } else {
                char[] rawChars = str.toCharArray();
                // a 16-bit length, two bytes per char and a 16-bit terminator
                bytes = new byte[(rawChars.length << 1) + 4];
                // "ab" takes 2 + 2 * 2 + 2 = 8 bytes; the byte order of the length and of each
                // char comes from DecibelFormatter.
                byte[] lenBytes = DecibelFormatter.shortToBytes((short)rawChars.length);
                bytes[0] = lenBytes[0];
                bytes[1] = lenBytes[1];
                for (int i = 0; i < rawChars.length; ++i) {
                    byte[] rawCharBytes = DecibelFormatter.charToBytes(rawChars[i]);
                    bytes[2 + (i << 1)] = rawCharBytes[0];
                    bytes[3 + (i << 1)] = rawCharBytes[1];
                }
                bytes[bytes.length - 2] = 0;
                bytes[bytes.length - 1] = 0;
            }
            Pair<byte[], List<Object>> pair = new Pair<>(bytes, Collections.<Object>emptyList());
            this.offsets.add(currentOffset);
            byte[] data = pair.first;
            currentOffset += data.length;
            this.stringData.add(data);
            this.styleLists.add(pair.second);
        }
        // Every style list is the empty list built above, so this loop only records list offsets
        // 0, 4, 8 and so on, one per string.
        int styleOffset = 0;
        for (List<Object> styleList : this.styleLists) {
            Iterator<Object> iterator = styleList.iterator();
            if (iterator.hasNext()) {
                Object styleObj = iterator.next();
                MiscUtils.checkIsNull(styleObj);
                this.offsets.add(currentOffset);
                throw null;
            }
            this.listOffsets.add(styleOffset);
            styleOffset += 4 + 12 * styleList.size();
        }
        // Pads the string data to a multiple of 4: 9 bytes leave remainder 1 and get 3 padding
        // bytes.
        int remainder = currentOffset % 4;
        this.padding = remainder == 0 ? 0 : 4 - remainder;
        this.stringCount = this.stringData.size();
        // stringData holds exactly one entry per input string, so this is always 0; hasStyles is
        // then false, the list offsets just built are cleared, and stylesStart ends up 0.
        this.styleCount = this.stringData.size() - strings.length;
        boolean hasStyles = this.styleCount > 0;
        if (!hasStyles) {
            this.listOffsets.clear();
            this.styleLists.clear();
        }
        // 28 is the header size passed to StringPoolHeader below, followed by 4 bytes of offset
        // per string. For UTF-8 strings "ab" and "c" the start is 36, the data takes 5 + 4 = 9
        // bytes plus 3 bytes of padding, and fileSize is 48.
        this.stringsStart = 28 + 4 * this.stringCount + 4 * this.listOffsets.size();
        this.stylesStart = hasStyles ? this.stringsStart + currentOffset + this.padding : 0;
        this.fileSize = this.stringsStart + currentOffset + this.padding + (hasStyles ? styleOffset : 0);
        this.header = new StringPoolHeader((short)1, (short)28, this.fileSize);
    }

    public final void writeTo(ByteArrayOutputStream stream) {
        try {
            this.header.writeTo(stream);
            stream.write(DecibelFormatter.intToBytes(this.stringCount));
            stream.write(DecibelFormatter.intToBytes(this.styleCount));
            // Flag word: 256 marks the strings as UTF-8 encoded, and 0 marks them as 16-bit.
            stream.write(DecibelFormatter.intToBytes(this.utf8 ? 256 : 0));
            stream.write(DecibelFormatter.intToBytes(this.stringsStart));
            stream.write(DecibelFormatter.intToBytes(this.stylesStart));
            for (Integer offset : this.offsets) {
                stream.write(DecibelFormatter.intToBytes(offset));
            }
            for (Integer offset : this.listOffsets) {
                stream.write(DecibelFormatter.intToBytes(offset));
            }
            for (byte[] data : this.stringData) {
                stream.write(data);
            }
            if (this.padding > 0) {
                stream.write(new byte[this.padding]);
            }
            for (List<Object> styleList : this.styleLists) {
                Iterator iterator = styleList.iterator();
                if (iterator.hasNext()) {
                    Object styleObj = iterator.next();
                    MiscUtils.checkIsNull(styleObj);
                    throw null;
                }
                stream.write(DecibelFormatter.intToBytes(-1));
            }
        }
        catch (Throwable throwable) {
            // Any failure, including the IOException that the OutputStream write methods declare,
            // is rethrown as it is, without wrapping.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * The cast to the erased type parameter lets a checked exception escape without being
     * declared; the return type only lets callers write throw in front of the call.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
