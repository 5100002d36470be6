/*
 * Stand-in for the BASSMIDI add-on of the BASS audio library (com.un4seen.bass), which no package
 * registry serves. It makes no sound. MIDI streams are real BASS.Chan entries whose length comes
 * from the file read with javax.sound.midi; soundfont handles know the preset names listed in the
 * SF2 file; events, fonts and the filter the app sets are kept. Only the members the app calls
 * exist, with the signatures the app uses.
 */
package com.un4seen.bass;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Track;

public class BASSMIDI {
    public static final int BASS_ATTRIB_MIDI_VOICES = 0x12003;
    public static final int BASS_MIDI_EVENTS_RAW = 0x10000;
    public static final int BASS_MIDI_FONT_MMAP = 0x20000;
    public static final int MIDI_EVENT_DRUMS = 6;
    public static final int MIDI_EVENT_VOLUME = 12;

    public static class BASS_MIDI_FONT {
        public int font;
        public int preset;
        public int bank;
    }

    public static class BASS_MIDI_EVENT {
        public int event;
        public int param;
        public int chan;
    }

    public interface MIDIFILTERPROC {
        boolean MIDIFILTERPROC(int handle, int track, BASS_MIDI_EVENT event, boolean seeking, Object user);
    }

    // Soundfont handle -> (bank << 16 | preset) -> preset name, read from the SF2 "phdr" chunk.
    static final Map<Integer, Map<Integer, String>> FONTS = new HashMap<>();
    static BASS_MIDI_FONT[] defaultFonts;

    public static int BASS_MIDI_GetVersion() {
        return 0x01000000;
    }

    public static int BASS_MIDI_StreamCreateFile(String file, long offset, long length, int flags, int freq) {
        synchronized (BASS.LOCK) {
            if (!BASS.initialized) {
                BASS.fail(BASS.ERR_INIT);
                return 0;
            }
            File f = new File(file);
            if (!f.isFile() || offset < 0 || offset > f.length()) {
                BASS.fail(BASS.ERR_FILEOPEN);
                return 0;
            }
            return createMidi(f, offset, length, flags, freq > 0 ? freq : BASS.outputFreq);
        }
    }

    static boolean isMidiFile(File f) {
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(f)) {
            return in.read(head) == 4 && new String(head, StandardCharsets.ISO_8859_1).equals("MThd");
        } catch (IOException e) {
            return false;
        }
    }

    /** Reads the file (or the slice offset..offset+length) and adds a stereo stream. Call under BASS.LOCK. */
    static int createMidi(File f, long offset, long length, int flags, int freq) {
        Sequence seq;
        try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
            long size = length > 0 ? Math.min(length, raf.length() - offset) : raf.length() - offset;
            byte[] data = new byte[(int) size];
            raf.seek(offset);
            raf.readFully(data);
            seq = MidiSystem.getSequence(new ByteArrayInputStream(data));
        } catch (IOException e) {
            BASS.fail(BASS.ERR_FILEOPEN);
            return 0;
        } catch (Exception e) {
            BASS.fail(BASS.ERR_FILEFORM);
            return 0;
        }
        double secs = seq.getMicrosecondLength() / 1e6;
        int frameBytes = 2 * ((flags & BASS.BASS_SAMPLE_FLOAT) != 0 ? 4 : 2);
        BASS.Chan c = new BASS.Chan(freq, 2, flags, (long) (secs * freq) * frameBytes);
        c.midi = true;
        c.midiTicks = seq.getTickLength();
        c.midiPpq = seq.getDivisionType() == Sequence.PPQ ? seq.getResolution() : 0;
        c.midiSeconds = secs;
        c.midiTempo = firstTempo(seq);
        if (defaultFonts != null) c.fonts = defaultFonts.clone();
        return BASS.add(c).handle;
    }

    /** Tempo (microseconds per quarter) in effect at tick 0; 500000 when the file sets none there. */
    static int firstTempo(Sequence seq) {
        long bestTick = Long.MAX_VALUE;
        int tempo = 500000;
        for (Track t : seq.getTracks()) {
            for (int i = 0; i < t.size(); i++) {
                MidiEvent ev = t.get(i);
                if (ev.getTick() > 0 || !(ev.getMessage() instanceof MetaMessage)) continue;
                MetaMessage m = (MetaMessage) ev.getMessage();
                byte[] d = m.getData();
                if (m.getType() == 0x51 && d.length >= 3 && ev.getTick() < bestTick) {
                    bestTick = ev.getTick();
                    tempo = (d[0] & 0xFF) << 16 | (d[1] & 0xFF) << 8 | (d[2] & 0xFF);
                }
            }
        }
        return tempo;
    }

    /** Midi stream lookup; sets the handle error when the handle is not a MIDI stream. Call under BASS.LOCK. */
    static BASS.Chan midi(int handle) {
        BASS.Chan c = BASS.CHANNELS.get(handle);
        if (c == null || !c.midi) {
            BASS.fail(BASS.ERR_HANDLE);
            return null;
        }
        return c;
    }

    /** Handle 0 sets the default fonts, which streams created later start with. */
    public static boolean BASS_MIDI_StreamSetFonts(int handle, BASS_MIDI_FONT[] fonts, int count) {
        synchronized (BASS.LOCK) {
            if (fonts == null || count < 0 || count > fonts.length) return BASS.fail(BASS.ERR_ILLPARAM);
            BASS_MIDI_FONT[] copy = new BASS_MIDI_FONT[count];
            for (int i = 0; i < count; i++) {
                if (!FONTS.containsKey(fonts[i].font)) return BASS.fail(BASS.ERR_HANDLE);
                copy[i] = new BASS_MIDI_FONT();
                copy[i].font = fonts[i].font;
                copy[i].preset = fonts[i].preset;
                copy[i].bank = fonts[i].bank;
            }
            if (handle == 0) {
                defaultFonts = copy;
                return BASS.ok();
            }
            BASS.Chan c = midi(handle);
            if (c == null) return false;
            c.fonts = copy;
            return BASS.ok();
        }
    }

    /** Keeps the last param sent per channel and event type. */
    public static boolean BASS_MIDI_StreamEvent(int handle, int chan, int event, int param) {
        synchronized (BASS.LOCK) {
            BASS.Chan c = midi(handle);
            if (c == null) return false;
            if (chan < 0) return BASS.fail(BASS.ERR_ILLPARAM);
            c.midiEvents.put((long) chan << 32 | (event & 0xFFFFFFFFL), param);
            return BASS.ok();
        }
    }

    /**
     * Accepts raw MIDI bytes (the only mode the app uses) and returns the number of messages in
     * them, counted by their status bytes (0xF7 ends a SysEx and starts nothing).
     */
    public static int BASS_MIDI_StreamEvents(int handle, int mode, ByteBuffer events, int length) {
        synchronized (BASS.LOCK) {
            if (midi(handle) == null) return -1;
            if (mode != BASS_MIDI_EVENTS_RAW || events == null || length < 0
                    || events.position() + length > events.limit()) {
                BASS.fail(BASS.ERR_ILLPARAM);
                return -1;
            }
            int count = 0;
            for (int i = 0; i < length; i++) {
                int b = events.get(events.position() + i) & 0xFF;
                if (b >= 0x80 && b != 0xF7) count++;
            }
            BASS.ok();
            return count;
        }
    }

    /** Stores the filter. No events are rendered, so it is never called. */
    public static boolean BASS_MIDI_StreamSetFilter(int handle, boolean seeking, MIDIFILTERPROC proc, Object user) {
        synchronized (BASS.LOCK) {
            BASS.Chan c = midi(handle);
            if (c == null) return false;
            c.filter = proc;
            c.filterUser = user;
            return BASS.ok();
        }
    }

    /** Opens an SF2 soundfont and reads its preset list; flags (BASS_MIDI_FONT_MMAP) change nothing here. */
    public static int BASS_MIDI_FontInit(String file, int flags) {
        synchronized (BASS.LOCK) {
            Map<Integer, String> presets;
            try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
                presets = readPresets(raf);
            } catch (IOException e) {
                BASS.fail(BASS.ERR_FILEOPEN);
                return 0;
            }
            if (presets == null) {
                BASS.fail(BASS.ERR_FILEFORM);
                return 0;
            }
            int h = BASS.nextHandle++;
            FONTS.put(h, presets);
            BASS.ok();
            return h;
        }
    }

    public static boolean BASS_MIDI_FontFree(int handle) {
        synchronized (BASS.LOCK) {
            return FONTS.remove(handle) != null ? BASS.ok() : BASS.fail(BASS.ERR_HANDLE);
        }
    }

    /** Name of a preset in the font, or null when the font does not have it. */
    public static String BASS_MIDI_FontGetPreset(int handle, int preset, int bank) {
        synchronized (BASS.LOCK) {
            Map<Integer, String> presets = FONTS.get(handle);
            if (presets == null) {
                BASS.fail(BASS.ERR_HANDLE);
                return null;
            }
            String name = presets.get(bank << 16 | (preset & 0xFFFF));
            if (name == null) BASS.fail(BASS.ERR_NOTAVAIL);
            else BASS.ok();
            return name;
        }
    }

    /** Preset list of a RIFF "sfbk" file from its pdta/phdr chunk; null if the file is not one. */
    static Map<Integer, String> readPresets(RandomAccessFile raf) throws IOException {
        if (raf.length() < 12 || !id(raf).equals("RIFF")) return null;
        long end = Math.min(raf.length(), 8 + le32(raf));
        if (!id(raf).equals("sfbk")) return null;
        while (raf.getFilePointer() + 8 <= end) {
            String ckId = id(raf);
            long ckSize = le32(raf);
            long next = raf.getFilePointer() + ckSize + (ckSize & 1);
            if (ckId.equals("LIST") && ckSize >= 4 && id(raf).equals("pdta")) {
                long listEnd = Math.min(end, raf.getFilePointer() - 4 + ckSize);
                while (raf.getFilePointer() + 8 <= listEnd) {
                    String subId = id(raf);
                    long subSize = le32(raf);
                    if (subId.equals("phdr")) {
                        Map<Integer, String> presets = new HashMap<>();
                        byte[] rec = new byte[38];
                        // The last record is the terminal "EOP" entry.
                        for (long n = subSize / 38 - 1; n > 0; n--) {
                            raf.readFully(rec);
                            String name = new String(rec, 0, 20, StandardCharsets.ISO_8859_1);
                            int zero = name.indexOf('\0');
                            int preset = (rec[20] & 0xFF) | (rec[21] & 0xFF) << 8;
                            int bank = (rec[22] & 0xFF) | (rec[23] & 0xFF) << 8;
                            presets.put(bank << 16 | preset, (zero >= 0 ? name.substring(0, zero) : name).trim());
                        }
                        return presets;
                    }
                    raf.seek(raf.getFilePointer() + subSize + (subSize & 1));
                }
                return null;
            }
            raf.seek(next);
        }
        return null;
    }

    private static String id(RandomAccessFile raf) throws IOException {
        byte[] b = new byte[4];
        raf.readFully(b);
        return new String(b, StandardCharsets.ISO_8859_1);
    }

    private static long le32(RandomAccessFile raf) throws IOException {
        byte[] b = new byte[4];
        raf.readFully(b);
        return (b[0] & 0xFFL) | (b[1] & 0xFFL) << 8 | (b[2] & 0xFFL) << 16 | (b[3] & 0xFFL) << 24;
    }
}
