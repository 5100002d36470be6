/*
 * Holds three BASS callbacks that share one engine's state: a MIDI event filter, a DSP that
 * rewrites stereo channels in place, and a recording callback. The recording callback feeds the
 * microphone stream and, while recording, writes microphone audio mixed with the decoded MIDI
 * output.
 */
package unnamed;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASSMIDI;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class MidiEngineCallbacks implements BASSMIDI.MIDIFILTERPROC, BASS.DSPPROC, BASS.RECORDPROC {

    public final BassMidiEngine2 engine;

    public MidiEngineCallbacks(BassMidiEngine2 engine) {
        this.engine = engine;
    }

    @Override
    public boolean MIDIFILTERPROC(int handle, int track, BASSMIDI.BASS_MIDI_EVENT event, boolean seeking, Object user) {
        BassMidiEngine2 e = engine;
        // Events from a real track (track not -1) on the channel numbered e.unusedCounter are
        // dropped when the event type is 12 or 14.
        if (track != -1 && event.chan == e.unusedCounter) {
            if (event.event == 12 || event.event == 14) {
                return false;
            }
        }
        // Replace program changes the sound font cannot serve on flagged channels
        if (event.event == 2 && event.chan < 128 && e.noteMuted[event.chan]) {
            int np = event.param;
            int cnt = 0;
            // A preset counts as available if the sound font has it in bank 128 or bank 127.
            if (e.soundFont == 0 || (BASSMIDI.BASS_MIDI_FontGetPreset(e.soundFont, np, 128) == null
                    && BASSMIDI.BASS_MIDI_FontGetPreset(e.soundFont, np, 127) == null)) {
                int pr = e.channelOverrides[event.chan];
                // The fallback preset is 16 for override 2, 24 for override 3, and 0 otherwise.
                // Example: preset 40 is missing and the override is 3, so param becomes 24 if
                // preset 24 exists, or 0 if it does not.
                int rp = (pr == 2) ? 16 : (pr == 3) ? 24 : 0;
                if (e.soundFont != 0 && (BASSMIDI.BASS_MIDI_FontGetPreset(e.soundFont, rp, 128) != null
                        || BASSMIDI.BASS_MIDI_FontGetPreset(e.soundFont, rp, 127) != null)) {
                    cnt = rp;
                }
                event.param = cnt;
            }
        }
        return true;
    }

    @Override
    public void DSPPROC(int handle, int channel, java.nio.ByteBuffer buffer, int lengthBytes, Object user) {
        BassMidiEngine2 e = engine;
        if (buffer != null && lengthBytes > 0) {
            // When vocals are disabled, mode 1 is forced. Mode 0 leaves the audio untouched.
            int mode = (e.vocalEnabled ? e.mpxMode : 1);
            if (mode != 0) {
                BASS.BASS_CHANNELINFO ci = new BASS.BASS_CHANNELINFO();
                // Only buffers with two or more channels are processed, and only the first two
                // samples of each frame are changed.
                if (BASS.BASS_ChannelGetInfo(channel, ci) && ci.chans >= 2) {
                    // Samples are read in native byte order, to match the PCM in the buffer.
                    buffer.order(java.nio.ByteOrder.nativeOrder());
                    if ((ci.flags & BASS.BASS_SAMPLE_FLOAT) != 0) {
                        java.nio.FloatBuffer fb = buffer.asFloatBuffer();
                        // For example, 4096 bytes of stereo float audio is 512 frames.
                        int frames = lengthBytes / (ci.chans * 4);
                        for (int f = 0; f < frames; f++) {
                            int i0 = f * ci.chans;
                            float l = fb.get(i0);
                            float r = fb.get(i0 + 1);
                            // Mode 1 copies left to right, mode 2 copies right to left, mode 3
                            // averages both, and any other mode writes the samples back unchanged.
                            if (mode == 1) {
                                r = l;
                            } else if (mode == 2) {
                                l = r;
                            } else if (mode == 3) {
                                float m = (l + r) * 0.5f;
                                l = m;
                                r = m;
                            }
                            fb.put(i0, l);
                            fb.put(i0 + 1, r);
                        }
                    } else {
                        java.nio.ShortBuffer sb = buffer.asShortBuffer();
                        int frames = lengthBytes / (ci.chans * 2);
                        for (int f = 0; f < frames; f++) {
                            int i0 = f * ci.chans;
                            short l = sb.get(i0);
                            short r = sb.get(i0 + 1);
                            if (mode == 1) {
                                r = l;
                            } else if (mode == 2) {
                                l = r;
                            } else if (mode == 3) {
                                // The sum is taken in int arithmetic, so 30000 and 30000 average
                                // to 30000 without overflowing.
                                short m = (short) ((l + r) / 2);
                                l = m;
                                r = m;
                            }
                            sb.put(i0, l);
                            sb.put(i0 + 1, r);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean RECORDPROC(int handle, java.nio.ByteBuffer buffer, int lengthBytes, Object user) {
        BassMidiEngine2 e = engine;
        // Microphone data goes to the monitoring stream only when no external mixer is in use.
        if (e.micStream != 0 && !MivoTroUtil.externalMixer) {
            BASS.BASS_StreamPutData(e.micStream, buffer, lengthBytes);
        }
        if (e.recording && e.recordStream != null) {
            // recordLock serialises writes to recordStream and updates to recordBytes.
            synchronized (e.recordLock) {
                try {
                    byte[] data = new byte[lengthBytes];
                    ((Buffer) buffer).rewind();
                    buffer.get(data);
                    ((Buffer) buffer).rewind();
                    // The MIDI stream takes priority over the tempo stream; when both handles are
                    // 0, the microphone audio is written alone.
                    int decodeChan = e.midiStream != 0 ? e.midiStream : (e.tempoStream != 0 ? e.tempoStream : 0);
                    if (decodeChan != 0) {
                        ByteBuffer tb = ByteBuffer.allocateDirect(lengthBytes);
                        int tr = BASS.BASS_ChannelGetData(decodeChan, tb, 0x10000000 | lengthBytes);
                        if (tr > 0) {
                            byte[] td = new byte[tr];
                            ((Buffer) tb).rewind();
                            tb.get(td);
                            ((Buffer) tb).rewind();
                            // Mixing treats the data as 16-bit little-endian samples and covers
                            // only the shorter of the two buffers; the rest stays microphone-only.
                            int samples = Math.min(lengthBytes, tr) / 2;
                            for (int s = 0; s < samples; s++) {
                                int mx = (short) ((data[s * 2] & 0xFF) | (data[s * 2 + 1] << 8))
                                        + (short) ((td[s * 2] & 0xFF) | (td[s * 2 + 1] << 8));
                                // The sum is clamped to the 16-bit range; 30000 plus 10000 is
                                // stored as 32767.
                                if (mx > 32767) mx = 32767;
                                if (mx < -32768) mx = -32768;
                                data[s * 2] = (byte) (mx & 0xFF);
                                data[s * 2 + 1] = (byte) ((mx >> 8) & 0xFF);
                            }
                        }
                    }
                    e.recordStream.write(data);
                    // The byte count grows by the captured length, whatever was mixed in.
                    e.recordBytes += lengthBytes;
                } catch (Exception ex) {
                    android.util.Log.e("BassMidiEngine", "Recording mix/write error: " + ex.getMessage());
                }
            }
        }
        return true;
    }
}
