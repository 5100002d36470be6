/*
 * Stand-in for the BASS_FX add-on of the BASS audio library (com.un4seen.bass), which no package
 * registry serves. It makes no sound. A tempo stream is a playable BASS channel with the length
 * and format of its decoding source; the source is freed with it when BASS_FX_FREESOURCE is given.
 * Only the members the app calls exist, with the signatures the app uses.
 */
package com.un4seen.bass;

public class BASS_FX {
    public static final int BASS_ATTRIB_TEMPO_PITCH = 0x10001;
    public static final int BASS_BFX_CHANALL = -1;
    public static final int BASS_FX_BFX_PEAKEQ = 0x10004;
    public static final int BASS_FX_FREESOURCE = 0x10000;

    public static class BASS_BFX_PEAKEQ {
        public int lBand;
        public float fBandwidth;
        public float fQ;
        public float fCenter;
        public float fGain;
        public int lChannel;
    }

    public static int BASS_FX_GetVersion() {
        return 0x01000000;
    }

    public static int BASS_FX_TempoCreate(int chan, int flags) {
        synchronized (BASS.LOCK) {
            BASS.Chan src = BASS.chan(chan);
            if (src == null) return 0;
            if (!src.decode()) {
                BASS.fail(BASS.ERR_DECODE);
                return 0;
            }
            int newFlags = (src.flags & ~BASS.BASS_STREAM_DECODE) | (flags & BASS.BASS_STREAM_DECODE);
            BASS.Chan c = new BASS.Chan(src.freq, src.chans, newFlags, src.length);
            c.source = chan;
            c.freeSource = (flags & BASS_FX_FREESOURCE) != 0;
            c.basePos = src.basePos;
            return BASS.add(c).handle;
        }
    }
}
