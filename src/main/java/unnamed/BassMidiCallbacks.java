/*
 * Implements three BASS callbacks that all read shared state from one BassMidiEngine: a DSP that
 * rewrites the left/right pair of each audio frame, a MIDI filter that drops some events or swaps
 * a drum preset number, and a record callback that feeds microphone data to a stream and, while
 * recording, to an output file. Each method copies the engine reference into a local and reads its
 * fields fresh on every call. Only the recording path synchronizes, on the engine's recordLock.
 */
package unnamed;

import com.un4seen.bass.BASSMIDI;

public final class BassMidiCallbacks implements
        com.un4seen.bass.BASSMIDI.MIDIFILTERPROC, com.un4seen.bass.BASS.DSPPROC, com.un4seen.bass.BASS.RECORDPROC {

    /**
     * Source of the mode flags, streams, soundfont and recording state read by all three
     * callbacks.
     */
    public final BassMidiEngine engine;

    public BassMidiCallbacks(BassMidiEngine engine) {
        this.engine = engine;
    }

    @Override
    public final void DSPPROC(int handle, int channel, java.nio.ByteBuffer buffer, int length, Object user) {
        BassMidiEngine e = engine;
        if (buffer == null || length <= 0) return;
        // With vocal disabled the mode is forced to 1, so the left channel is copied to both sides
        // whatever mpxMode holds.
        int effectiveMpx = e.mpxMode;
        if (!e.vocalEnabled)
            effectiveMpx = 1;
        // 0 leaves the stereo signal untouched
        if (effectiveMpx == 0) return;

        com.un4seen.bass.BASS.BASS_CHANNELINFO info = new com.un4seen.bass.BASS.BASS_CHANNELINFO();
        // Mono or unreadable channels are left alone; with more than two channels only the first
        // two samples of each interleaved frame change.
        if (!com.un4seen.bass.BASS.BASS_ChannelGetInfo(channel, info) || info.chans < 2) return;

        // The views created below take the byte order current at creation, so it must be set
        // before asFloatBuffer or asShortBuffer is called.
        buffer.order(java.nio.ByteOrder.nativeOrder());
        if ((info.flags & com.un4seen.bass.BASS.BASS_SAMPLE_FLOAT) != 0) {
            java.nio.FloatBuffer fb = buffer.asFloatBuffer();
            // Frame count, e.g. 4096 bytes of stereo float gives 4096 / (2 * 4) = 512 frames.
            int samples = length / (info.chans * 4);
            for (int i = 0; i < samples; i++) {
                int idx = i * info.chans;
                float l = fb.get(idx);
                float r = fb.get(idx + 1);
                float outL, outR;
                // Mode 1 copies left, 2 copies right and 3 averages; any other mode skips the
                // frame unchanged. E.g. l = 0.6 and r = 0.2 in mode 3 give 0.4 on both sides.
                switch (effectiveMpx) {
                    case 1: outL = outR = l; break;
                    case 2: outL = outR = r; break;
                    case 3: outL = outR = (l + r) * .5f; break;
                    default: continue;
                }
                fb.put(idx, outL);
                fb.put(idx + 1, outR);
            }
        } else {
            java.nio.ShortBuffer sb = buffer.asShortBuffer();
            int samples = length / (info.chans * 2);
            for (int i = 0; i < samples; i++) {
                int idx = i * info.chans;
                short l = sb.get(idx);
                short r = sb.get(idx + 1);
                short outL, outR;
                switch (effectiveMpx) {
                    case 1: outL = outR = l; break;
                    case 2: outL = outR = r; break;
                    // The sum is computed as int, so two full-scale samples give (32767 + 32767) /
                    // 2 = 32767 without wrapping.
                    case 3: outL = outR = (short) ((l + r) / 2); break;
                    default: continue;
                }
                sb.put(idx, outL);
                sb.put(idx + 1, outR);
            }
        }
    }

    @Override
    public final boolean MIDIFILTERPROC(int handle, int track, com.un4seen.bass.BASSMIDI.BASS_MIDI_EVENT event, boolean seeking, Object user) {
        BassMidiEngine e = engine;
        // Returning false drops the event: types 12 and 14 on the bankIndex channel are discarded
        // when they come from a track, while the same events with track -1 pass.
        if (track != -1 && event.chan == e.bankIndex &&
                (event.event == 12 || event.event == 14))
            return false;

        // For event type 2 on a drum channel below 128, the param is checked against the
        // soundfont in banks 128 and 127.
        if (event.event == 2 && event.chan < 128 && e.drumChannels[event.chan]) {
            int preset = event.param;
            boolean hasPreset = false;
            if (e.soundFont != 0) {
                hasPreset = BASSMIDI.BASS_MIDI_FontGetPreset(e.soundFont, preset, 128) != null ||
                             BASSMIDI.BASS_MIDI_FontGetPreset(e.soundFont, preset, 127) != null;
            }
            if (!hasPreset) {
                // The fallback follows the channel's value: 2 picks 16, 3 picks 24, anything else
                // 0. E.g. value 2 and missing preset 40, with 16 present in bank 128, gives param
                // 16; if 16 is missing too, 0.
                int vm = e.channelValues[event.chan];
                int fp = 0;
                if (vm == 2) fp = 16;
                else if (vm == 3) fp = 24;
                if (e.soundFont != 0) {
                    boolean fbHas = BASSMIDI.BASS_MIDI_FontGetPreset(e.soundFont, fp, 128) != null ||
                                    BASSMIDI.BASS_MIDI_FontGetPreset(e.soundFont, fp, 127) != null;
                    if (fbHas) preset = fp;
                    else preset = 0;
                } else {
                    preset = 0;
                }
                // The event is edited in place and still returned true, so the replacement preset
                // is what gets applied.
                event.param = preset;
            }
        }
        // Every other event passes unchanged.
        return true;
    }

    @Override
    public final boolean RECORDPROC(int handle, java.nio.ByteBuffer buffer, int length, Object user) {
        BassMidiEngine e = engine;
        // Raw input goes to micStream whether or not recording is active.
        if (e.micStream != 0) {
            com.un4seen.bass.BASS.BASS_StreamPutData(e.micStream, buffer, length);
        }
        if (e.recording && e.recordOutput != null) {
            synchronized (e.recordLock) {
                try {
                    byte[] mic = new byte[length];
                    // Position is reset to 0 before the copy so it starts at the first byte, and
                    // again after so the buffer is left at its start.
                    buffer.rewind();
                    buffer.get(mic);
                    buffer.rewind();
                    // The MIDI stream wins; the MP3 stream is mixed only when no MIDI stream is
                    // open.
                    int mixStream = e.midiStream != 0 ? e.midiStream : (e.mp3Stream != 0 ? e.mp3Stream : 0);
                    if (mixStream != 0) {
                        java.nio.ByteBuffer mb = java.nio.ByteBuffer.allocateDirect(length);
                        int got = com.un4seen.bass.BASS.BASS_ChannelGetData(mixStream, mb, length | 0x10000000);
                        if (got > 0) {
                            byte[] ma = new byte[got];
                            mb.rewind();
                            mb.get(ma);
                            mb.rewind();
                            // Both buffers are read as 16-bit little-endian samples and only the
                            // overlapping count is mixed; mic bytes beyond got stay unmixed.
                            int min = Math.min(length, got) / 2;
                            for (int i = 0; i < min; i++) {
                                int si = i * 2;
                                short mic_s = (short) ((mic[si] & 0xFF) | (mic[si + 1] << 8));
                                short mid_s = (short) ((ma[si] & 0xFF) | (ma[si + 1] << 8));
                                int mix = mic_s + mid_s;
                                // Clamp to the 16-bit range, e.g. 30000 + 10000 = 40000 becomes
                                // 32767.
                                if (mix > 32767) mix = 32767;
                                if (mix < -32768) mix = -32768;
                                mic[si] = (byte) (mix & 0xFF);
                                mic[si + 1] = (byte) ((mix >> 8) & 0xFF);
                            }
                        }
                    }
                    e.recordOutput.write(mic);
                    e.recordDataBytes += length;
                } catch (Exception ex) {
                    android.util.Log.e("BassMidiEngine", "Recording mix/write error: " + ex.getMessage());
                }
            }
        }
        return true;
    }
}
