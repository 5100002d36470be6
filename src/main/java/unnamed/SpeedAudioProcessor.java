/*
 * Changes the speed, pitch and sample rate of 16-bit PCM audio by feeding it through a
 * TimeStretcher. configure records a pending input format and the output format, but nothing takes
 * effect until flush promotes them and builds or resets the stretcher, which queueInput requires.
 * Audio goes in through queueInput and comes out of getOutput. queueEndOfStream, followed by
 * draining getOutput until isEnded, finishes the stream.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Objects;

public final class SpeedAudioProcessor implements SampleProcessor {
    /**
     * Byte counters since the last flush or reset, counting every byte queued and every byte
     * handed out.
     */
    public long inputBytes;
    /**
     * Set by configure; when it is true, flush builds a fresh TimeStretcher instead of clearing
     * the old one.
     */
    public boolean needsNewStream;
    public long outputBytes;
    public float speed;
    public float pitch;
    public SampleFormat pendingInputFormat;
    public SampleFormat outputFormat;
    public SampleFormat activeInputFormat;
    public SampleFormat activeOutputFormat;
    public ByteBuffer inputBuffer;
    public ShortBuffer shortBuffer;
    public ByteBuffer outputBuffer;
    /**
     * A value of -1 keeps the input sample rate.
     */
    public int outputSampleRate;
    public TimeStretcher stream;
    public boolean inputEnded;

    @Override
    public final ByteBuffer getOutput() {
        TimeStretcher stretcher = this.stream;
        int outputSize;
        // Pending output in bytes is frames times channels times 2; for example, 512 stereo frames
        // make 2048 bytes.
        if (stretcher != null && (outputSize = stretcher.outputFrameCount * stretcher.channelCount * 2) > 0) {
            if (this.inputBuffer.capacity() < outputSize) {
                ByteBuffer order = ByteBuffer.allocateDirect(outputSize).order(ByteOrder.nativeOrder());
                this.inputBuffer = order;
                this.shortBuffer = order.asShortBuffer();
            } else {
                this.inputBuffer.clear();
                this.shortBuffer.clear();
            }
            TimeStretcher stretcher2 = this.stream;
            ShortBuffer shortBuffer2 = this.shortBuffer;
            int min = Math.min(shortBuffer2.remaining() / stretcher2.channelCount, stretcher2.outputFrameCount);
            shortBuffer2.put(stretcher2.outputSamples, 0, stretcher2.channelCount * min);
            int i = stretcher2.outputFrameCount - min;
            stretcher2.outputFrameCount = i;
            short[] sArr = stretcher2.outputSamples;
            System.arraycopy(sArr, min * stretcher2.channelCount, sArr, 0, i * stretcher2.channelCount);
            this.outputBytes += outputSize;
            // Writes through the short view leave the byte buffer's position at 0, so only the
            // limit is set.
            this.inputBuffer.limit(outputSize);
            this.outputBuffer = this.inputBuffer;
        }
        ByteBuffer byteBuffer = this.outputBuffer;
        // Each filled buffer is returned once; a second call with no new output gets EMPTY_BUFFER.
        this.outputBuffer = SampleProcessor.EMPTY_BUFFER;
        return byteBuffer;
    }

    @Override
    public final SampleFormat configure(SampleFormat format) throws UnsupportedFormatException {
        // Only encoding 2 is accepted, matching the two bytes per sample used throughout.
        if (format.encoding != 2) {
            throw new UnsupportedFormatException(format);
        }
        int i = this.outputSampleRate;
        // For example, 44100 Hz input with no output rate set gives 44100 Hz output; a set rate of
        // 48000 gives 48000.
        if (i == -1) {
            i = format.sampleRate;
        }
        this.pendingInputFormat = format;
        this.outputFormat = new SampleFormat(i, format.channelCount, 2);
        this.needsNewStream = true;
        return this.outputFormat;
    }

    @Override
    public final void queueEndOfStream() {
        int i;
        TimeStretcher stretcher = this.stream;
        if (stretcher != null) {
            int i3 = stretcher.inputFrameCount;
            float f = stretcher.speed;
            float f2 = stretcher.pitch;
            float f3 = stretcher.rate * f2;
            // Expected output frames are input frames divided by speed over pitch, plus pitch
            // frames, divided by rate times pitch, rounded, plus the output already waiting. For
            // example, 1000 frames at speed 2, with pitch and rate 1 and 300 frames waiting, give
            // 800.
            int i4 = ((int) ((((i3 / (f / f2)) + stretcher.pitchFrameCount) / f3) + 0.5f)) + stretcher.outputFrameCount;
            short[] sArr = stretcher.inputSamples;
            int i5 = stretcher.maxRequiredFrames;
            // Twice maxRequiredFrames of silent frames are appended so processInput can work
            // through the last real samples.
            int i6 = i5 * 2;
            stretcher.inputSamples = stretcher.ensureSpace(sArr, i3, i3 + i6);
            int i7 = 0;
            while (true) {
                i = i6 * stretcher.channelCount;
                if (i7 >= i) {
                    break;
                }
                stretcher.inputSamples[(stretcher.channelCount * i3) + i7] = 0;
                i7++;
            }
            stretcher.inputFrameCount = i6 + stretcher.inputFrameCount;
            stretcher.processInput();
            // Output made from the silence beyond the expected count is cut off.
            if (stretcher.outputFrameCount > i4) {
                stretcher.outputFrameCount = i4;
            }
            stretcher.inputFrameCount = 0;
            stretcher.remainingInputToCopy = 0;
            stretcher.pitchFrameCount = 0;
        }
        this.inputEnded = true;
    }

    @Override
    public final boolean isEnded() {
        if (this.inputEnded) {
            TimeStretcher stretcher = this.stream;
            // The stream counts as ended only after end of input, and once no output bytes remain.
            if (stretcher == null || (stretcher.outputFrameCount * stretcher.channelCount) * 2 == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean isActive() {
        if (this.outputFormat.sampleRate != -1) {
            // A deviation below 0.0001 counts as unchanged, so speed 1.00005 with equal rates
            // leaves the processor inactive.
            return Math.abs(this.speed - 1.0f) >= 1.0E-4f || Math.abs(this.pitch - 1.0f) >= 1.0E-4f || this.outputFormat.sampleRate != this.pendingInputFormat.sampleRate;
        }
        return false;
    }

    @Override
    public final void queueInput(ByteBuffer byteBuffer) {
        if (byteBuffer.hasRemaining()) {
            TimeStretcher stretcher = this.stream;
            Objects.requireNonNull(stretcher);
            ShortBuffer asShortBuffer = byteBuffer.asShortBuffer();
            int remaining = byteBuffer.remaining();
            this.inputBytes += remaining;
            int remaining2 = asShortBuffer.remaining();
            int i = stretcher.channelCount;
            // Only whole frames are copied: 2049 shorts in stereo give 1024 frames, and the odd
            // sample is dropped.
            int i2 = remaining2 / i;
            int i3 = i2 * i * 2;
            stretcher.inputSamples = stretcher.ensureSpace(stretcher.inputSamples, stretcher.inputFrameCount, i2);
            asShortBuffer.get(stretcher.inputSamples, stretcher.inputFrameCount * stretcher.channelCount, i3 / 2);
            stretcher.inputFrameCount += i2;
            stretcher.processInput();
            // The short view does not move the byte buffer, so its position is advanced here past
            // all remaining bytes, partial frame included.
            byteBuffer.position(byteBuffer.position() + remaining);
        }
    }

    @Override
    public final void flush() {
        // An inactive processor keeps its previous active formats and stretcher; the counters and
        // output are cleared either way.
        if (isActive()) {
            this.activeInputFormat = this.pendingInputFormat;
            SampleFormat format = this.outputFormat;
            this.activeOutputFormat = format;
            if (this.needsNewStream) {
                this.stream = new TimeStretcher(this.speed, this.pitch, this.activeInputFormat.sampleRate, this.activeInputFormat.channelCount, format.sampleRate);
            } else {
                TimeStretcher stretcher = this.stream;
                if (stretcher != null) {
                    stretcher.inputFrameCount = 0;
                    stretcher.outputFrameCount = 0;
                    stretcher.pitchFrameCount = 0;
                    stretcher.oldRatePosition = 0;
                    stretcher.newRatePosition = 0;
                    stretcher.remainingInputToCopy = 0;
                    stretcher.prevPeriod = 0;
                    stretcher.prevMinDiff = 0;
                    stretcher.minDiff = 0;
                    stretcher.maxDiff = 0;
                }
            }
        }
        this.outputBuffer = SampleProcessor.EMPTY_BUFFER;
        this.inputBytes = 0L;
        this.outputBytes = 0L;
        this.inputEnded = false;
    }

    @Override
    public final void reset() {
        // Restores speed and pitch 1, unset formats, empty buffers and no stretcher, so configure
        // and flush must run again before input.
        this.speed = 1.0f;
        this.pitch = 1.0f;
        SampleFormat format = SampleFormat.NOT_SET;
        this.pendingInputFormat = format;
        this.outputFormat = format;
        this.activeInputFormat = format;
        this.activeOutputFormat = format;
        ByteBuffer byteBuffer = SampleProcessor.EMPTY_BUFFER;
        this.inputBuffer = byteBuffer;
        this.shortBuffer = byteBuffer.asShortBuffer();
        this.outputBuffer = byteBuffer;
        this.outputSampleRate = -1;
        this.needsNewStream = false;
        this.stream = null;
        this.inputBytes = 0L;
        this.outputBytes = 0L;
        this.inputEnded = false;
    }
}
