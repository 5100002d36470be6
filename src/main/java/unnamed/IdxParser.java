/*
 * Reads an index file into song records, data blocks, charset-name strings and keyed labels. open
 * runs a native validation, maps the file read-only in little-endian order and hands the buffer to
 * parse. parse picks one of two header layouts to find the record area, then walks it three times:
 * strings and labels first, then SongInfo and DataBlock records that use those strings as charset
 * names, then type 0x09 records as a table of lengths. Text comes from slices copied by readBytes
 * and decoded by decodeString, and strings and labels share one intern pool.
 */
package unnamed;

import com.mivotro.android.database.NativeLib;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public final class IdxParser {

    /**
     * Map used as a string pool by every parser in the process; each access is synchronized on the
     * map itself.
     */
    public static final HashMap internPool = new HashMap();
    /**
     * Unsigned header value giving where the tagged record area starts; stays 0 when no header
     * layout matches.
     */
    public long recordOffset;

    /**
     * entries holds SongInfo, blobs holds DataBlock, and strings holds type 0x07 texts whose
     * resolved names serve as charsets.
     */
    public ArrayList entries, blobs, strings;
    public LinkedHashMap labels;

    // Rejects files the native check flags as modified, then maps the file and parses it.
    public static IdxParser open(String path) throws IOException {
        // Only result 2 aborts; any other value lets parsing go on.
        int native_val = NativeLib.validateIdx(path);
        if (native_val == 2) throw new InvalidIdxException("Unofficial/modified idx refused.");
        IdxParser p = new IdxParser();
        p.entries  = new ArrayList();
        p.blobs    = new ArrayList();
        p.strings  = new ArrayList();
        p.labels   = new LinkedHashMap();
        try (RandomAccessFile raf = new RandomAccessFile(path, "r")) {
            try (FileChannel ch = raf.getChannel()) {
                long sz = ch.size();
                // The shorter header layout reads up to offset 0x38, so smaller files are refused.
                if (sz < 0x38) throw new IOException("File too short");
                MappedByteBuffer b = ch.map(FileChannel.MapMode.READ_ONLY, 0, sz);
                b.order(ByteOrder.LITTLE_ENDIAN);
                p.parse(b);
            }
        }
        return p;
    }

    public final void parse(MappedByteBuffer b) {

        int sz = b.limit();
        // Each header word is read only when the file is long enough, otherwise it counts as 0;
        // the mask keeps it unsigned.
        long di = (sz >= 0x1C) ? (b.getInt(0x18) & 0xFFFFFFFFL) : 0;
        long d5 = (sz >= 0x38) ? (b.getInt(0x34) & 0xFFFFFFFFL) : 0;
        long d6 = (sz >= 0x3C) ? (b.getInt(0x38) & 0xFFFFFFFFL) : 0;

        // A candidate offset counts only if it lies past the value at 0x18 and points at a known
        // tag byte.
        boolean d5valid = d5 > di && isSectionTag(b, d5, sz);
        boolean d6valid = d6 > di && isSectionTag(b, d6, sz);

        // The layout with shorts from 0x1C is used only when 0x34 looks like a record start and
        // 0x38 does not; only recordOffset is kept from these header reads.
        if (d5valid && !d6valid) {
            b.getInt(0x00); b.getInt(0x04); b.getInt(0x08);
            b.getInt(0x0C); b.getInt(0x10); b.getInt(0x14);
            b.getInt(0x18); b.getShort(0x1C); b.getShort(0x1E);
            b.getShort(0x20); b.getShort(0x22); b.getShort(0x24);
            b.getShort(0x26); b.getInt(0x28); b.getInt(0x2C);
            b.getInt(0x30); recordOffset = b.getInt(0x34) & 0xFFFFFFFFL;
        } else if (sz >= 0x3C) {
            b.getInt(0x00); b.getInt(0x04); b.getInt(0x08);
            b.getInt(0x0C); b.getInt(0x10); b.getInt(0x14);
            b.getInt(0x18); b.getInt(0x1C); b.getInt(0x20);
            b.getShort(0x24); b.getShort(0x26); b.getShort(0x28);
            b.getShort(0x2A); b.getInt(0x2C); b.getInt(0x30);
            b.getInt(0x34); recordOffset = b.getInt(0x38) & 0xFFFFFFFFL;
        } else return;

        // An offset of 0 or at or past the end skips all record parsing.
        if (recordOffset > 0 && recordOffset < sz) {
            int pos = (int) recordOffset;
            // First pass: a record is a tag byte, a length byte covering the whole record, then
            // payload. Tag 0x00 is a one-byte pad and 0x09 a fixed four-byte record; a length
            // under 2 or one running past the end stops the walk.
            while (pos < sz) {
                int type = b.get(pos) & 0xFF;
                if (type == 0x00) { pos++; continue; }
                if (type == 0x09) { pos += 4; continue; }
                if (pos + 2 > sz) break;
                int len = b.get(pos + 1) & 0xFF;
                if (len < 2 || pos + len > sz) break;
                HashMap pool = internPool;
                // Type 0x07 text starts 4 bytes in, so a record with len 10 yields 6 text bytes.
                if (type == 0x07) {
                    String text = decodeString("ISO-8859-1",
                        readBytes(pos + 4, b, len - 4));
                    // Equal strings share one pooled instance.
                    if (text != null) {
                        synchronized (pool) {
                            String pooled = (String) pool.get(text);
                            if (pooled == null) pool.put(text, text);
                            else text = pooled;
                        }
                    }
                    strings.add(text);
                } else if (type == 0x04) {
                    // Byte 2 is the label key and text starts at byte 5; a repeated key replaces
                    // the text but keeps its first place in the LinkedHashMap.
                    int key = b.get(pos + 2) & 0xFF;
                    String text = decodeString("ISO-8859-1",
                        readBytes(pos + 5, b, len - 5));
                    if (text != null) {
                        synchronized (pool) {
                            String pooled = (String) pool.get(text);
                            if (pooled == null) pool.put(text, text);
                            else text = pooled;
                        }
                    }
                    labels.put(key, text);
                }
                pos += len;
            }

            // A song's encodingIndex picks from this list by position, so all strings must be
            // collected before songs are decoded.
            ArrayList displayCodes = new ArrayList();
            for (Object s : strings) displayCodes.add(CharsetNames.resolve((String) s));
            // Maps a song code to the charset chosen for that song.
            LinkedHashMap perRecordEncoding = new LinkedHashMap();

            pos = (int) recordOffset;
            while (pos < sz) {
                int type = b.get(pos) & 0xFF;
                if (type == 0x00) { pos++; continue; }
                if (type == 0x09) { pos += 4; continue; }
                if (pos + 2 > sz) break;
                int len = b.get(pos + 1) & 0xFF;
                if (len < 2 || pos + len > sz) break;

                if (type == 0x05) {
                    // Only the raw bytes from offset 5 are kept; text is decoded after the walk
                    // once the charsets are known.
                    DataBlock blk = new DataBlock();
                    blk.text = "";
                    b.getShort(pos + 2);
                    b.get(pos + 4);
                    blk.raw  = readBytes(pos + 5, b, len - 5);
                    blobs.add(blk);
                }
                else if (type == 0x01) {
                    // Byte 3 carries the MP3 flag in its high bit and the encoding index in the
                    // low 7 bits; the code takes the low 14 bits of the short at 4.
                    SongInfo s = new SongInfo();
                    s.titleId = b.get(pos + 2) & 0xFF;
                    int catByte = b.get(pos + 3) & 0xFF;
                    s.isMp3 = (catByte & 0x80) != 0;
                    s.encodingIndex = catByte & 0x7F;
                    s.code = b.getShort(pos + 4) & 0x3FFF;
                    int idExtended = b.getShort(pos + 4) & 0xFFFF;
                    // 0xFFFF in the short at 4 means the real code is a 32-bit int after the text.
                    boolean hugeID = idExtended == 0xFFFF;
                    int flags0 = b.getShort(pos + 6) & 0xFFFF;
                    s.offsetBlocks = b.getInt(pos + 8);

                    int off = pos + 12;
                    int chunkLen;
                    int drmMarker = 0;
                    // MP3 records add an int at 12 (bits 24 to 27 volume index, low 24 bits volume
                    // offset) and a short at 16, so their text starts at 18 instead of 12.
                    if (s.isMp3) {
                        long comb = b.getInt(off) & 0xFFFFFFFFL;
                        s.volumeIndex = (int) ((comb >> 24) & 0xFL);
                        s.volumeOffsetBlocks = (int) (comb & 0xFFFFFFL);
                        drmMarker = b.getShort(pos + 16) & 0xFFFF;
                        s.hasExtra = true;
                        off = pos + 18;
                        chunkLen = len - 2 - 16;
                    } else {
                        chunkLen = len - 2 - 10;
                    }

                    // 0xFFFE in the flags short or in the short at 16 means its real value is a
                    // 32-bit int after the text.
                    boolean idBig    = flags0 == 0xFFFE;
                    boolean drmBig   = drmMarker == 0xFFFE;
                    int trailing = (idBig ? 4 : 0)
                                 + (drmBig ? 4 : 0)
                                 + (hugeID ? 4 : 0);

                    // Trailing ints come off the end of the text: an MP3 record with len 40 and
                    // idBig set has chunkLen 22 and 18 text bytes.
                    int textLen = Math.max(0, chunkLen - trailing);
                    byte[] textBytes = readBytes(off, b, textLen);
                    int enc = s.encodingIndex;
                    // An encoding index outside the charset list falls back to ISO-8859-1.
                    String charset = (enc >= 0 && enc < displayCodes.size())
                        ? (String) displayCodes.get(s.encodingIndex) : "ISO-8859-1";
                    s.title = decodeString(charset, textBytes);
                    off += textLen;
                    // The trailing ints are read in the order code, flags, volume length, matching
                    // how trailing was summed.
                    if (hugeID) { s.code = b.getInt(off); off += 4; }
                    int effectiveFlags = flags0;
                    if (idBig) effectiveFlags = b.getInt(off);
                    s.romIndex = effectiveFlags;
                    if (idBig) off += 4;
                    // Without the 0xFFFE marker, the short at 16 is itself the volume length.
                    if (s.hasExtra && drmBig) { s.volumeLengthBlocks = b.getInt(off); off += 4; }
                    else if (s.hasExtra)      s.volumeLengthBlocks = drmMarker;

                    entries.add(s);
                        int s_enc = s.encodingIndex;
                        // Keyed by song code, so a later song with the same code replaces the
                        // charset; the blob loop looks this map up by blob index.
                        perRecordEncoding.put(s.code,
                            (s_enc >= 0 && s_enc < displayCodes.size())
                                ? (String) displayCodes.get(s.encodingIndex)
                                : "ISO-8859-1");
                }
                pos += len;
            }

            // Third pass: every type 0x09 record becomes one int, in file order.
            ArrayList offsetTable = new ArrayList();
            pos = (int) recordOffset;
            while (pos < sz) {
                int type = b.get(pos) & 0xFF;
                if (type == 0x00) { pos++; continue; }
                if (type == 0x09) {
                    if (pos + 4 > sz) break;
                    // v holds bytes 1, 2 and 3 at bits 8, 16 and 24, and the next line rearranges
                    // them into byte2 | byte3<<8 | byte1<<16; bytes 09 01 02 03 give 0x010302.
                    long v = (long) (b.get(pos+2)&0xFF) << 16
                              | ((long) (b.get(pos+1)&0xFF) << 8 | 9L)
                              | (long) (b.get(pos+3)&0xFF) << 24;
                    offsetTable.add((int) (v >> 16 & 0xFFFFL | (0xFF00L & v) << 8));
                    pos += 4;
                    continue;
                }
                if (pos + 2 > sz) break;
                int len = b.get(pos+1) & 0xFF;
                // Unlike the earlier passes, a length under 2 here skips one byte instead of
                // stopping.
                if (len < 2) { pos++; continue; }
                pos += len;
            }
            // The i-th 0x09 value becomes the i-th song's lengthBlocks; extra values or songs on
            // either side are left alone.
            for (int i = 0; i < Math.min(entries.size(), offsetTable.size()); i++)
                ((SongInfo) entries.get(i)).lengthBlocks = (Integer) offsetTable.get(i);

            // Blob i takes the charset stored for song code i, else the first resolved string,
            // else ISO-8859-1; raw is cleared once decoded.
            for (int i = 0; i < blobs.size(); i++) {
                DataBlock blk = (DataBlock) blobs.get(i);
                String charset = (String) perRecordEncoding.get(i);
                if (charset == null)
                    charset = displayCodes.isEmpty() ? "ISO-8859-1" : (String) displayCodes.get(0);
                blk.text = decodeString(charset, blk.raw);
                blk.raw = null;
            }
        }
    }

    /**
     * An unknown charset name throws and falls back to the platform default. NUL characters are
     * removed and the result trimmed; null or empty input gives an empty string.
     */
    public static String decodeString(String encoding, byte[] bytes) {
        if (bytes == null || bytes.length == 0) return "";
        try {
            return new String(bytes, encoding).replace("\0", "").trim();
        } catch (Exception e) {
            return new String(bytes).replace("\0", "").trim();
        }
    }

    /**
     * Copies n bytes from off and then restores the buffer position; a non-positive n or a range
     * past the limit gives an empty array instead of throwing.
     */
    public static byte[] readBytes(int off, MappedByteBuffer b, int n) {
        if (n <= 0 || off < 0 || off + n > b.limit()) return new byte[0];
        byte[] tmp = new byte[n];
        int saved = b.position();
        ((Buffer) b).position(off);
        b.get(tmp);
        ((Buffer) b).position(saved);
        return tmp;
    }

    /**
     * True when pos lies inside the buffer and the byte there is a known
     * record tag.
     */
    public static boolean isSectionTag(MappedByteBuffer b, long pos, int sz) {
        // Position 0 is rejected as well, so a zero header value is never treated as a record
        // start.
        if (pos <= 0 || pos >= sz) return false;
        int tag = b.get((int) pos) & 0xFF;
        switch (tag) {
            case 0x01: case 0x02: case 0x03: case 0x04:
            case 0x05: case 0x06: case 0x07: case 0x09:
                return true;
        }
        return false;
    }
}
