/*
 * Encodes an array of strings in the layout of Android's binary resource string pool. The
 * constructor encodes each string as UTF-8 or UTF-16 with length prefixes and a terminator,
 * records its offset, and works out padding, counts and section starts. writeTo then emits the
 * header, counts, flag, offset tables, string bytes, padding and style data, in that order. Every
 * span list is built empty, and any non-empty one ends in an exception.
 */
package unnamed;

import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class StringPoolBuilder {
  public final ChunkHeader header;
  public final int stringsStart;
  public final int stylesStart;
  public final int stringCount;
  public final int styleCount;

  public final boolean utf8;
  public final int totalSize;
  public final int padding;

  public final ArrayList stringOffsets = new ArrayList();
  public final ArrayList styleOffsets = new ArrayList();
  public final ArrayList stringData = new ArrayList();
  public final ArrayList styleSpans = new ArrayList();

  public StringPoolBuilder(String[] strings, boolean isUtf8) {
    utf8 = isUtf8;

    int currentOffset = 0;
    for (String str : strings) {
      byte[] encodedData;
      if (utf8) {
        byte[] bytes = str.getBytes(Charset.forName("UTF-8"));
        // Both length fields carry the same value (one byte, or two bytes from 128 up), followed
        // by the bytes and one zero terminator. For "ab" that gives 5 bytes: 2, 2, 'a', 'b', 0.
        byte[] length = bytes.length > 0x7F
            ? new byte[] {(byte) (0x80 | (bytes.length >> 8)), (byte) bytes.length}
            : new byte[] {(byte) bytes.length};
        // For a 200-byte string, the length becomes the pair 0x80 and 200, so each of the two
        // fields takes two bytes and the total is 4 + 200 + 1 = 205.
        encodedData = new byte[2 * length.length + bytes.length + 1];
        System.arraycopy(bytes, 0, encodedData, 2 * length.length, bytes.length);
        System.arraycopy(length, 0, encodedData, length.length, length.length);
        System.arraycopy(length, 0, encodedData, 0, length.length);
        encodedData[encodedData.length - 1] = 0;
      } else {
        // UTF-16 layout: a two-byte character count, two bytes per character, then a two-byte zero
        // terminator, so "ab" takes 2 + 4 + 2 = 8 bytes.
        char[] chars = str.toCharArray();
        int byteSize = chars.length * 2;
        encodedData = new byte[4 + byteSize];
        byte[] lengthBytes = ByteUtil.shortToBytes((short) chars.length);
        encodedData[0] = lengthBytes[0];
        encodedData[1] = lengthBytes[1];
        for (int i = 0; i < chars.length; i++) {
          byte[] charBytes = ByteUtil.charToBytes(chars[i]);
          encodedData[2 + i * 2] = charBytes[0];
          encodedData[3 + i * 2] = charBytes[1];
        }
        encodedData[byteSize + 2] = 0;
        encodedData[byteSize + 3] = 0;
      }

      List emptySpans = Collections.emptyList();
      Pair result = new Pair<>(encodedData, emptySpans);

      // Offsets count from the start of the string data and advance by each encoded length, so
      // "ab" then "c" in UTF-8 get offsets 0 and 5.
      stringOffsets.add(currentOffset);
      currentOffset += ((byte[]) result.first).length;
      stringData.add((byte[]) result.first);
      styleSpans.add((List) result.second);
    }

    int currentStyleOffset = 0;
    for (List spans : (ArrayList<List>) styleSpans) {
      Iterator iterator = spans.iterator();
      // Styled strings are not supported
      if (iterator.hasNext()) {
        ConversionUtils.throwIfNotNull(iterator.next());
        stringOffsets.add(currentOffset);
        throw null;
      }
      // With empty span lists, the style offsets step by 4: 0, 4, 8 and so on.
      styleOffsets.add(currentStyleOffset);
      currentStyleOffset += 4 + (12 * spans.size());
    }

    // Pads the string data to a 4-byte boundary; 9 bytes of data gives 3 bytes of padding.
    padding = (currentOffset % 4 == 0) ? 0 : (4 - (currentOffset % 4));
    stringCount = stringData.size();
    // stringData holds exactly one entry per input string, so this difference is zero and
    // hasStyles below is false.
    styleCount = stringData.size() - strings.length;

    boolean hasStyles = (stringData.size() - strings.length) > 0;
    if (!hasStyles) {
      // Without styles, the per-string style offsets and empty span lists are dropped, so writeTo
      // writes neither.
      styleOffsets.clear();
      styleSpans.clear();
    }

    // The 28-byte header is followed by one 4-byte offset per string, so the data for three
    // strings starts at 28 + 12 = 40.
    int stringsOffset = 28 + (stringCount * 4) + (styleOffsets.size() * 4);
    stringsStart = stringsOffset;
    stylesStart = hasStyles ? stringsStart + currentOffset + padding : 0;
    totalSize = stringsStart + currentOffset + padding + (hasStyles ? currentStyleOffset : 0);
    // Chunk type 1 with a 28-byte header and the full size computed above.
    header = new ChunkHeader((short) 1, (short) 28, totalSize);
  }

  public final void writeTo(ByteArrayOutputStream outputStream) {
    try {
      header.writeTo(outputStream);
      outputStream.write(ByteUtil.intToBytes(stringCount));
      outputStream.write(ByteUtil.intToBytes(styleCount));
      // 256 is the pool flag that marks UTF-8 encoding; 0 means UTF-16.
      outputStream.write(ByteUtil.intToBytes(utf8 ? 256 : 0));
      outputStream.write(ByteUtil.intToBytes(stringsStart));
      outputStream.write(ByteUtil.intToBytes(stylesStart));
      for (Integer offset : (ArrayList<Integer>) stringOffsets) {
        outputStream.write(ByteUtil.intToBytes(offset));
      }
      for (Integer offset : (ArrayList<Integer>) styleOffsets) {
        outputStream.write(ByteUtil.intToBytes(offset));
      }
      for (byte[] data : (ArrayList<byte[]>) stringData) {
        outputStream.write(data);
      }
      if (padding > 0) {
        outputStream.write(new byte[padding]);
      }
      for (List spans : (ArrayList<List>) styleSpans) {
        Iterator iterator = spans.iterator();
        if (iterator.hasNext()) {
          ConversionUtils.throwIfNotNull(iterator.next());
          throw null;
        }
        outputStream.write(ByteUtil.intToBytes(-1));
      }
    } catch (IOException e) {
      // The array form of write is declared to throw IOException; sneakyThrow rethrows it
      // unchecked, so writeTo needs no throws clause.
      throw sneakyThrow(e);
    }
  }

  // Rethrows the exception unchanged without declaring it
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
