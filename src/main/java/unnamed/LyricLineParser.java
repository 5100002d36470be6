package unnamed;

import java.util.ArrayList;

/**
 * Builds lyric lines from the syllables MidiChordParser keeps in ChordChart.chords. A syllable
 * starting with '/' or '\' starts a new line, and so does a line break in a syllable's text.
 * "@m", "@w" or "@c" tags the next line that gets a word. A word lasts until the next syllable
 * at a later tick starts, but the last word of a line ends at most one beat (resolution ticks)
 * after its start, so a line is done when its singing ends, not when the next line starts.
 */
public final class LyricLineParser {

    private LyricLineParser() {
    }

    public static ArrayList<LyricLine> parseLines(ArrayList<TimedText> events, String lan, int resolution) {
        ArrayList<LyricLine> lines = new ArrayList<LyricLine>();
        if (events == null) return lines;
        // Words of the line being collected, with the index of the event each came from.
        ArrayList<String> texts = new ArrayList<String>();
        ArrayList<Integer> owners = new ArrayList<Integer>();
        String lineTag = null;
        String pendingTag = null;
        for (int i = 0; i < events.size(); i++) {
            String text = events.get(i).text;
            if (text == null) continue;
            String rest = stripLeading(text);
            if (rest.startsWith("/") || rest.startsWith("\\")) {
                addLine(lines, events, texts, owners, lineTag, resolution);
                text = rest.substring(1);
                rest = stripLeading(text);
            }
            if (rest.length() >= 2 && rest.charAt(0) == '@' && "mwc".indexOf(Character.toLowerCase(rest.charAt(1))) != -1) {
                pendingTag = "@" + Character.toLowerCase(rest.charAt(1));
                text = rest.substring(2);
            }
            String[] parts = text.split("\r\n|\r|\n", -1);
            for (int p = 0; p < parts.length; p++) {
                if (p > 0) {
                    addLine(lines, events, texts, owners, lineTag, resolution);
                }
                // A line starts at its first visible character.
                String part = texts.isEmpty() ? stripLeading(parts[p]) : parts[p];
                if (part.isEmpty()) continue;
                if (texts.isEmpty()) {
                    lineTag = pendingTag;
                    pendingTag = null;
                }
                texts.add(part);
                owners.add(i);
            }
        }
        addLine(lines, events, texts, owners, lineTag, resolution);
        return lines;
    }

    // Turns the collected words into a line, then clears them. Nothing is added for no words.
    private static void addLine(ArrayList<LyricLine> lines, ArrayList<TimedText> events, ArrayList<String> texts,
                                ArrayList<Integer> owners, String tag, int resolution) {
        if (texts.isEmpty()) return;
        LyricLine line = new LyricLine();
        for (int j = 0; j < texts.size(); j++) {
            int i = owners.get(j);
            TimedText ev = events.get(i);
            int next = i + 1;
            while (next < events.size() && events.get(next).timeUs <= ev.timeUs) next++;
            long endTick;
            double endMs;
            boolean last = j == texts.size() - 1;
            if (next < events.size()) {
                TimedText nextEv = events.get(next);
                endTick = nextEv.timeUs;
                endMs = nextEv.time;
                if (last && resolution > 0 && endTick - ev.timeUs > resolution) {
                    endMs = ev.time + (endMs - ev.time) * resolution / (double)(endTick - ev.timeUs);
                    endTick = ev.timeUs + resolution;
                }
            } else {
                // The song's last syllable: one beat, at the pace of the syllables before it
                // (500 ms per beat when there is none).
                endTick = ev.timeUs + Math.max(0, resolution);
                double beatMs = 500.0;
                if (i > 0 && ev.timeUs > events.get(i - 1).timeUs && resolution > 0) {
                    TimedText prev = events.get(i - 1);
                    beatMs = (ev.time - prev.time) * resolution / (double)(ev.timeUs - prev.timeUs);
                }
                endMs = ev.time + beatMs;
            }
            line.words.add(new LyricWord(texts.get(j), ev.time, endMs, ev.timeUs, endTick));
        }
        line.startMs = line.words.get(0).startMs;
        line.endMs = line.words.get(line.words.size() - 1).endMs;
        line.tag = tag;
        line.hasTag = tag != null;
        lines.add(line);
        texts.clear();
        owners.clear();
    }

    private static String stripLeading(String s) {
        int k = 0;
        while (k < s.length() && Character.isWhitespace(s.charAt(k))) k++;
        return s.substring(k);
    }
}
