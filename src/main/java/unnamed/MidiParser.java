/*
 * Parses a Standard MIDI File byte array into a MidiSong with timed lyrics, chords and markers, a
 * tempo map, @-tags, per-track settings from system exclusive data and a synth mode. parseMidiFile
 * first indexes the track chunks, then makes two passes over each track: one finds the track name
 * to decide whether the track carries chords, and one collects tempo, text and sysex events while
 * following running status. The collected events are then split into lyrics, meta tags and
 * markers, filtered, and converted from ticks to milliseconds with computeMillis. parseTextTags,
 * parseSysexSettings and ensureSysexEnd are helpers for those steps. The thread's interrupt flag
 * is polled throughout, so a long parse can be cancelled with InterruptedException.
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

public abstract class MidiParser {
    /**
     * Tag names parseTextTags recognizes after an '@'. Matching is case-insensitive, and result
     * keys are stored in this lower-case form.
     */
    public static final String[] metaTags = {"lag", "lan", "sty", "t", "s", "l", "m", "x"};
    /**
     * Flag 2 is Pattern.CASE_INSENSITIVE; the name tested against it is already lower-cased.
     */
    public static final Pattern chordPattern = Pattern.compile("^(chord|chords|chordname|chord name)$", 2);
    
    /**
     * All text and track names are decoded with the given encoding, falling back to ISO-8859-1
     * when decoding throws. A bad header, a missing track tag or a data byte with no running
     * status raises IllegalArgumentException. Reads past the array end are not caught in the
     * second pass and propagate to the caller.
     */
    public static MidiSong parseMidiFile(String encoding, byte[] data) throws UnsupportedEncodingException, InterruptedException {
        // Checks the standard MIDI header chunk tag; input shorter than 4 bytes is rejected as
        // well.
        if(data.length < 4 || data[0] != 77 || data[1] != 84 || data[2] != 104 || data[3] != 100) {
            throw new IllegalArgumentException("Not a valid MIDI file");
        }
        // Tracks start after the header's 8-byte tag-and-length prefix plus its length, so the
        // usual header length of 6 puts the first track at offset 14.
        long headerLength = AppUtils.readInt32(4, data);
        // Track count and division are 16-bit big-endian values at bytes 10-11 and 12-13; for
        // example, bytes 1 and 224 give 480 ticks per quarter.
        int trackCount = (data[10] & 255) << 8 | (data[11] & 255);
        int timePerQuarter = (data[12] & 255) << 8 | (data[13] & 255);
        int trackPos = (int) (8 + headerLength);
        ArrayList<int[]> trackRanges = new ArrayList<>();
        for(int i = 0; i < trackCount; i++) {
            // Each declared track must begin exactly where the previous one ended. The recorded
            // range covers only the event data after the 8-byte prefix, as [start, end).
            if(data[trackPos] != 77 || data[trackPos + 1] != 84 || data[trackPos + 2] != 114 || data[trackPos + 3] != 107) {
                throw new IllegalArgumentException(Utils.appendInt("Expected MTrk at offset ", trackPos));
            }
            long trackLength = AppUtils.readInt32(trackPos + 4, data);
            int start = trackPos + 8;
            int end = (int) (start + trackLength);
            trackRanges.add(new int[]{start, end});
            trackPos = end;
        }
        ArrayList<TextEvent> rawLyricEvents = new ArrayList<>();
        ArrayList<TextEvent> rawTextEvents = new ArrayList<>();
        ArrayList<TempoChange> tempoChanges = new ArrayList<>();
        ArrayList<TextEvent> textMetaEvents = new ArrayList<>();
        ArrayList<TextEvent> chordTextEvents = new ArrayList<>();
        // These arrays are indexed by track number 0-127 and filled by parseSysexSettings. Slot 9
        // starts enabled with level 1 before any sysex is read.
        boolean[] detectedMuteTracks = new boolean[128];
        int[] detectedVolumeTracks = new int[128];
        ArrayList<byte[]> sysexEvents = new ArrayList<>();
        detectedMuteTracks[9] = true;
        detectedVolumeTracks[9] = 1;
        // Stays 4, the value the GS reset check below assigns, when the file has no mode message.
        int defaultGm = 4;
        for(int i = 0; i < trackRanges.size(); i++) {
            int trackStart = trackRanges.get(i)[0];
            int trackEnd = trackRanges.get(i)[1];
            int pos = trackStart;
            String trackName = "";
            // Look for the track name before the first running-status event
            while(pos < trackEnd) {
                // Each step reads a delta time, then skips a non-name meta event, a sysex block,
                // or a channel event's data bytes. Malformed data ends the scan with whatever name
                // was found so far; only an interruption is rethrown.
                try {
                    if(Thread.interrupted()) throw new InterruptedException();
                    VarLenValue vl = AppUtils.readVarint(pos, data);
                    int metaType = data[vl.position] & 255;
                    int idx = vl.position + 1;
                    if(metaType == 255) {
                        int metaTypeForName = data[idx] & 255;
                        VarLenValue vl2 = AppUtils.readVarint(idx + 1, data);
                        int len = (int) vl2.value;
                        int dataStart = vl2.position;
                        // Meta type 3 is the track name, and finding it ends the scan.
                        if(metaTypeForName != 3) {
                            pos = dataStart + len;
                        } else {
                            byte[] nameBytes = Arrays.copyOfRange(data, dataStart, dataStart + len);
                            try {
                                trackName = new String(nameBytes, encoding);
                            } catch (Exception ignored) {
                                trackName = new String(nameBytes, "ISO-8859-1");
                            }
                            break;
                        }
                    } else if(metaType == 240 || metaType == 247) {
                        VarLenValue vl2 = AppUtils.readVarint(idx, data);
                        pos = vl2.position + (int) vl2.value;
                    } else {
                        // A data byte here means running status, which this scan does not follow,
                        // so the name search stops.
                        if(metaType < 128) break;
                        int status = metaType & 240;
                        // Program change and channel pressure (192, 208) carry one data byte;
                        // other channel messages carry two.
                        idx += (status == 192 || status == 208) ? 1 : 2;
                        pos = idx;
                    }
                } catch (InterruptedException e) {
                    throw e;
                } catch (Exception e2) {
                     break;
                }
            }
            // A name that fails the exact regex is compared again with only its letters kept; for
            // example, "Chords 1" becomes "chords" and counts as a chord track.
            String clean = trackName.trim().toLowerCase();
            boolean isChordTrack = false;
            if(!clean.isEmpty()) {
                if(chordPattern.matcher(clean).matches()) {
                    isChordTrack = true;
                } else {
                    String alpha = clean.replaceAll("[^a-z]", "");
                    if(alpha.equals("chord") || alpha.equals("chords") || alpha.equals("chordname")) {
                        isChordTrack = true;
                    }
                }
            }
            // The second pass restarts at the track start with tick 0 and no running status, so
            // running status never carries over between tracks.
            pos = trackStart;
            Integer runningStatus = null;
            long currentTick = 0L;
            ByteArrayOutputStream sysexBuffer = null;
            while(pos < trackEnd) {
                if(Thread.interrupted()) throw new InterruptedException();
                VarLenValue vl = AppUtils.readVarint(pos, data);
                // Delta times are summed into an absolute tick within the track.
                currentTick += vl.value;
                pos = vl.position;
                // A delta at the very end of the chunk with no event after it ends the track.
                if(pos >= trackEnd) break;
                int eventTypeMaybe = data[pos] & 255;
                int eventType;
                if(eventTypeMaybe < 128) {
                    // A data byte reuses the previous status. pos is not advanced, so the byte is
                    // consumed as data below.
                    if(runningStatus == null) throw new IllegalArgumentException(Utils.appendInt("Running status error at ", pos));
                    eventType = runningStatus;
                } else {
                    pos++;
                    eventType = eventTypeMaybe;
                }
                if(eventType == 255) {
                    int type = data[pos] & 255;
                    pos++;
                    VarLenValue vl2 = AppUtils.readVarint(pos, data);
                    int len = (int) vl2.value;
                    int dataStart = vl2.position;
                    pos = dataStart + len;
                    byte[] metaData = Arrays.copyOfRange(data, dataStart, pos);
                    // Set-tempo metas carry a 24-bit microseconds-per-quarter value; for example,
                    // bytes 7, 161 and 32 give 7*65536 + 161*256 + 32 = 500000.
                    if(type == 81 && len == 3) {
                        long tempo = (metaData[0] & 255L) << 16 | (metaData[1] & 255L) << 8 | (metaData[2] & 255L);
                        tempoChanges.add(new TempoChange(currentTick, tempo));
                    }
                    // Handles text (1), lyric (5) and marker (6) metas. Every '<' is turned into a
                    // space before anything else is done with the text.
                    if(type == 1 || type == 5 || type == 6) {
                        String text;
                        try {
                            text = new String(metaData, encoding);
                        } catch (Exception ignored) {
                            text = new String(metaData, "ISO-8859-1");
                        }
                        text = text.replace('<', ' ');
                        if(type == 5) {
                            // In chord tracks, lyrics and texts become chord names with their line
                            // breaks removed, and blank ones are dropped.
                            if(isChordTrack) {
                                String cleanChord = text.replace("\r", "").replace("\n", "").trim();
                                if(!cleanChord.isEmpty()) chordTextEvents.add(new TextEvent(currentTick, cleanChord));
                            } else {
                                // Strict parsing pulls recognized tags out as "@key value" meta
                                // events, but leaves "@m" in the lyric. Each tag is then cut up to
                                // the next '@', and the rest is kept as a lyric only if it has
                                // visible text or a line break.
                                LinkedHashMap<String, String> foundTags = parseTextTags(text, true);
                                if(!foundTags.isEmpty()) {
                                    for(Map.Entry entry : foundTags.entrySet()) {
                                        textMetaEvents.add(new TextEvent(currentTick, "@" + entry.getKey() + " " + entry.getValue()));
                                    }
                                    for(String tagKey : foundTags.keySet()) {
                                        text = text.replaceAll("(?i)@" + Pattern.quote(tagKey) + "[^@]*", "");
                                    }
                                    if(!text.trim().isEmpty() || text.contains("\r") || text.contains("\n")) {
                                       rawLyricEvents.add(new TextEvent(currentTick, text));
                                    }
                                } else rawLyricEvents.add(new TextEvent(currentTick, text));
                            }
                        } else if(type == 1) {
                            if(isChordTrack) {
                               String cleanChord = text.replace("\r", "").replace("\n", "").trim();
                               if(!cleanChord.isEmpty()) chordTextEvents.add(new TextEvent(currentTick, cleanChord));
                            } else rawTextEvents.add(new TextEvent(currentTick, text));
                        } else if(!isChordTrack) {
                           // Markers outside chord tracks become meta text unless blank; in chord
                           // tracks they are dropped.
                           if(!text.trim().isEmpty()) textMetaEvents.add(new TextEvent(currentTick, text));
                        }
                    }
                    // Meta and sysex events cancel running status, so a data byte directly after
                    // one throws.
                    runningStatus = null;
                } else if(eventType == 240 || eventType == 247) {
                    VarLenValue vl2 = AppUtils.readVarint(pos, data);
                    int len = (int) vl2.value;
                    int dataStart = vl2.position;
                    // The length is clamped to the track end, so a bad length cannot read into the
                    // next chunk.
                    pos = Math.min(trackEnd, len + dataStart);
                    byte[] chunk = Arrays.copyOfRange(data, dataStart, pos);
                    // F0 starts a new buffered message and discards any unfinished one. An F7
                    // packet continues an open buffer; with no buffer open, a packet starting with
                    // F0 is taken as a whole message at once.
                    if(eventType == 240) {
                        sysexBuffer = new ByteArrayOutputStream();
                        sysexBuffer.write(240);
                        sysexBuffer.write(chunk, 0, chunk.length);
                    } else if(sysexBuffer != null) {
                        sysexBuffer.write(chunk, 0, chunk.length);
                    } else if(chunk.length > 0 && (chunk[0] & 255) == 240) {
                        byte[] fullSysex = ensureSysexEnd(chunk);
                        sysexEvents.add(fullSysex);
                        if(fullSysex.length > 2) parseSysexSettings(Arrays.copyOfRange(fullSysex, 1, fullSysex.length - 1), detectedMuteTracks, detectedVolumeTracks);
                    }
                    // A buffered message completes when its chunk ends in 247 or the track ends.
                    // It is then terminated by ensureSysexEnd, and the settings scan gets it
                    // without its first and last byte.
                    boolean isEnd = chunk.length > 0 && (chunk[chunk.length - 1] & 255) == 247;
                    if(sysexBuffer != null && (isEnd || pos >= trackEnd)) {
                        byte[] completeSysex = ensureSysexEnd(sysexBuffer.toByteArray());
                        // A message of only F0 and F7 (length 2) is ignored.
                        if(completeSysex.length > 2) {
                            sysexEvents.add(completeSysex);
                            parseSysexSettings(Arrays.copyOfRange(completeSysex, 1, completeSysex.length - 1), detectedMuteTracks, detectedVolumeTracks);
                            // GM1 on, GM2 on, GS reset and XG on select the synth mode
                            if(completeSysex.length >= 6 && (completeSysex[0] & 255) == 240 && (completeSysex[1] & 255) == 126 && (completeSysex[2] & 255) == 127 && (completeSysex[3] & 255) == 9 && (completeSysex[4] & 255) == 1) defaultGm = 1;
                            else if(completeSysex.length >= 6 && (completeSysex[0] & 255) == 240 && (completeSysex[1] & 255) == 126 && (completeSysex[2] & 255) == 127 && (completeSysex[3] & 255) == 9 && (completeSysex[4] & 255) == 3) defaultGm = 2;
                            else if(completeSysex.length >= 9 && (completeSysex[0] & 255) == 240 && (completeSysex[1] & 255) == 65 && (completeSysex[3] & 255) == 66 && (completeSysex[4] & 255) == 18 && (completeSysex[5] & 255) == 64 && (completeSysex[6] & 255) == 0 && (completeSysex[7] & 255) == 127) defaultGm = 4;
                            else if(completeSysex.length >= 9 && (completeSysex[0] & 255) == 240 && (completeSysex[1] & 255) == 67 && (completeSysex[3] & 255) == 76 && (completeSysex[4] & 255) == 0 && (completeSysex[5] & 255) == 0 && (completeSysex[6] & 255) == 126) defaultGm = 3;
                        }
                        sysexBuffer = null;
                    }
                    runningStatus = null;
                } else {
                    // In both branches pos sits at the first data byte, so skipping one or two
                    // bytes lands on the next delta time.
                    if(eventType >= 128) {
                        runningStatus = eventType;
                        int status = eventType & 240;
                        pos += (status == 192 || status == 208) ? 1 : 2;
                    } else {
                        int status = runningStatus & 240;
                        if(status == 192 || status == 208) {
                            pos++;
                        } else {
                            pos += 2;
                        }
                    }
                }
            }
        }
        // With no lyric events but some text events, the text events serve as lyrics. '@'-prefixed
        // ones have their tags extracted, and those with no known tag become meta text. When both
        // kinds exist, only non-blank text events are kept, as meta text.
        if(rawLyricEvents.isEmpty() && !rawTextEvents.isEmpty()) {
            for(TextEvent event : rawTextEvents) {
                String text = event.text;
                if(text.startsWith("@")) {
                    LinkedHashMap<String, String> foundTags = parseTextTags(text, true);
                    if(!foundTags.isEmpty()) {
                        for(Map.Entry<String, String> eventTag : foundTags.entrySet()) textMetaEvents.add(new TextEvent(event.tick, "@" + eventTag.getKey() + " " + eventTag.getValue()));
                        for(String tagKey : foundTags.keySet()) text = text.replaceAll("(?i)@" + Pattern.quote(tagKey) + "[^@]*", "");
                        if(!text.trim().isEmpty() || text.contains("\r") || text.contains("\n")) rawLyricEvents.add(new TextEvent(event.tick, text));
                    } else textMetaEvents.add(event);
                } else rawLyricEvents.add(event);
            }
        } else if(!rawLyricEvents.isEmpty() && !rawTextEvents.isEmpty()) {
            for(TextEvent be : rawTextEvents) if(!be.text.trim().isEmpty()) textMetaEvents.add(be);
        }
        Collections.sort(rawLyricEvents, new KeyComparator(5));
        Collections.sort(tempoChanges, new KeyComparator(6));
        Collections.sort(textMetaEvents, new KeyComparator(7));
        // When there are no tempo events or the first is after tick 0, the default 500000
        // microseconds per quarter is inserted at tick 0, i.e. 60,000,000 / 500,000 = 120 beats
        // per minute.
        if(tempoChanges.isEmpty() || tempoChanges.get(0).tick != 0L) tempoChanges.add(0, new TempoChange(0L, 500000L));
        // Song tags come from every meta text containing '@', joined with spaces and parsed
        // non-strictly, so "@m" counts here. x is not copied, and a repeated tag overwrites the
        // earlier value.
        LinkedHashMap<String, String> automaticTags = new LinkedHashMap<>();
        if(!textMetaEvents.isEmpty()) {
            StringBuilder metaSb = new StringBuilder();
            for(TextEvent mte : textMetaEvents) if(mte.text.contains("@")) {
                if(metaSb.length() > 0) metaSb.append(' ');
                metaSb.append(mte.text);
            }
            LinkedHashMap<String, String> parsed = parseTextTags(metaSb.toString(), false);
            for(String tagKey : new String[]{"t", "s", "l", "m", "lag", "lan", "sty"}) if(parsed.containsKey(tagKey)) automaticTags.put(tagKey, parsed.get(tagKey).trim());
        }
        ArrayList<TextEvent> filteredLyricEvents = new ArrayList<>();
        ArrayList<TextEvent> textMarkers = new ArrayList<>();
        String[] specialTagNames = {"lag", "lan", "sty", "t", "s", "l", "x"};
        // Each lyric loses its recognized tags except m. Text whose trimmed form starts with '#'
        // becomes a marker, with its untrimmed text, instead of a lyric.
        for(TextEvent le : rawLyricEvents) {
            String text = le.text;
            for(String tagKey : specialTagNames) text = text.replaceAll("(?i)@" + Pattern.quote(tagKey) + "[^@]*", "");
            String trimmed = text.trim();
            if(!trimmed.isEmpty() && trimmed.charAt(0) == '#') {
                textMarkers.add(new TextEvent(le.tick, text));
                continue;
            }
            // Empty strings are dropped. A single space, blank text with a line break, and text
            // starting with '/' or '\' are kept. '@' text is kept only for @m, @w or @c. Text with
            // no letters or digits is kept only if every character is in the punctuation set, so
            // "..." stays and "*" goes. Kept events hold the tag-stripped, untrimmed text.
            if(text.isEmpty() && !text.contains("\r") && !text.contains("\n")) continue;
            if(text.equals(" ")) {
            } else {
                String checkTrimmed = text.trim();
                if(checkTrimmed.isEmpty()) {
                    if(!text.contains("\r") && !text.contains("\n")) continue;
                } else if(checkTrimmed.startsWith("/") || checkTrimmed.startsWith("\\")) {
                } else if(checkTrimmed.charAt(0) == '#') continue;
                else if(checkTrimmed.charAt(0) == '@') {
                    if(checkTrimmed.length() > 1) {
                        char tagChar = Character.toLowerCase(checkTrimmed.charAt(1));
                        if(tagChar != 'm' && tagChar != 'w' && tagChar != 'c') continue;
                    } else continue;
                } else {
                    int letters = 0;
                    int digits = 0;
                    for(char c : checkTrimmed.toCharArray()) {
                        if(Character.isLetter(c)) letters++;
                        if(Character.isDigit(c)) digits++;
                    }
                    if(letters == 0 && digits == 0) {
                        boolean allPunctuation = true;
                        for(char c : checkTrimmed.toCharArray()) if(":!?%().,'`’\"-~ ".indexOf(c) == -1) {
                            allPunctuation = false;
                            break;
                        }
                        if(!allPunctuation) continue;
                    }
                }
            }
            filteredLyricEvents.add(new TextEvent(le.tick, text));
        }
        // Lyrics, chords and markers each get a millisecond time from computeMillis against the
        // tempo list. Markers keep the order of the sorted lyrics they came from.
        MidiSong midiSong = new MidiSong();
        midiSong.ticksPerQuarter = timePerQuarter;
        for(TextEvent le : filteredLyricEvents) {
            double msTime = computeMillis(timePerQuarter, le.tick, tempoChanges);
            midiSong.lyrics.add(new TimedText(le.tick, msTime, le.text));
        }
        Collections.sort(chordTextEvents, new KeyComparator(8));
        for(TextEvent ce : chordTextEvents) {
            double msTime = computeMillis(timePerQuarter, ce.tick, tempoChanges);
            midiSong.chords.add(new TimedText(ce.tick, msTime, ce.text));
        }
        for(TextEvent me : textMarkers) {
            double msTime = computeMillis(timePerQuarter, me.tick, tempoChanges);
            midiSong.markers.add(new TimedText(me.tick, msTime, me.text));
        }
        ArrayList<TempoChange> sortedTempos = new ArrayList<>(tempoChanges);
        Collections.sort(sortedTempos, new KeyComparator(10));
        if(sortedTempos.isEmpty() || sortedTempos.get(0).tick != 0L) sortedTempos.add(0, new TempoChange(0L, 500000L));
        // Each entry stores a change's tick, tempo and accumulated start time. With 480 ticks per
        // quarter and changes at tick 0 (500000) and tick 1920 (250000), the second starts at
        // 1920*500000/(480*1000) = 2000 ms. Two changes at one tick get entries with the same
        // start time.
        ArrayList<TempoSegment> tempoMap = new ArrayList<>();
        double accumulatedMs = 0.0;
        long accumulatedTicks = 0L;
        long lastTempo = 500000L;
        for(TempoChange tc : sortedTempos) {
            if(tc.tick > accumulatedTicks) {
                accumulatedMs += (double) ((tc.tick - accumulatedTicks) * lastTempo) / ((double) timePerQuarter * 1000.0);
            }
            lastTempo = tc.tempo;
            accumulatedTicks = tc.tick;
            tempoMap.add(new TempoSegment(tc.tick, lastTempo, accumulatedMs));
        }
        midiSong.tempoMap = tempoMap;
        midiSong.tags = automaticTags;
        midiSong.channelEnabled = detectedMuteTracks;
        midiSong.channelLevels = detectedVolumeTracks;
        midiSong.sysexMessages = sysexEvents;
        midiSong.synthMode = defaultGm;
        return midiSong;
    }
    
    public static LinkedHashMap<String, String> parseTextTags(String input, boolean strict) {
        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        String[] sortedTags = metaTags.clone();
        Arrays.sort(sortedTags, new KeyComparator(9));
        int len = input.length();
        int i = 0;
        while(true) {
            i = input.indexOf(64, i);
            if(i == -1) break;
            i++;
            String foundTag = null;
            int foundTagEnd = -1;
            for(String tag : sortedTags) {
                int end = i + tag.length();
                if(end <= len && input.substring(i, end).equalsIgnoreCase(tag)) {
                     if(!strict || (!tag.equals("m") && !tag.equals("w") && !tag.equals("c"))) {
                        foundTag = tag;
                        foundTagEnd = end;
                        break;
                    }
                }
            }
            if(foundTag != null) {
                int nextEventIdx = input.indexOf(64, foundTagEnd);
                String value;
                if(nextEventIdx == -1) {
                    value = input.substring(foundTagEnd).trim();
                    i = len;
                } else {
                    value = input.substring(foundTagEnd, nextEventIdx).trim();
                    i = nextEventIdx;
                }
                result.put(foundTag, value);
            }
        }
        return result;
    }
    
    /**
     * Expects changes ordered by tick with the first at tick 0. For each segment it adds the ticks
     * covered up to the target, times microseconds per tick divided by 1000. With 480 ticks per
     * quarter, 500000 at tick 0 and a target of tick 960, the result is 960 * 500000/480/1000 =
     * 1000 ms. A target at tick 0 gives 0.
     */
    public static double computeMillis(int ticksPerQuarter, long tick, ArrayList<TempoChange> tempoChanges) {
        double totalMs = 0.0;
        for(int i = 0; i < tempoChanges.size(); i++) {
            long startTick = tempoChanges.get(i).tick;
            long tempo = tempoChanges.get(i).tempo;
            long endTick = (i + 1 < tempoChanges.size()) ? tempoChanges.get(i + 1).tick : tick;
            if(tick <= startTick) break;
            totalMs += (double) (Math.min(tick, endTick) - startTick) * ((tempo / (double) ticksPerQuarter) / 1000.0);
            if(tick <= endTick) break;
        }
        return totalMs;
    }

    // Reads per-part settings from Roland (65) and Yamaha (67) system exclusive data
    public static void parseSysexSettings(byte[] sysexBuffer, boolean[] trackMutes, int[] trackVolumes) {
        byte[] sysex = sysexBuffer;
        // Buffers under 6 bytes cannot hold either layout. Every offset is tried as a message
        // start, and callers pass the message without its first and last byte.
        if (sysex.length < 6) return;
        for (int i = 0; i + 5 < sysex.length; ++i) {
            int group, channel, track, value;
            int manufacturer = sysex[i] & 0xFF;
            switch (manufacturer) {
                case 65: {
                    if (i + 7 >= sysex.length) break;
                    if ((sysex[i + 2] & 0xFF) != 66) break;
                    if ((sysex[i + 3] & 0xFF) != 18) break;
                    if ((sysex[i + 4] & 0xFF) != 64) break;
                    if ((sysex[i + 6] & 0xFF) != 21) break;
                    // The high nibble at i+5 picks a block of 16 (16→0, 32→1, 64→2, 80→3,
                    // otherwise nibble minus 1). The low nibble picks the channel (0→9, 1-9→0-8,
                    // 10-15 unchanged). For example, 0x1A gives track 10 and 0x10 gives track 9.
                    // Results outside 0-127, such as from a high nibble of 0, are ignored.
                    group = sysex[i + 5] & 240;
                    if (group == 16) {
                        group = 0;
                    } else if (group == 32) {
                        group = 1;
                    } else if (group == 64) {
                        group = 2;
                    } else if (group == 80) {
                        group = 3;
                    } else {
                        group = (sysex[i + 5] & 255) >> 4;
                        --group;
                    }
                    channel = sysex[i + 5] & 15;
                    channel = channel == 0 ? 9 : (channel <= 9 ? --channel : channel);
                    track = group * 16 + channel;
                    if (track < 0) break;
                    if (track >= 128) break;
                    value = sysex[i + 7] & 255;
                    // The value at i+7 sets the level; the enabled flag is true for any nonzero
                    // value.
                    trackMutes[track] = value != 0;
                    trackVolumes[track] = value;
                    break;
                }
                case 67: {
                    if (i + 6 >= sysex.length) break;
                    if ((sysex[i + 2] & 0xFF) != 76) break;
                    if ((sysex[i + 3] & 0xFF) != 8) break;
                    if ((sysex[i + 5] & 0xFF) != 7) break;
                    // The track comes straight from i+4 and the value from i+6, with the same
                    // level and flag update.
                    track = sysex[i + 4] & 255;
                    if (track >= 128) break;
                    value = sysex[i + 6] & 255;
                    trackMutes[track] = value != 0;
                    trackVolumes[track] = value;
                    break;
                }
            }
        }
    }

    /**
     * Returns the same array when it is empty or already ends in 247. Otherwise it returns a copy
     * one byte longer whose last byte is -9, the signed form of 247.
     */
    public static byte[] ensureSysexEnd(byte[] sysex) {
        if (sysex.length == 0) {
            return sysex;
        }
        if ((sysex[sysex.length - 1] & 255) == 247) {
            return sysex;
        }
        byte[] terminated = Arrays.copyOf(sysex, sysex.length + 1);
        terminated[terminated.length - 1] = -9;
        return terminated;
    }
}
