/*
 * Builds a MivoTro folder fixture on disk. create writes a type 1 MIDI song under songs/ through
 * writeSong, then writes user_content.json listing that song's absolute path and byte size. The
 * JSON therefore has to be written after the song. SYLLABLES and TICKS are parallel arrays that
 * writeSong reads by the same index.
 */
package com.mivotro.android;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/** Makes a sample MivoTro folder: one user song, a short MIDI file with lyrics, and its user_content.json. */
public final class SampleFolder {

    /** Lyric syllables of the song and the tick each starts at (480 ticks a beat, 120 bpm). */
    static final String[] SYLLABLES = {"/Hel", "lo ", "world", "/Sec", "ond ", "line"};
    /**
     * Worked example: at 480 ticks a beat, 3840 ticks is 8 beats, or 4 seconds at 120 bpm; each
     * note lasts 200 ticks after its start.
     */
    static final long[] TICKS = {3840, 4080, 4320, 5280, 5520, 6000};

    /** Writes root/songs/Test - Me.mid and root/user_content.json; returns root. */
    public static File create(File root) throws Exception {
        File song = new File(root, "songs/Test - Me.mid");
        // Creates root and songs/ if missing; the boolean result is not checked.
        song.getParentFile().mkdirs();
        writeSong(song);
        // song.length() is read after writeSong, so the size field matches the file on disk.
        String json = "[{\"code\":1,\"title\":\"Test\",\"singer\":\"Me\",\"path\":\"" + song.getAbsolutePath()
                + "\",\"ext\":\"mid\",\"size\":" + song.length() + "}]";
        try (FileOutputStream out = new FileOutputStream(new File(root, "user_content.json"))) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return root;
    }

    public static void writeSong(File file) throws Exception {
        Sequence sequence = new Sequence(Sequence.PPQ, 480);
        Track head = sequence.createTrack();
        // Type 0x51 is the standard MIDI set-tempo meta event; its three data bytes give
        // microseconds per quarter note.
        head.add(meta(0x51, new byte[] {0x07, (byte) 0xA1, 0x20}, 0));
        // Type 0x05 is the standard lyric meta event; this one sits at tick 0 on the first track,
        // apart from the syllables.
        head.add(meta(0x05, "@tTest@sMe".getBytes(StandardCharsets.ISO_8859_1), 0));
        Track words = sequence.createTrack();
        // The second track gets a track-name event (type 0x03) and program 0 on channel 0 before
        // its notes.
        words.add(meta(0x03, "Words".getBytes(StandardCharsets.ISO_8859_1), 0));
        words.add(new MidiEvent(new ShortMessage(ShortMessage.PROGRAM_CHANGE, 0, 0, 0), 0));
        for (int i = 0; i < SYLLABLES.length; i++) {
            // Each syllable gets a lyric event at its tick plus a note 60, velocity 100, on
            // channel 0, switched off 200 ticks later.
            words.add(meta(0x05, SYLLABLES[i].getBytes(StandardCharsets.ISO_8859_1), TICKS[i]));
            words.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 100), TICKS[i]));
            words.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 60, 0), TICKS[i] + 200));
        }
        // File type 1 keeps the two tracks separate in the written file.
        MidiSystem.write(sequence, 1, file);
    }

    private static MidiEvent meta(int type, byte[] data, long tick) throws Exception {
        // The meta message's length is the whole data array.
        return new MidiEvent(new MetaMessage(type, data, data.length), tick);
    }

    private SampleFolder() {
    }
}
