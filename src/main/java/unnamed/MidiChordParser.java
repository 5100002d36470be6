/*
 * Parses a Standard MIDI File held in a byte array into a ChordChart. It locates the header and
 * track chunks, then scans each track twice: once for its name and once for its events. Text,
 * lyric and marker meta events are split into lyric, tag and chord-name lists, sysex messages are
 * reassembled and scanned for per-part settings and system-on messages, and tempo events are
 * collected. After all tracks are read, "@tag" values become metadata, lyrics are classified into
 * chord or comment entries, and computeTimeMillis gives each entry a time in milliseconds.
 * readSysexSettings fills two 128-entry arrays that parseMidi creates and later hands to the
 * chart.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public abstract class MidiChordParser {

    /**
     * Tags that parseTextTags recognises; it sorts a clone of this array, so matching follows the
     * clone's sorted order rather than this one.
     */
    public static final String[] headerTags = {"lag", "lan", "sty", "t", "s", "l", "m", "x"};

    /**
     * Flag 2 is Pattern.CASE_INSENSITIVE; the pattern must match the whole trimmed, lowercased
     * track name.
     */
    public static final Pattern chordNamePattern = Pattern.compile("^(chord|chords|chordname|chord name)$", 2);

    // Scans a sysex body for manufacturer 0x41 and 0x43 parameter messages that set a per-part value.
    public static void readSysexSettings(byte[] msg, boolean[] flags, int[] values) {
        if (msg.length < 6)
            return;
        // Only offsets with at least six bytes from i onward are examined; the first message form
        // also needs i + 7 to be inside the array because its value byte sits there.
        for (int i = 0; i + 5 < msg.length; ++i) {
            int v = msg[i] & 255;
            if (v == 65 && i + 7 < msg.length &&
                    (msg[i + 2] & 255) == 66 && (msg[i + 3] & 255) == 18 &&
                    (msg[i + 4] & 255) == 64 && (msg[i + 6] & 255) == 21) {
                // The high nibble of this byte selects a block of 16 indices and the low nibble
                // selects a slot inside that block.
                int es = msg[i + 5];
                int eb = es & 255;
                int h = es & 240;
                // For example, a byte of 0x15 gives block 0 and slot 4, so index 4; any high
                // nibble not listed falls back to (nibble - 1).
                if (h == 16) {
                    eb = 0;
                } else if (h == 32) {
                    eb = 1;
                } else if (h == 64) {
                    eb = 2;
                } else if (h == 80) {
                    eb = 3;
                } else {
                    eb = (eb >> 4) - 1;
                }
                int ec = es & 15;
                // A low nibble of 0 maps to slot 9, nibbles 1 to 9 move down by one, and 10 to 15
                // are kept, so 0x10 gives index 9 and 0x1A gives index 10.
                if (ec == 0) {
                    ec = 9;
                } else if (ec <= 9) {
                    --ec;
                }
                int ch = eb * 16 + ec;
                if (ch >= 0 && ch < 128) {
                    int val = msg[i + 7] & 255;
                    // A later matching message overwrites an earlier one for the same index, so
                    // the last message in the scan wins; the flag is true exactly when the stored
                    // value is nonzero.
                    flags[ch] = (val != 0);
                    values[ch] = val;
                }
            }
            if (v == 67 && i + 6 < msg.length &&
                    (msg[i + 2] & 255) == 76 && (msg[i + 3] & 255) == 8 && (msg[i + 5] & 255) == 7) {
                // In this second form the index is read directly from the message, and only values
                // below 128 fit the arrays.
                int ch = msg[i + 4] & 255;
                if (ch < 128) {
                    int val = msg[i + 6] & 255;
                    flags[ch] = (val != 0);
                    values[ch] = val;
                }
            }
        }
    }

    // Ensures the message ends with the 0xF7 end-of-exclusive byte.
    public static byte[] appendEndOfSysex(byte[] data) {
        if (data.length == 0)
            return data;
        // An array that is already terminated comes back as the same object; a copy is made only
        // when a byte has to be appended.
        if ((data[data.length - 1] & 255) == 247)
            return data;
        byte[] out = Arrays.copyOf(data, data.length + 1);
        // -9 is 0xF7 written as a signed Java byte.
        out[out.length - 1] = -9;
        return out;
    }

    // Collects "@tag value" pairs; in lyric mode the m, w and c tags are not taken.
    public static LinkedHashMap<String, String> parseTextTags(String text, boolean lyricMode) {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        // The clone is sorted so that the shared public array keeps its order.
        String[] tags = headerTags.clone();
        Arrays.sort(tags, new FieldComparator(7));
        int length = text.length();
        int pos = 0;
        // 64 is '@'. At each '@' the tags are tried against the text that follows; if none
        // matches, the search resumes just after that '@'.
        while ((pos = text.indexOf(64, pos)) != -1) {
            ++pos;
            String matchedTag = null;
            int matchEnd = -1;
            // The first tag in sorted order that equals the text case-insensitively wins, and no
            // separator is needed after it, so "@tSong" gives t = "Song".
            for (String tag : tags) {
                matchEnd = pos + tag.length();
                if (matchEnd > length)
                    continue;
                String sub = text.substring(pos, matchEnd);
                if (!sub.equalsIgnoreCase(tag))
                    continue;
                if (!lyricMode || (!tag.equals("m") && !tag.equals("w") && !tag.equals("c"))) {
                    matchedTag = tag;
                    break;
                }
            }
            if (matchedTag == null)
                continue;
            String tagValue;
            // A value runs up to the next '@' even if that '@' starts no tag, so "@t My @ Song"
            // gives t = "My"; pos is set to that '@' so it is examined next.
            int nextAt = text.indexOf(64, matchEnd);
            if (nextAt == -1) {
                tagValue = text.substring(matchEnd).trim();
                pos = length;
            } else {
                tagValue = text.substring(matchEnd, nextAt).trim();
                pos = nextAt;
            }
            // The key stored is the canonical lowercase tag; a repeated tag replaces the value but
            // keeps its first position in the map.
            map.put(matchedTag, tagValue);
        }
        return map;
    }

    public static ChordChart parseMidi(String encoding, byte[] data) throws UnsupportedEncodingException, InterruptedException {
        // Fourteen bytes is the smallest size that holds the 8-byte chunk header plus the three
        // 16-bit header fields; the first four bytes must be the header chunk ID.
        if (data.length < 14 || data[0] != 77 || data[1] != 84 || data[2] != 104 || data[3] != 100)
            throw new IllegalArgumentException("Not a valid MIDI file");
        long headerLen = AppUtils.readInt32(4, data);
        // The header length is a 32-bit field, and the first track chunk starts right after the
        // header, at 8 + headerLen.
        if (headerLen < 0L || headerLen > data.length - 8L)
            throw new IllegalArgumentException("Not a valid MIDI file");
        // Both fields are big-endian 16-bit values; the format word at bytes 8 and 9 is not read.
        int numTracks = (data[10] & 255) << 8 | data[11] & 255;
        int resolution = (data[12] & 255) << 8 | data[13] & 255;
        int pos = (int)(8L + headerLen);
        ArrayList<int[]> trackRanges = new ArrayList<int[]>();
        for (int t = 0; t < numTracks; ++t) {
            // If the file has fewer track chunks than numTracks, parsing throws; chunks beyond
            // numTracks are ignored.
            if (pos > data.length - 8 || data[pos] != 77 || data[pos + 1] != 84 || data[pos + 2] != 114 || data[pos + 3] != 107)
                throw new IllegalArgumentException(Messages.format("Expected MTrk at offset ", pos));
            long trackLen = AppUtils.readInt32(pos + 4, data);
            pos += 8;
            if (trackLen < 0L)
                throw new IllegalArgumentException(Messages.format("Expected MTrk at offset ", pos - 8));
            // The declared length is clipped to the end of the buffer, so a truncated last track
            // is read up to the end of the data.
            int trackEnd = (int)Math.min((long)data.length, pos + trackLen);
            trackRanges.add(new int[]{pos, trackEnd});
            pos = trackEnd;
        }
        ArrayList<TextEvent> lyricHits = new ArrayList<TextEvent>();
        ArrayList<TextEvent> metaHoldOff = new ArrayList<TextEvent>();
        ArrayList<TempoChange> tempoChanges = new ArrayList<TempoChange>();
        ArrayList<TextEvent> chordTextHits = new ArrayList<TextEvent>();
        ArrayList<TextEvent> chordNameHits = new ArrayList<TextEvent>();
        boolean[] sysexFlags = new boolean[128];
        int[] sysexValues = new int[128];
        ArrayList<byte[]> sysexMessages = new ArrayList<byte[]>();
        // Index 9 starts out flagged with value 1 before any sysex message is seen.
        sysexFlags[9] = true;
        sysexValues[9] = 1;
        // This starts at 4 and is replaced by whichever recognised system-on message is complete
        // last, across all tracks.
        int midiFormatType = 4;
        for (int[] range : trackRanges) {
            boolean trackIsChordNameTrack;
            int end = range[1];
            pos = range[0];
            int y = pos;
            String trackName = "";
            // First pass: look for the track name; any failure leaves it empty.
            while (y < end) {
                try {
                    if (Thread.interrupted())
                        throw new InterruptedException();
                    // The first pass skips each delta time and never uses its value.
                    int s = AppUtils.readVarint(y, data).nextOffset;
                    int stat = data[s] & 255;
                    byte[] metaBytes;
                    if (stat == 255) {
                        int metaType = data[s + 1] & 255;
                        s += 2;
                        VarLenValue vlen = AppUtils.readVarint(s, data);
                        s = vlen.nextOffset;
                        // A meta length that runs past the track end stops the name search.
                        if (vlen.value < 0L || vlen.value > (long)end - s)
                            break;
                        int metaLen = (int)vlen.value;
                        if (metaType == 3) {
                            metaBytes = Arrays.copyOfRange(data, s, s + metaLen);
                            try {
                                trackName = new String(metaBytes, encoding);
                            } catch (Exception e2) {
                                trackName = new String(metaBytes, "ISO-8859-1");
                            }
                            // Only the first track-name event is used.
                            break;
                        }
                        y = s + metaLen;
                        continue;
                    }
                    if (stat == 240 || stat == 247) {
                        VarLenValue vlen = AppUtils.readVarint(s + 1, data);
                        y = vlen.nextOffset + (int)vlen.value;
                        continue;
                    }
                    // Running status is not followed in this pass, so a data byte in status
                    // position ends the search and any name after it is missed.
                    if (stat < 128)
                        break;
                    int cmd = stat & 240;
                    // Channel messages 0xC0 and 0xD0 carry one data byte; all other channel
                    // messages carry two.
                    y = s + 1 + (cmd == 192 || cmd == 208 ? 1 : 2);
                    continue;
                } catch (InterruptedException e) {
                    throw e;
                } catch (Exception e) {
                    break;
                }
            }
            trackName = trackName.trim().toLowerCase();
            // If the whole name does not match, letters alone are compared, so "Chords!" becomes
            // "chords" and the track is treated as a chord-name track.
            trackIsChordNameTrack = trackName.isEmpty() ? false : (chordNamePattern.matcher(trackName).matches() ? true : (trackName = trackName.replaceAll("[^a-z]", "")).equals("chord") || trackName.equals("chords") || trackName.equals("chordname"));
            Integer runningStatus = null;
            ByteArrayOutputStream sysexBuf = null;
            pos = range[0];
            end = range[1];
            // y2 is the absolute tick position, summed from the delta times; the timeUs fields
            // filled from it therefore hold ticks.
            long y2 = 0L;
            while (pos < end) {
                if (Thread.interrupted())
                    throw new InterruptedException();
                VarLenValue dt = AppUtils.readVarint(pos, data);
                y2 += dt.value;
                pos = dt.nextOffset;
                // A delta time that reaches the track end ends the loop through this continue.
                if (pos >= end)
                    continue;
                int status = data[pos] & 255;
                if (status < 128) {
                    // A data byte in status position is only valid after a channel message has set
                    // the running status.
                    if (runningStatus == null) {
                        throw new IllegalArgumentException(Messages.format("Running status error at ", pos));
                    }
                    status = runningStatus;
                } else {
                    ++pos;
                }
                if (status == 255) {
                    int metaType = data[pos] & 255;
                    VarLenValue vlen = AppUtils.readVarint(++pos, data);
                    int metaLen = (int)vlen.value;
                    pos = vlen.nextOffset;
                    // A meta length that runs past the track end makes the whole parse fail,
                    // unlike in the first pass.
                    if (vlen.value < 0L || vlen.value > (long)end - pos)
                        throw new IllegalArgumentException(Messages.format("Meta event length exceeds track at ", pos));
                    int metaStart = pos;
                    pos += metaLen;
                    byte[] metaBytes = Arrays.copyOfRange(data, metaStart, pos);
                    // Set Tempo: three bytes of microseconds per quarter note
                    if (metaType == 81 && metaLen == 3) {
                        // The three bytes form a big-endian microseconds-per-quarter-note value,
                        // stored with the current tick.
                        long micros = (metaBytes[0] & 255) << 16 | (metaBytes[1] & 255) << 8 | metaBytes[2] & 255;
                        tempoChanges.add(new TempoChange(y2, micros));
                    }
                    if (metaType == 1 || metaType == 5 || metaType == 6) {
                        String keyText;
                        try {
                            keyText = new String(metaBytes, encoding);
                        } catch (Exception e) {
                            keyText = new String(metaBytes, "ISO-8859-1");
                        }
                        // '<' is replaced by a space before any tag parsing or classification.
                        keyText = keyText.replace('<', ' ');
                        if (metaType == 5) {
                            if (trackIsChordNameTrack) {
                                String chunk = keyText.replace("\r", "").replace("\n", "").trim();
                                if (!chunk.isEmpty())
                                    chordNameHits.add(new TextEvent(y2, chunk));
                            } else {
                                // Lyric-mode parsing is used here, and each tag found is stored
                                // again as its own "@key value" entry.
                                LinkedHashMap<String, String> tags = MidiChordParser.parseTextTags(keyText, true);
                                if (!tags.isEmpty()) {
                                    for (Map.Entry entry : tags.entrySet()) {
                                        // The key and value are joined with a space, e.g. "@t"
                                        // + "Title" gives "@t Title". The later non-lyric parse
                                        // splits them again.
                                        chordTextHits.add(new TextEvent(y2, "@" + (String)entry.getKey() + " " + (String)entry.getValue()));
                                    }
                                    for (String key : tags.keySet()) {
                                        // Each tag and its value up to the next '@' is removed, so
                                        // "Hello @t Song" leaves "Hello ".
                                        keyText = keyText.replaceAll("(?i)@" + Pattern.quote(key) + "[^@]*", "");
                                    }
                                    // The remaining text is kept as a lyric if it is non-blank or
                                    // still holds a line break.
                                    if (!keyText.trim().isEmpty() || keyText.contains("\r") || keyText.contains("\n")) {
                                        lyricHits.add(new TextEvent(y2, keyText));
                                    }
                                } else {
                                    lyricHits.add(new TextEvent(y2, keyText));
                                }
                            }
                        } else if (metaType == 1) {
                            if (trackIsChordNameTrack) {
                                String trimmed = keyText.replace("\r", "").replace("\n", "").trim();
                                if (!trimmed.isEmpty())
                                    chordNameHits.add(new TextEvent(y2, trimmed));
                            } else {
                                // Text events on other tracks are held back, because their role
                                // depends on whether any lyrics turn up across all tracks.
                                metaHoldOff.add(new TextEvent(y2, keyText));
                            }
                        } else if (metaType == 6) {
                            if (!trackIsChordNameTrack && !keyText.trim().isEmpty()) {
                                chordTextHits.add(new TextEvent(y2, keyText));
                            }
                        }
                    }
                    // Meta events cancel running status, so a data byte after one throws.
                    runningStatus = null;
                    continue;
                }
                if (status == 240 || status == 247) {
                    VarLenValue vlen = AppUtils.readVarint(pos, data);
                    // A negative length is treated as zero, and the payload is cut off at the
                    // track end.
                    long sysexLen = Math.max(0L, vlen.value);
                    int sysexStart = vlen.nextOffset;
                    pos = (int)Math.min((long)end, sysexStart + sysexLen);
                    byte[] sysexData = Arrays.copyOfRange(data, sysexStart, pos);
                    if (status == 240) {
                        // 0xF0 starts a new buffer and drops any unfinished earlier one; the
                        // status byte is written first because the payload does not include it.
                        sysexBuf = new ByteArrayOutputStream();
                        sysexBuf.write(240);
                        sysexBuf.write(sysexData, 0, sysexData.length);
                    } else if (sysexBuf != null) {
                        sysexBuf.write(sysexData, 0, sysexData.length);
                    } else if (sysexData.length > 0 && (sysexData[0] & 255) == 240) {
                        byte[] msg = MidiChordParser.appendEndOfSysex(sysexData);
                        sysexMessages.add(msg);
                        if (msg.length > 2) {
                            byte[] inner = Arrays.copyOfRange(msg, 1, msg.length - 1);
                            MidiChordParser.readSysexSettings(inner, sysexFlags, sysexValues);
                        }
                    }
                    // A buffered message is finished when a payload ends in 0xF7 or the track
                    // ends; appendEndOfSysex adds the end byte to a message cut off by the track
                    // end.
                    boolean complete = sysexData.length > 0 && (sysexData[sysexData.length - 1] & 255) == 247;
                    if (sysexBuf != null && (complete || pos >= end)) {
                        byte[] data2 = MidiChordParser.appendEndOfSysex(sysexBuf.toByteArray());
                        if (data2.length > 2) {
                            sysexMessages.add(data2);
                            // The leading 0xF0 and trailing 0xF7 are stripped, so offsets in
                            // readSysexSettings start at the manufacturer byte.
                            byte[] inner = Arrays.copyOfRange(data2, 1, data2.length - 1);
                            MidiChordParser.readSysexSettings(inner, sysexFlags, sysexValues);
                            // System-on messages: GM1, GM2, GS reset and XG on
                            if (data2.length >= 6 && (data2[0] & 255) == 240 && (data2[1] & 255) == 126 && (data2[2] & 255) == 127 && (data2[3] & 255) == 9 && (data2[4] & 255) == 1) {
                                midiFormatType = 1;
                            } else if (data2.length >= 6 && (data2[0] & 255) == 240 && (data2[1] & 255) == 126 && (data2[2] & 255) == 127 && (data2[3] & 255) == 9 && (data2[4] & 255) == 3) {
                                midiFormatType = 2;
                            } else if (data2.length >= 9 && (data2[0] & 255) == 240 && (data2[1] & 255) == 65 && (data2[3] & 255) == 66 && (data2[4] & 255) == 18 && (data2[5] & 255) == 64 && (data2[6] & 255) == 0 && (data2[7] & 255) == 127) {
                                midiFormatType = 4;
                            } else if (data2.length >= 9 && (data2[0] & 255) == 240 && (data2[1] & 255) == 67 && (data2[3] & 255) == 76 && (data2[4] & 255) == 0 && (data2[5] & 255) == 0 && (data2[6] & 255) == 126) {
                                midiFormatType = 3;
                            }
                        }
                        sysexBuf = null;
                    }
                    runningStatus = null;
                    continue;
                }
                if (status >= 128) {
                    // Every channel status byte becomes the running status for the data bytes that
                    // follow.
                    runningStatus = status;
                    int cmd = status & 240;
                    // For a running-status event pos still points at the first data byte, so this
                    // same skip covers its data.
                    pos += cmd == 192 || cmd == 208 ? 1 : 2;
                    continue;
                }
                int cmd = runningStatus & 240;
                pos += cmd == 192 || cmd == 208 ? 0 : 1;
            }
        }
        // With no lyric events anywhere, text events take over as the lyric source; when lyrics do
        // exist, non-blank text events are used only as tag sources.
        if (lyricHits.isEmpty() && !metaHoldOff.isEmpty()) {
            for (TextEvent te : metaHoldOff) {
                String ttxt = te.text;
                if (ttxt.startsWith("@")) {
                    // For example, "@s Artist" yields the tag entry "@s Artist" with no lyric
                    // left, while "@t Song\n@x" keeps nothing either, because each value extends
                    // up to the next '@'.
                    LinkedHashMap<String, String> tags = MidiChordParser.parseTextTags(ttxt, true);
                    if (!tags.isEmpty()) {
                        for (Map.Entry entry : tags.entrySet()) {
                            chordTextHits.add(new TextEvent(te.timeUs, "@" + (String)entry.getKey() + " " + (String)entry.getValue()));
                        }
                        for (String key : tags.keySet()) {
                            ttxt = ttxt.replaceAll("(?i)@" + Pattern.quote(key) + "[^@]*", "");
                        }
                        if (ttxt.trim().isEmpty() && !ttxt.contains("\r") && !ttxt.contains("\n"))
                            continue;
                        lyricHits.add(new TextEvent(te.timeUs, ttxt));
                        continue;
                    }
                    // Text that starts with '@' but holds no recognised tag goes whole to the tag
                    // list; later it can feed only metadata.
                    chordTextHits.add(te);
                    continue;
                }
                lyricHits.add(te);
            }
        } else if (!lyricHits.isEmpty() && !metaHoldOff.isEmpty()) {
            for (TextEvent te : metaHoldOff) {
                if (te.text.trim().isEmpty()) continue;
                chordTextHits.add(te);
            }
        }
        Collections.sort(lyricHits, new FieldComparator(3));
        Collections.sort(tempoChanges, new FieldComparator(4));
        Collections.sort(chordTextHits, new FieldComparator(5));
        // If no tempo event sits at tick 0, the default of 500000 microseconds per quarter note
        // (120 beats per minute) is inserted at the front, so computeTimeMillis has a segment from
        // the start.
        if (tempoChanges.isEmpty() || ((TempoChange)tempoChanges.get(0)).timeUs != 0L) {
            tempoChanges.add(0, new TempoChange(0L, 500000L));
        }
        LinkedHashMap<String, String> metadata = new LinkedHashMap<String, String>();
        if (!chordTextHits.isEmpty()) {
            StringBuilder tagStr = new StringBuilder();
            for (TextEvent te : chordTextHits) {
                // Only entries containing '@' are joined. Because put replaces values, the last
                // occurrence of a tag in sorted order decides the metadata.
                if (!te.text.contains("@")) continue;
                if (tagStr.length() > 0) {
                    tagStr.append(' ');
                }
                tagStr.append(te.text);
            }
            LinkedHashMap<String, String> tags = MidiChordParser.parseTextTags(tagStr.toString(), false);
            // Only these seven keys are copied, in this order and trimmed, so x never reaches the
            // metadata.
            for (String key : new String[]{"t", "s", "l", "m", "lag", "lan", "sty"}) {
                if (!tags.containsKey(key)) continue;
                String val = ((String)tags.get(key)).trim();
                metadata.put(key, val);
            }
        }
        ArrayList<TextEvent> chordsOut = new ArrayList<TextEvent>();
        ArrayList<TextEvent> linesOut = new ArrayList<TextEvent>();
        for (TextEvent te : lyricHits) {
            String ttxt = te.text;
            // These tags are stripped from each lyric; m is not, so "@m" lyrics are still present
            // when the check further down sees them.
            for (String key : new String[]{"lag", "lan", "sty", "t", "s", "l", "x"}) {
                ttxt = ttxt.replaceAll("(?i)@" + Pattern.quote(key) + "[^@]*", "");
            }
            String trimmedText = ttxt.trim();
            boolean trimEmpty = trimmedText.isEmpty();
            long timeUs = te.timeUs;
            // Lyrics whose trimmed text starts with '#' become comments and keep their untrimmed
            // text.
            if (!trimEmpty && trimmedText.charAt(0) == '#') {
                linesOut.add(new TextEvent(timeUs, ttxt));
                continue;
            }
            if (ttxt.isEmpty() && !ttxt.contains("\r") && !ttxt.contains("\n")) continue;
            // A lyric that is exactly one space is kept as a chord entry.
            if (ttxt.equals(" ")) {
                chordsOut.add(new TextEvent(timeUs, ttxt));
                continue;
            }
            trimmedText = ttxt.trim();
            // Whitespace-only text is kept only if it holds a line break.
            if (trimmedText.isEmpty()) {
                if (!ttxt.contains("\r") && !ttxt.contains("\n")) continue;
                chordsOut.add(new TextEvent(timeUs, ttxt));
                continue;
            }
            if (trimmedText.startsWith("/") || trimmedText.startsWith("\\")) {
                chordsOut.add(new TextEvent(timeUs, ttxt));
                continue;
            }
            if (trimmedText.charAt(0) == '#') continue;
            // After '@' only m, w or c keeps the entry; a lone '@' or any other letter drops it.
            if (trimmedText.charAt(0) == '@') {
                if (trimmedText.length() <= 1) continue;
                char c = Character.toLowerCase(trimmedText.charAt(1));
                if (c != 'm' && c != 'w' && c != 'c') continue;
                chordsOut.add(new TextEvent(timeUs, ttxt));
                continue;
            }
            int letters = 0;
            int digits = 0;
            for (char c : ttxt.toCharArray()) {
                if (Character.isLetter(c)) {
                    ++letters;
                }
                if (!Character.isDigit(c)) continue;
                ++digits;
            }
            // Any letter or digit is enough to keep the text as a chord entry.
            if (letters != 0 || digits != 0) {
                chordsOut.add(new TextEvent(timeUs, ttxt));
                continue;
            }
            // Text without letters or digits is kept only if it is all punctuation.
            boolean allNoise = true;
            for (char c : trimmedText.toCharArray()) {
                // The allowed characters include the space, so text such as "- -" is kept.
                if (":!?%().,'`\u2019\"-~ ".indexOf(c) != -1) continue;
                allNoise = false;
                break;
            }
            if (!allNoise) continue;
            chordsOut.add(new TextEvent(timeUs, ttxt));
        }
        ChordChart chart = new ChordChart();
        chart.resolution = resolution;
        for (TextEvent te : chordsOut) {
            // Chord entries keep lyric order and each gets a millisecond time from the full tempo
            // list.
            double timeMs = MidiChordParser.computeTimeMillis(resolution, te.timeUs, tempoChanges);
            chart.chords.add(new TimedText(te.timeUs, timeMs, te.text));
        }
        Collections.sort(chordNameHits, new FieldComparator(6));
        for (TextEvent te : chordNameHits) {
            double timeMs = MidiChordParser.computeTimeMillis(resolution, te.timeUs, tempoChanges);
            chart.annotations.add(new TimedText(te.timeUs, timeMs, te.text));
        }
        for (TextEvent te : linesOut) {
            double timeMs = MidiChordParser.computeTimeMillis(resolution, te.timeUs, tempoChanges);
            chart.comments.add(new TimedText(te.timeUs, timeMs, te.text));
        }
        // The copy is sorted so that the tempo list passed to computeTimeMillis above stays
        // untouched.
        ArrayList<TempoChange> sortedTempos = new ArrayList<TempoChange>(tempoChanges);
        Collections.sort(sortedTempos, new FieldComparator(8));
        long prevMicros = 500000L;
        if (sortedTempos.isEmpty() || ((TempoChange)sortedTempos.get(0)).timeUs != 0L) {
            sortedTempos.add(0, new TempoChange(0L, 500000L));
            prevMicros = 500000L;
        }
        long prevTime = 0L;
        double prevMillis = 0.0;
        ArrayList<TempoSegment> segments = new ArrayList<TempoSegment>();
        // Each segment records its start tick, its microseconds per beat and the milliseconds
        // already elapsed when it starts.
        for (TempoChange tc : sortedTempos) {
            long startTime = tc.timeUs;
            long deltaTicks = startTime - prevTime;
            if (deltaTicks > 0L) {
                // With resolution 480, 960 ticks at 500000 microseconds add 960 * 500000 / 480000
                // = 1000 ms.
                prevMillis += deltaTicks * prevMicros / ((double)resolution * 1000.0);
            }
            prevMicros = tc.microsPerBeat;
            segments.add(new TempoSegment(startTime, prevMicros, prevMillis));
            prevTime = startTime;
        }
        chart.tempos = segments;
        chart.metadata = metadata;
        chart.sysexFlags = sysexFlags;
        chart.sysexValues = sysexValues;
        chart.sysexMessages = sysexMessages;
        chart.formatType = midiFormatType;
        return chart;
    }

    // Converts a tick position to milliseconds using the sorted tempo changes.
    public static double computeTimeMillis(int res, long ticks, ArrayList<TempoChange> tempos) {
        // The method expects tempos in ascending tick order and sums the time spent in each
        // segment up to ticks.
        double ms = 0.0;
        for (int i = 0; i < tempos.size(); ++i) {
            long segStart = tempos.get((int)i).timeUs;
            long usPerBeat = tempos.get(i).microsPerBeat;
            // The last segment is open-ended and reaches up to ticks itself.
            long segEnd = i + 1 < tempos.size() ? tempos.get((int)(i + 1)).timeUs : ticks;
            // Ticks at or before the start of a segment end the sum, so time before the first
            // segment start counts nothing.
            if (ticks <= segStart) break;
            long spanTicks = Math.min(ticks, segEnd) - segStart;
            // For example, with res 480, a 500000 microsecond segment from tick 0 to 960 and ticks
            // = 1440, the first segment adds 1000 ms and the next adds its own rate times 480
            // ticks.
            ms += (double)spanTicks * ((double)usPerBeat / (double)res / 1000.0);
            if (ticks <= segEnd) break;
        }
        return ms;
    }
}
