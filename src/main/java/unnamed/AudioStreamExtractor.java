package unnamed;

import java.util.Arrays;

/**
 * Reads a stream packet by packet, keeping what the header packets describe in trackFormat and
 * seekState. c takes the header packets and returns true while more are wanted, then false at the
 * first packet whose first byte is -1. b gives a count for such a frame packet. d(true) drops both
 * fields, so the next stream starts again from its first packet.
 */
public final class AudioStreamExtractor extends rj1 {
    public i90 trackFormat;
    public e90 seekState;

    @Override
    public final long b(yz0 data) {
        byte[] audioData = data.a;
        // Only packets whose first byte is -1 (0xFF) are frames; any other packet gives -1.
        if (audioData[0] != -1) return -1;

        // Takes the high four bits of byte 2, e.g. 0x6A gives 6.
        int tocSize = (audioData[2] & 0xFF) >> 4;

        if (tocSize == 6 || tocSize == 7) {
            data.H(4);
            data.B();
        }

        int sampleCount = ao0.V(tocSize, data);
        data.G(0);

        return sampleCount;
    }

    @Override
    public final boolean c(yz0 data, long timestamp, h90 setup) {
        byte[] responseData = data.a;

        // The first packet after a reset builds trackFormat; the bytes from index 9 up to data.c
        // go to its c method, and the result becomes setup.L.
        if (this.trackFormat == null) {
            this.trackFormat = new i90(17, responseData);
            byte[] OpusAudio = Arrays.copyOfRange(responseData, 9, data.c);
            setup.L = this.trackFormat.c(OpusAudio, null);
            return true;
        }

        byte dataType = responseData[0];

        // When the low seven bits are 3, the result of pu1.A replaces one field in a rebuilt
        // trackFormat and goes into a new seekState whose e and f start at -1.
        if ((dataType & 127) == 3) {
            h90 metaData = pu1.A(data);

            this.trackFormat = new i90(this.trackFormat.a, this.trackFormat.b, this.trackFormat.c, this.trackFormat.d, this.trackFormat.e, this.trackFormat.g, this.trackFormat.h, this.trackFormat.j, metaData, this.trackFormat.l);
            e90 blubSeekPosition = new e90();
            blubSeekPosition.c = this.trackFormat;
            blubSeekPosition.d = metaData;
            blubSeekPosition.e = -1;
            blubSeekPosition.f = -1;

            this.seekState = blubSeekPosition;
            return true;
        }

        // Packets of other types are skipped by returning true; only a first byte of -1 ends the
        // header phase.
        if (dataType != -1) return true;

        // A seekState, if one was built, gets this frame's timestamp before it is handed over as
        // setup.M.
        if (this.seekState != null) {
            this.seekState.e = timestamp;
            setup.M = this.seekState;
        }

        ((va0) setup.L).getClass();
        return false;
    }

    @Override
    public final void d(boolean read) {
        super.d(read);
        if (read) {
            this.trackFormat = null;
            this.seekState = null;
        }
    }
}
