package unnamed;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASSMIDI;

/**
 * Playback control of one loaded song over its BassMidiEngine: key and tempo shift, the position
 * in song milliseconds, and the state of the song's main stream (the MP3 when there is one, else
 * the MIDI stream). Pause and resume go to the engine's streams directly.
 */
public final class MidiController {
    // BASSMIDI tempo event (param = speed x 10000) and BASS_FX tempo attribute (percent change).
    static final int MIDI_EVENT_SPEED = 0x10004;
    static final int BASS_ATTRIB_TEMPO = 0x10000;
    // BASS_ChannelIsActive results.
    static final int BASS_ACTIVE_STOPPED = 0;
    static final int BASS_ACTIVE_PAUSED = 3;

    public final Object engine;
    public int keyShift = 0;
    public int tempoShift = 0;
    // Song time and output time at the last tempo change. A MIDI stream's byte position counts
    // output time, which runs slower or faster than song time when the tempo is shifted.
    double anchorSongMs = 0;
    double anchorOutMs = 0;

    public MidiController(BassMidiEngine engine) {
        this.engine = engine;
    }

    /** Song speed for a tempo step: 5% per step, so -8..+8 gives 0.6..1.4. */
    public static double tempoFactor(int shift) {
        return 1.0 + shift * 0.05;
    }

    int mainStream() {
        BassMidiEngine e = (BassMidiEngine) engine;
        if (e == null) return 0;
        return e.mp3Stream != 0 ? e.mp3Stream : e.midiStream;
    }

    static double outputMs(int stream) {
        long bytes = BASS.BASS_ChannelGetPosition(stream, 0);
        if (bytes < 0) return 0;
        return BASS.BASS_ChannelBytes2Seconds(stream, bytes) * 1000.0;
    }

    public boolean isPaused() {
        int s = mainStream();
        return s != 0 && BASS.BASS_ChannelIsActive(s) == BASS_ACTIVE_PAUSED;
    }

    /** Not playing and not paused: not started yet, stopped, or at its end. */
    public boolean isStopped() {
        int s = mainStream();
        return s == 0 || BASS.BASS_ChannelIsActive(s) == BASS_ACTIVE_STOPPED;
    }

    /** The main stream played to its end. A song without any stream never ends by itself. */
    public boolean isEnded() {
        int s = mainStream();
        if (s == 0 || BASS.BASS_ChannelIsActive(s) != BASS_ACTIVE_STOPPED) return false;
        long length = BASS.BASS_ChannelGetLength(s, 0);
        return length > 0 && BASS.BASS_ChannelGetPosition(s, 0) >= length;
    }

    /** Position in song milliseconds. The MP3 tempo stream reports its source position. */
    public int getPosition() {
        BassMidiEngine e = (BassMidiEngine) engine;
        if (e == null) return 0;
        if (e.mp3Stream != 0) return (int) outputMs(e.mp3Stream);
        if (e.midiStream != 0) {
            return (int) Math.max(0, anchorSongMs + (outputMs(e.midiStream) - anchorOutMs) * getSpeed());
        }
        return 0;
    }

    public double getSpeed() {
        return tempoFactor(tempoShift);
    }

    /** Transposes the MIDI channels and the MP3 by shift semitones. */
    public void setKeyShift(int shift) {
        keyShift = shift;
        BassMidiEngine e = (BassMidiEngine) engine;
        if (e == null) return;
        e.pitchShift = shift;
        e.applyChannelVolumes();
    }

    public void setTempoShift(int shift) {
        BassMidiEngine e = (BassMidiEngine) engine;
        if (e == null) {
            tempoShift = shift;
            return;
        }
        // The position so far was reached at the old speed.
        anchorSongMs = getPosition();
        anchorOutMs = e.midiStream != 0 ? outputMs(e.midiStream) : 0;
        tempoShift = shift;
        double speed = tempoFactor(shift);
        e.playbackRate = speed;
        if (e.midiStream != 0) {
            BASSMIDI.BASS_MIDI_StreamEvent(e.midiStream, 0, MIDI_EVENT_SPEED, (int) Math.round(speed * 10000));
        }
        if (e.mp3Stream != 0) {
            BASS.BASS_ChannelSetAttribute(e.mp3Stream, BASS_ATTRIB_TEMPO, (float) ((speed - 1.0) * 100.0));
        }
    }
}
