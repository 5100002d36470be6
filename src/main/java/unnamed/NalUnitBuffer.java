/*
 * Growable byte buffer that appends byte ranges only while enabled and keeps the end of the
 * written data in writeOffset.
 */
package unnamed;

import java.util.Arrays;

public final class NalUnitBuffer {
    public static final byte[] START_CODE = {0, 0, 1};
    public byte[] buffer;
    public boolean enabled;
    public int unitEnd;
    public int unitStart;
    public int writeOffset;

    public final void append(int regionStart, int regionEnd, byte[] images) {
        // While disabled, appended bytes are dropped; buffer must already be allocated.
        if (!this.enabled) {
            return;
        }
        int offsetIndex = regionEnd - regionStart;
        byte[] data = this.buffer;
        int length = data.length;
        int offset = this.writeOffset;
        // When the range does not fit, capacity becomes twice the needed size: 10 bytes written
        // plus 6 new in a 12-byte buffer grow it to 32.
        if (length < offset + offsetIndex) {
            this.buffer = Arrays.copyOf(data, (offset + offsetIndex) * 2);
        }
        System.arraycopy(images, regionStart, this.buffer, this.writeOffset, offsetIndex);
        this.writeOffset += offsetIndex;
    }
}
