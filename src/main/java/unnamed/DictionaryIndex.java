package unnamed;

import android.content.Context;

import com.mivotro.android.database.NativeLib;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.SoftReference;
import java.nio.Buffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public final class DictionaryIndex {
    public static final HashMap internedStrings = new HashMap();
    public long recordOffset;
    public ArrayList recordEntries;
    public LinkedHashMap numberedNames;
    public ArrayList labels;
    public ArrayList nameEntries;
    public static final HashMap openCache = new HashMap();

    public static DictionaryIndex open(Context context, String path) throws IOException {
        DictionaryIndex res;

        if ((context != null)) {
            AudioSettings.isCustomAudioEnabled(context);
        }
        File f = new File(path);
        StringBuilder sb = MiscUtils.newBuilderWith(path, "|");
        sb.append(f.length());
        sb.append("|");
        sb.append(f.lastModified());
        sb.append("|");
        sb.append(NativeLib.isCustomMode());
        String key = sb.toString();
        synchronized (openCache) {
            SoftReference<DictionaryIndex> sr = (SoftReference) openCache.get(key);
            if (sr != null && (res = (DictionaryIndex) sr.get()) != null) {
                return res;
            }
        }
        if ((context != null)) {
            AudioSettings.isCustomAudioEnabled(context);
        }

        if ((NativeLib.validateIdx(path) == 2)) {
            throw new CorruptFileException("Unofficial/modified idx refused.");
        }

        DictionaryIndex parsed = new DictionaryIndex();
        parsed.recordEntries = new ArrayList();
        parsed.nameEntries = new ArrayList();
        parsed.labels = new ArrayList();
        parsed.numberedNames = new LinkedHashMap();

        try (RandomAccessFile raf = new RandomAccessFile(path, "r")) {
            FileChannel channel = raf.getChannel();
            try {
                long size = channel.size();
                if ((size < 56)) {
                    throw new IOException("File too short");
                }
                MappedByteBuffer mapped = channel.map(FileChannel.MapMode.READ_ONLY, 0L, size);
                mapped.order(ByteOrder.LITTLE_ENDIAN);
                parsed.parseBuffer(mapped);
            } catch (Throwable throwable) {
                if ((channel != null)) {
                    try {
                        channel.close();
                    } catch (Throwable throwable2) {
                        throwable.addSuppressed(throwable2);
                    }
                }
                throw throwable;
            }
            channel.close();
        }

        synchronized (openCache) {
            Iterator<String> it = openCache.keySet().iterator();
            while (it.hasNext()) {
                if ((((String) it.next()).startsWith(path + "|"))) {
                    it.remove();
                }
            }

            openCache.put(key, new SoftReference<DictionaryIndex>(parsed));
        }
        return parsed;
    }

    public final void parseBuffer(MappedByteBuffer buffer) {
        int currentPos;
        int recordType;
        int recordSize;

        int bufferSize = buffer.limit();

        long offsetA2 = (bufferSize >= 28) ? (buffer.getInt(24) & 0xffffffffL) : 0L;
        long offsetB2 = (bufferSize >= 56) ? (buffer.getInt(52) & 0xffffffffL) : 0L;
        long offsetC2 = (bufferSize >= 60) ? (buffer.getInt(56) & 0xffffffffL) : 0L;

        boolean isFormatB2 = (((offsetB2 > offsetA2) && isValidSection(buffer, offsetB2, bufferSize)));
        boolean isFormatC2 = (((offsetC2 > offsetA2) && isValidSection(buffer, offsetC2, bufferSize)));
        if (isFormatB2 && !isFormatC2) {
            buffer.getInt(0);
            buffer.getInt(4);
            buffer.getInt(8);
            buffer.getInt(12);
            buffer.getInt(16);
            buffer.getInt(20);
            buffer.getInt(24);
            buffer.getShort(28);
            buffer.getShort(30);
            buffer.getShort(32);
            buffer.getShort(34);
            buffer.getShort(36);
            buffer.getShort(38);
            buffer.getInt(40);
            buffer.getInt(44);
            buffer.getInt(48);
            this.recordOffset = buffer.getInt(52) & 0xffffffffL;
        } else {
            if ((bufferSize < 60)) {
                return;
            }
            buffer.getInt(0);
            buffer.getInt(4);
            buffer.getInt(8);
            buffer.getInt(12);
            buffer.getInt(16);
            buffer.getInt(20);
            buffer.getInt(24);
            buffer.getInt(28);
            buffer.getInt(32);
            buffer.getShort(36);
            buffer.getShort(38);
            buffer.getShort(40);
            buffer.getShort(42);
            buffer.getInt(44);
            buffer.getInt(48);
            buffer.getInt(52);
            this.recordOffset = buffer.getInt(56) & 0xffffffffL;
        }
        if (this.recordOffset > 0 && this.recordOffset < bufferSize) {
            int cursor = (int) this.recordOffset;
            while (cursor < bufferSize) {
                int typeByte = buffer.get(cursor) & 0xFF;
                if (typeByte == 0) {
                    cursor++;
                    continue;
                }
                if (typeByte == 9) {
                    cursor += 4;
                    continue;
                }

                if (cursor + 2 > bufferSize) {
                    break;
                }
                int size = buffer.get(cursor + 1) & 0xFF;
                if (size < 2 || cursor + size > bufferSize) {
                    break;
                }

                ArrayList destination;
                String rawStr;
                HashMap table;
                if ((typeByte == 7)) {
                    destination = this.labels;
                    byte[] rawBytes = readBytes(cursor + 4, buffer, size - 4);
                    rawStr = decodeString("ISO-8859-1", rawBytes);
                    if ((rawStr != null)) {
                        table = internedStrings;
                        synchronized (table) {
                            if (!table.containsKey(rawStr)) {
                                table.put(rawStr, rawStr);
                            } else {
                                rawStr = (String) table.get(rawStr);
                            }
                        }
                    }
                    destination.add(rawStr);
                } else if ((typeByte == 4)) {
                    int fileIndex = buffer.get(cursor + 2) & 0xFF;
                    String value = decodeString("ISO-8859-1", readBytes(cursor + 5, buffer, size - 5));
                    if ((value != null)) {
                        table = internedStrings;
                        synchronized (table) {
                            if (!table.containsKey(value)) {
                                table.put(value, value);
                            } else {
                                value = (String) table.get(value);
                            }
                        }
                    }
                    this.numberedNames.put(fileIndex, value);
                }
                cursor += size;
            }

            ArrayList normalizedLabels = new ArrayList();
            for (String label : (ArrayList<String>) this.labels) {
                normalizedLabels.add(Encodings.normalize(label));
            }

            LinkedHashMap songPositionToEncoding = new LinkedHashMap();

            currentPos = (int) this.recordOffset;
            while (currentPos < bufferSize) {
                recordType = buffer.get(currentPos) & 0xFF;

                if (recordType == 0) {
                    currentPos++;
                    continue;
                }
                if (recordType == 9) {
                    currentPos += 4;
                    continue;
                }

                if (currentPos + 2 > bufferSize) {
                    break;
                }
                recordSize = buffer.get(currentPos + 1) & 0xFF;
                if (recordSize < 2 || currentPos + recordSize > bufferSize) {
                    break;
                }

                if ((recordType == 5)) {
                    StringRecord nameRecord = new StringRecord();
                    nameRecord.value = "";
                    buffer.getShort(currentPos + 2);
                    buffer.get(currentPos + 4);

                    nameRecord.raw = readBytes(currentPos + 5, buffer, recordSize - 5);

                    this.nameEntries.add(nameRecord);
                } else if ((recordType == 1)) {
                    SongInfo song2 = new SongInfo();
                    song2.majorVersion = buffer.get(currentPos + 2) & 0xff;

                    int encFlags = buffer.get(currentPos + 3) & 0xff;
                    song2.formatType = (encFlags & 128) != 0 ? 2 : 1;
                    song2.encodingIndex = encFlags & 127;

                    int rawPos = buffer.getShort(currentPos + 4) & 0xffff;
                    song2.position = rawPos & 16383;
                    boolean isExtendedPos = (rawPos & 65535) == 65535;

                    int rawGroup = buffer.getShort(currentPos + 6) & 0xffff;
                    song2.sizeField = buffer.getInt(currentPos + 8);

                    int dataStart = currentPos + 12;
                    int headerExtra = 0;
                    int formatHeaderSize = 10;

                    if ((song2.formatType == 2)) {
                        formatHeaderSize = 16;
                        long val = buffer.getInt(dataStart) & 4294967295L;
                        song2.extendedA = (int) ((val >> 24) & 15);
                        song2.extendedB = (int) (val & 16777215L);
                        headerExtra = buffer.getShort(currentPos + 16) & 65535;
                        song2.hasExtended = true;
                        dataStart = currentPos + 18;
                    }

                    int dataLen = (recordSize - 2) - formatHeaderSize;
                    boolean isIntegerGroup = (rawGroup & 65535) == 65534;
                    boolean isIntegerExtra = (headerExtra & 65535) == 65534;

                    int auxDataSize = 0;
                    if (isIntegerGroup) {
                        auxDataSize += 4;
                    }
                    if (isIntegerExtra) {
                        auxDataSize += 4;
                    }
                    if (isExtendedPos) {
                        auxDataSize += 4;
                    }

                    int textLen = Math.max(0, dataLen - auxDataSize);
                    int encIdx = song2.encodingIndex;

                    String encoding2 = (encIdx < 0 || encIdx >= normalizedLabels.size())
                            ? "ISO-8859-1"
                            : (String) normalizedLabels.get(song2.encodingIndex);

                    byte[] txtData = readBytes(dataStart, buffer, textLen);
                    song2.text = decodeString(encoding2, txtData);

                    int auxPtr = dataStart + textLen;
                    if (isExtendedPos) {
                        song2.position = buffer.getInt(auxPtr);
                        auxPtr += 4;
                    }

                    song2.rank = isIntegerGroup ? buffer.getInt(auxPtr) : rawGroup;
                    if (isIntegerGroup) {
                        auxPtr += 4;
                    }

                    if (song2.hasExtended) {
                        song2.extendedC = isIntegerExtra ? buffer.getInt(auxPtr) : headerExtra;
                    }

                    this.recordEntries.add(song2);

                    int encIdx2 = song2.encodingIndex;
                    String encString = (encIdx2 < 0 || encIdx2 >= normalizedLabels.size())
                            ? "ISO-8859-1"
                            : (String) normalizedLabels.get(song2.encodingIndex);
                    songPositionToEncoding.put(song2.position, encString);
                }
                currentPos += recordSize;
            }

            ArrayList<Integer> frameIds = new ArrayList<>();
            int i = (int) this.recordOffset;
            while (i < bufferSize) {
                int currentType = buffer.get(i) & 0xff;

                if (currentType == 0) {
                    i++;
                } else if (currentType == 0x09) {
                    if (i + 4 > bufferSize) break;
                    int id = (buffer.get(i + 1) & 0xff) << 8 |
                            (buffer.get(i + 2) & 0xff) << 16 |
                            (buffer.get(i + 3) & 0xff) << 24 |
                            9;
                    frameIds.add(((id & 65280) << 8) | ((id >> 16) & 65535));
                    i += 4;
                } else {
                    if (i + 2 > bufferSize) break;
                    int size = buffer.get(i + 1) & 0xff;
                    if (size >= 2)
                        i += size;
                    else
                        i++;
                }
            }

            for (int idx = 0; idx < Math.min(this.recordEntries.size(), frameIds.size()); idx++) {
                ((SongInfo) this.recordEntries.get(idx)).frameId = frameIds.get(idx);
            }

            for (int i2 = 0; i2 < this.nameEntries.size(); i2++) {
                StringRecord record = (StringRecord) this.nameEntries.get(i2);

                String encoding3 = (String) songPositionToEncoding.get(i2);
                if ((encoding3 == null))
                    if ((normalizedLabels.isEmpty())) {
                        encoding3 = "ISO-8859-1";
                    } else {
                        encoding3 = (String) normalizedLabels.get(0);
                    }
                record.value = decodeString(encoding3, record.raw);
                record.raw = null;
            }
            return;
        }
    }

    public static boolean isValidSection(MappedByteBuffer buffer, long offset, int bufferSize) {
        if ((offset <= 0) || (offset >= bufferSize)) { return false; }

        int header = buffer.get((int) offset) & 0xFF;

        boolean b1, b2, b3, b4, b5, b6, b7, b8;
        b1 = (header == 2); // 0x02
        b2 = (header == 1); // 0x01
        b3 = (header == 3); // 0x03
        b4 = (header == 4); // 0x04
        b5 = (header == 5); // 0x05
        b6 = (header == 6); // 0x06
        b7 = (header == 7); // 0x07
        b8 = (header == 9); // 0x09

        return b1 || b2 || b3 || b4 || b5 || b6 || b7 || b8;
    }

    public static String decodeString(String decoder, byte[] raw) {
        if ((raw == null || raw.length == 0)) {
            return "";
        }

        try {
            String str = new String(raw, decoder).replace("\u0000", "");
            return str.trim();
        } catch (Exception e) {
            return new String(raw).replace("\u0000", "").trim();
        }
    }

    public static byte[] readBytes(int start, MappedByteBuffer buffer, int length) {
        if ((length <= 0 || start < 0 || start + length > buffer.limit())) {
            return new byte[0];
        }
        byte[] buf = new byte[length];
        int original = buffer.position();
        ((Buffer) buffer).position(start);
        buffer.get(buf);
        ((Buffer) buffer).position(original);
        return buf;
    }
}
