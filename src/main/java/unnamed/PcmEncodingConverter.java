/*
 * configure accepts eight input encodings and reports a format with the same rate and channel
 * count but encoding 2, or NOT_SET when the input already uses encoding 2. queueInput first sizes
 * one output buffer from the input encoding, then copies or converts every sample into it and
 * consumes the whole input. An encoding that configure did not accept makes queueInput throw
 * IllegalStateException.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;

// Converts the supported PCM encodings to 16-bit little-endian PCM.
public final class PcmEncodingConverter
extends BaseProcessor {
    @Override
    public final PcmFormat configure(PcmFormat pcmFormat) throws UnhandledFormatException {
        int encoding = pcmFormat.encoding;
        if (encoding != 3 && encoding != 2 && encoding != 268435456 && encoding != 21 && encoding != 1342177280 && encoding != 22 && encoding != 1610612736 && encoding != 4) {
            throw new UnhandledFormatException(pcmFormat);
        }
        return encoding != 2 ? new PcmFormat(pcmFormat.sampleRate, pcmFormat.channelCount, 2) : PcmFormat.NOT_SET;
    }

    @Override
    public final void queueInput(ByteBuffer buffer) {
        int position = buffer.position();
        int limit = buffer.limit();
        int size = limit - position;
        // The output size follows from the input size. Three-byte samples keep 2 of 3 bytes (300
        // becomes 200), four-byte samples keep 2 of 4 (400 becomes 200), encoding 268435456 keeps
        // its size, and the one-byte encoding 3 doubles (100 becomes 200).
        switch (this.inputFormat.encoding) {
            default: {
                throw new IllegalStateException();
            }
            case 21: 
            case 1342177280: {
                size /= 3;
                size *= 2;
                break;
            }
            case 4: 
            case 22: 
            case 1610612736: {
                size /= 2;
                break;
            }
            case 268435456: {
                break;
            }
            case 3: {
                size *= 2;
            }
        }
        ByteBuffer output = this.replaceOutputBuffer(size);
        switch (this.inputFormat.encoding) {
            default: {
                throw new IllegalStateException();
            }
            case 3: {
                for (; position < limit; position++) {
                    output.put((byte)0);
                    // Each unsigned byte is recentered by subtracting 128 and used as the high
                    // byte after a zero low byte; 255 becomes 127 and 0 becomes -128.
                    output.put((byte)((buffer.get(position) & 255) - 128));
                }
                break;
            }
            case 4: {
                for (; position < limit; position += 4) {
                    // Each float is clamped to the range -1 to 1, scaled by 32767 and written low
                    // byte first, so 0.5 gives 16383.
                    short sample = (short)(int)(MediaUtil.clamp(buffer.getFloat(position), -1.0f, 1.0f) * 32767.0f);
                    output.put((byte)(sample & 255));
                    output.put((byte)(sample >> 8 & 255));
                }
                break;
            }
            case 21: {
                for (; position < limit; position += 3) {
                    // Of each three-byte sample, bytes 1 and 2 are kept in order and byte 0 is
                    // dropped.
                    output.put(buffer.get(position + 1));
                    output.put(buffer.get(position + 2));
                }
                break;
            }
            case 22: {
                for (; position < limit; position += 4) {
                    // Of each four-byte sample, bytes 2 and 3 are kept in order.
                    output.put(buffer.get(position + 2));
                    output.put(buffer.get(position + 3));
                }
                break;
            }
            case 268435456: {
                for (; position < limit; position += 2) {
                    // The two bytes of each sample are swapped.
                    output.put(buffer.get(position + 1));
                    output.put(buffer.get(position));
                }
                break;
            }
            case 1342177280: {
                for (; position < limit; position += 3) {
                    // Bytes 1 and 0 of each three-byte sample are written in swapped order, and
                    // byte 2 is dropped.
                    output.put(buffer.get(position + 1));
                    output.put(buffer.get(position));
                }
                break;
            }
            case 1610612736: {
                for (; position < limit; position += 4) {
                    // Bytes 1 and 0 of each four-byte sample are written in swapped order.
                    output.put(buffer.get(position + 1));
                    output.put(buffer.get(position));
                }
            }
        }
        ((Buffer)buffer).position(buffer.limit());
        ((Buffer)output).flip();
    }
}
