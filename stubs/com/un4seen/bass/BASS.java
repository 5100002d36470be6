/*
 * Stand-in for the BASS audio library (com.un4seen.bass), which no package registry serves.
 * It makes no sound. It keeps the state the app reads back: init and the per-thread error code,
 * channel handles, play/pause/stop state, a byte position that advances with wall-clock time
 * while a channel plays, lengths, attributes, FX/DSP handles and silent data. Only the members
 * the app calls exist, with the signatures the app uses.
 */
package com.un4seen.bass;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

public class BASS {
    public static final int BASS_ERROR_ALREADY = 14;
    public static final int BASS_CONFIG_BUFFER = 0;
    public static final int BASS_CONFIG_UPDATEPERIOD = 1;
    public static final int BASS_ATTRIB_VOL = 2;
    public static final int BASS_ATTRIB_BUFFER = 13;
    public static final int BASS_ACTIVE_PLAYING = 1;
    public static final int BASS_SAMPLE_FLOAT = 0x100;
    public static final int BASS_STREAM_DECODE = 0x200000;
    public static final int BASS_DATA_FLOAT = 0x40000000;
    public static final int BASS_FX_DX8_ECHO = 3;
    public static final int BASS_FX_DX8_PARAMEQ = 7;
    public static final int BASS_FX_DX8_REVERB = 8;
    public static final int STREAMPROC_PUSH = -1;

    // Error codes of the stand-in; only BASS_ERROR_ALREADY is public because only it is read.
    static final int OK = 0, ERR_FILEOPEN = 2, ERR_HANDLE = 5, ERR_POSITION = 7, ERR_INIT = 8,
            ERR_ILLPARAM = 20, ERR_NOPLAY = 24, ERR_NOTAVAIL = 37, ERR_DECODE = 38,
            ERR_FILEFORM = 41, ERR_ENDED = 45;
    // BASS_ChannelIsActive results besides BASS_ACTIVE_PLAYING.
    static final int STOPPED = 0, PAUSED = 3;
    // Bits of the BASS_ChannelGetData length argument that are flags, not a byte count.
    static final int DATA_FLAGS = 0xF0000000;
    // Default rate of the output device when BASS_Init is given 0.
    static final int DEFAULT_FREQ = 44100;

    public static class BASS_CHANNELINFO {
        public int chans;
        public int flags;
    }

    public static class BASS_DX8_ECHO {
        public float fWetDryMix;
        public float fFeedback;
        public float fLeftDelay;
        public float fRightDelay;
        public boolean lPanDelay;
    }

    public static class BASS_DX8_REVERB {
        public float fInGain;
        public float fReverbMix;
        public float fReverbTime;
        public float fHighFreqRTRatio;
    }

    public static class BASS_DX8_PARAMEQ {
        public float fCenter;
        public float fBandwidth;
        public float fGain;
    }

    public interface DSPPROC {
        void DSPPROC(int handle, int channel, ByteBuffer buffer, int length, Object user);
    }

    public interface RECORDPROC {
        boolean RECORDPROC(int handle, ByteBuffer buffer, int length, Object user);
    }

    /** One stream or recording channel; its position is kept in bytes. */
    static final class Chan {
        final int handle;
        final int freq;
        final int chans;
        final int flags;
        final long length; // bytes, -1 = endless (push and recording streams)
        int state = STOPPED;
        long basePos; // position when the clock was last started or the position last set
        long startNanos; // wall clock at which PLAYING began
        boolean record;
        boolean push;
        int source; // decoding source of a tempo stream (0 = none)
        boolean freeSource;
        final Map<Integer, Float> attribs = new HashMap<>();
        // MIDI streams only: what was read from the file and what the app sent (kept as state;
        // no call the app makes reads the file values back except through the byte length).
        boolean midi;
        long midiTicks;
        int midiPpq;
        int midiTempo; // microseconds per quarter note at tick 0
        double midiSeconds;
        final Map<Long, Integer> midiEvents = new HashMap<>(); // (chan << 32 | event) -> param
        BASSMIDI.BASS_MIDI_FONT[] fonts;
        BASSMIDI.MIDIFILTERPROC filter;
        Object filterUser;

        Chan(int freq, int chans, int flags, long length) {
            this.handle = nextHandle++;
            this.freq = freq;
            this.chans = chans;
            this.flags = flags;
            this.length = length;
        }

        int bytesPerFrame() {
            return chans * ((flags & BASS_SAMPLE_FLOAT) != 0 ? 4 : 2);
        }

        boolean decode() {
            return (flags & BASS_STREAM_DECODE) != 0;
        }

        /** Current byte position; a playing channel that reached its end becomes stopped. */
        long position() {
            if (state != BASS_ACTIVE_PLAYING) return basePos;
            double secs = (System.nanoTime() - startNanos) / 1e9;
            long pos = basePos + (long) (secs * freq) * bytesPerFrame();
            if (length >= 0 && pos >= length) {
                basePos = length;
                state = STOPPED;
                return length;
            }
            return pos;
        }

        void setPosition(long pos) {
            basePos = pos;
            startNanos = System.nanoTime();
        }
    }

    /** An FX attached to a channel, with the parameters last set. */
    static final class Effect {
        final int channel;
        final int type;
        Object params;

        Effect(int channel, int type) {
            this.channel = channel;
            this.type = type;
        }
    }

    static final Object LOCK = new Object();
    static final Map<Integer, Chan> CHANNELS = new HashMap<>();
    static final Map<Integer, Effect> FX = new HashMap<>();
    static final Map<Integer, Integer> DSP = new HashMap<>(); // DSP handle -> channel
    static final Map<Integer, Integer> CONFIG = new HashMap<>();
    private static final ThreadLocal<int[]> ERROR = ThreadLocal.withInitial(() -> new int[1]);
    static int nextHandle = 1;
    static boolean initialized;
    static int outputFreq = DEFAULT_FREQ;
    static boolean recordInitialized;

    static boolean ok() {
        ERROR.get()[0] = OK;
        return true;
    }

    static boolean fail(int code) {
        ERROR.get()[0] = code;
        return false;
    }

    /** Looks up a channel, setting the handle error when it does not exist. Call under LOCK. */
    static Chan chan(int handle) {
        Chan c = CHANNELS.get(handle);
        if (c == null) fail(ERR_HANDLE);
        return c;
    }

    static Chan add(Chan c) {
        CHANNELS.put(c.handle, c);
        ok();
        return c;
    }

    public static int BASS_ErrorGetCode() {
        return ERROR.get()[0];
    }

    public static int BASS_GetVersion() {
        return 0x01000000;
    }

    public static boolean BASS_Init(int device, int freq, int flags) {
        synchronized (LOCK) {
            if (initialized) return fail(BASS_ERROR_ALREADY);
            initialized = true;
            outputFreq = freq > 0 ? freq : DEFAULT_FREQ;
            return ok();
        }
    }

    public static int BASS_PluginLoad(String file, int flags) {
        synchronized (LOCK) {
            // The MIDI and tempo "plugins" are built into this stand-in.
            ok();
            return nextHandle++;
        }
    }

    public static boolean BASS_SetConfig(int option, int value) {
        synchronized (LOCK) {
            CONFIG.put(option, value);
            return ok();
        }
    }

    public static boolean BASS_Start() {
        synchronized (LOCK) {
            return initialized ? ok() : fail(ERR_INIT);
        }
    }

    public static float BASS_GetCPU() {
        synchronized (LOCK) {
            return initialized ? 0f : -1f;
        }
    }

    public static int BASS_RecordGetDevice() {
        synchronized (LOCK) {
            if (recordInitialized) {
                ok();
                return 0;
            }
            fail(ERR_INIT);
            return -1;
        }
    }

    public static boolean BASS_RecordInit(int device) {
        synchronized (LOCK) {
            if (device < -1 || device > 0) return fail(ERR_ILLPARAM);
            if (recordInitialized) return fail(BASS_ERROR_ALREADY);
            recordInitialized = true;
            return ok();
        }
    }

    /** Starts a recording channel. No data is captured, so the callback is never called. */
    public static int BASS_RecordStart(int freq, int chans, int flags, RECORDPROC proc, Object user) {
        synchronized (LOCK) {
            if (!recordInitialized) {
                fail(ERR_INIT);
                return 0;
            }
            Chan c = new Chan(freq, chans, flags, -1);
            c.record = true;
            c.state = BASS_ACTIVE_PLAYING;
            c.setPosition(0);
            return add(c).handle;
        }
    }

    /** Creates a push stream (the only kind the app makes with this call). */
    public static int BASS_StreamCreate(int freq, int chans, int flags, int proc, Object user) {
        synchronized (LOCK) {
            if (!initialized) {
                fail(ERR_INIT);
                return 0;
            }
            if (proc != STREAMPROC_PUSH || freq <= 0 || chans <= 0) {
                fail(ERR_ILLPARAM);
                return 0;
            }
            Chan c = new Chan(freq, chans, flags, -1);
            c.push = true;
            return add(c).handle;
        }
    }

    /**
     * Opens a file stream. WAV (and other formats javax.sound.sampled knows) get their real rate,
     * channels and length. Anything else (mp3 etc.) is estimated: 44100 Hz stereo, with the
     * duration taken as the file (or slice) size at 128 kbps. A standard MIDI file is opened as a
     * MIDI stream, as the loaded MIDI plugin would do.
     */
    public static int BASS_StreamCreateFile(String file, long offset, long length, int flags) {
        synchronized (LOCK) {
            if (!initialized) {
                fail(ERR_INIT);
                return 0;
            }
            File f = new File(file);
            if (!f.isFile() || offset < 0 || offset > f.length()) {
                fail(ERR_FILEOPEN);
                return 0;
            }
            long size = length > 0 ? Math.min(length, f.length() - offset) : f.length() - offset;
            if (size <= 0) {
                fail(ERR_FILEFORM);
                return 0;
            }
            if (offset == 0 && BASSMIDI.isMidiFile(f)) {
                return BASSMIDI.createMidi(f, 0, 0, flags, outputFreq);
            }
            int freq = DEFAULT_FREQ;
            int chans = 2;
            double secs = size * 8 / 128000.0; // estimate: 128 kbps
            if (offset == 0 && length == 0) {
                try {
                    AudioFileFormat aff = AudioSystem.getAudioFileFormat(f);
                    if (aff.getFrameLength() > 0 && aff.getFormat().getFrameRate() > 0) {
                        freq = Math.round(aff.getFormat().getSampleRate());
                        chans = aff.getFormat().getChannels();
                        secs = aff.getFrameLength() / (double) aff.getFormat().getFrameRate();
                    }
                } catch (Exception e) {
                    // not a sampled format Java knows: keep the estimate
                }
            }
            long frameBytes = chans * ((flags & BASS_SAMPLE_FLOAT) != 0 ? 4 : 2);
            return add(new Chan(freq, chans, flags, (long) (secs * freq) * frameBytes)).handle;
        }
    }

    public static int BASS_StreamPutData(int handle, ByteBuffer buffer, int length) {
        synchronized (LOCK) {
            Chan c = chan(handle);
            if (c == null) return -1;
            if (!c.push) {
                fail(ERR_NOTAVAIL);
                return -1;
            }
            ok();
            return Math.max(0, length); // data is discarded; report it as queued
        }
    }

    public static boolean BASS_StreamFree(int handle) {
        synchronized (LOCK) {
            Chan c = CHANNELS.remove(handle);
            if (c == null) return fail(ERR_HANDLE);
            FX.values().removeIf(a -> a.channel == handle);
            DSP.values().removeIf(ch -> ch == handle);
            if (c.source != 0 && c.freeSource) {
                CHANNELS.remove(c.source);
                int src = c.source;
                FX.values().removeIf(a -> a.channel == src);
                DSP.values().removeIf(ch -> ch == src);
            }
            return ok();
        }
    }

    public static boolean BASS_ChannelPlay(int handle, boolean restart) {
        synchronized (LOCK) {
            Chan c = chan(handle);
            if (c == null) return false;
            if (c.decode()) return fail(ERR_DECODE);
            long pos = restart ? 0 : c.position();
            c.state = BASS_ACTIVE_PLAYING;
            c.setPosition(pos);
            return ok();
        }
    }

    /** Stops a channel, keeping its position. Stopping a recording channel frees it. */
    public static boolean BASS_ChannelStop(int handle) {
        synchronized (LOCK) {
            Chan c = chan(handle);
            if (c == null) return false;
            if (c.record) {
                CHANNELS.remove(handle);
                return ok();
            }
            c.basePos = c.position();
            c.state = STOPPED;
            return ok();
        }
    }

    public static boolean BASS_ChannelPause(int handle) {
        synchronized (LOCK) {
            Chan c = chan(handle);
            if (c == null) return false;
            if (c.decode()) return fail(ERR_DECODE);
            if (c.state != BASS_ACTIVE_PLAYING) return fail(ERR_NOPLAY);
            c.basePos = c.position();
            if (c.state == BASS_ACTIVE_PLAYING) c.state = PAUSED; // position() stops it at the end
            return ok();
        }
    }

    /** Decoding channels count as playing until all their data has been read. */
    public static int BASS_ChannelIsActive(int handle) {
        synchronized (LOCK) {
            Chan c = chan(handle);
            if (c == null) return STOPPED;
            ok();
            if (c.decode()) return c.length < 0 || c.basePos < c.length ? BASS_ACTIVE_PLAYING : STOPPED;
            c.position();
            return c.state;
        }
    }

    public static boolean BASS_ChannelSetAttribute(int handle, int attrib, float value) {
        synchronized (LOCK) {
            Chan c = chan(handle);
            if (c == null) return false;
            c.attribs.put(attrib, value);
            return ok();
        }
    }

    public static int BASS_ChannelSetFX(int handle, int type, int priority) {
        synchronized (LOCK) {
            if (chan(handle) == null) return 0;
            int h = nextHandle++;
            FX.put(h, new Effect(handle, type));
            ok();
            return h;
        }
    }

    public static boolean BASS_ChannelRemoveFX(int handle, int fx) {
        synchronized (LOCK) {
            Effect a = FX.get(fx);
            if (a == null || a.channel != handle) return fail(ERR_HANDLE);
            FX.remove(fx);
            return ok();
        }
    }

    /** Stores the parameter object; it must be the struct matching the effect type. */
    public static boolean BASS_FXSetParameters(int fx, Object params) {
        synchronized (LOCK) {
            Effect a = FX.get(fx);
            if (a == null) return fail(ERR_HANDLE);
            boolean match = (a.type == BASS_FX_DX8_ECHO && params instanceof BASS_DX8_ECHO)
                    || (a.type == BASS_FX_DX8_REVERB && params instanceof BASS_DX8_REVERB)
                    || (a.type == BASS_FX_DX8_PARAMEQ && params instanceof BASS_DX8_PARAMEQ)
                    || (a.type == BASS_FX.BASS_FX_BFX_PEAKEQ && params instanceof BASS_FX.BASS_BFX_PEAKEQ);
            if (!match) return fail(ERR_ILLPARAM);
            a.params = params;
            return ok();
        }
    }

    /** Registers a DSP. No audio is produced, so the callback is never called. */
    public static int BASS_ChannelSetDSP(int handle, DSPPROC proc, Object user, int priority) {
        synchronized (LOCK) {
            if (chan(handle) == null) return 0;
            if (proc == null) {
                fail(ERR_ILLPARAM);
                return 0;
            }
            int h = nextHandle++;
            DSP.put(h, handle);
            ok();
            return h;
        }
    }

    public static boolean BASS_ChannelRemoveDSP(int handle, int dsp) {
        synchronized (LOCK) {
            Integer ch = DSP.get(dsp);
            if (ch == null || ch != handle) return fail(ERR_HANDLE);
            DSP.remove(dsp);
            return ok();
        }
    }

    /** Position in bytes (mode 0, the only mode the app uses). */
    public static long BASS_ChannelGetPosition(int handle, int mode) {
        synchronized (LOCK) {
            Chan c = chan(handle);
            if (c == null) return -1;
            if (mode != 0) {
                fail(ERR_NOTAVAIL);
                return -1;
            }
            ok();
            return c.position();
        }
    }

    public static boolean BASS_ChannelSetPosition(int handle, long pos, int mode) {
        synchronized (LOCK) {
            Chan c = chan(handle);
            if (c == null) return false;
            if (mode != 0) return fail(ERR_NOTAVAIL);
            if (pos < 0 || (c.length >= 0 && pos > c.length) || c.push || c.record) {
                return fail(ERR_POSITION);
            }
            c.position();
            c.setPosition(pos - pos % c.bytesPerFrame());
            return ok();
        }
    }

    public static long BASS_ChannelGetLength(int handle, int mode) {
        synchronized (LOCK) {
            Chan c = chan(handle);
            if (c == null) return -1;
            if (mode != 0 || c.length < 0) {
                fail(ERR_NOTAVAIL);
                return -1;
            }
            ok();
            return c.length;
        }
    }

    public static double BASS_ChannelBytes2Seconds(int handle, long pos) {
        synchronized (LOCK) {
            Chan c = chan(handle);
            if (c == null) return -1;
            if (pos < 0) {
                fail(ERR_ILLPARAM);
                return -1;
            }
            ok();
            return pos / (double) c.bytesPerFrame() / c.freq;
        }
    }

    public static long BASS_ChannelSeconds2Bytes(int handle, double pos) {
        synchronized (LOCK) {
            Chan c = chan(handle);
            if (c == null) return -1;
            if (pos < 0) {
                fail(ERR_ILLPARAM);
                return -1;
            }
            ok();
            return (long) (pos * c.freq) * c.bytesPerFrame();
        }
    }

    /**
     * Fills the buffer with silence. The low 28 bits of length are the byte count; the top bits
     * are flags (BASS_DATA_FLOAT, 0x10000000 = do not remove). Decoding channels advance their
     * position by what was read and report the end with -1.
     */
    public static int BASS_ChannelGetData(int handle, ByteBuffer buffer, int length) {
        synchronized (LOCK) {
            Chan c = chan(handle);
            if (c == null) return -1;
            int n = Math.min(length & ~DATA_FLAGS, buffer.capacity());
            n -= n % c.bytesPerFrame();
            if (c.decode()) {
                if (c.length >= 0) {
                    if (c.basePos >= c.length) {
                        fail(ERR_ENDED);
                        return -1;
                    }
                    n = (int) Math.min(n, c.length - c.basePos);
                }
                if ((length & 0x10000000) == 0) c.basePos += n;
            }
            for (int i = 0; i < n; i++) buffer.put(i, (byte) 0);
            ok();
            return n;
        }
    }

    public static boolean BASS_ChannelGetInfo(int handle, BASS_CHANNELINFO info) {
        synchronized (LOCK) {
            Chan c = chan(handle);
            if (c == null) return false;
            info.chans = c.chans;
            info.flags = c.flags;
            return ok();
        }
    }
}
