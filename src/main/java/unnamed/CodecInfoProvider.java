/*
 * Declares a source of MediaCodecInfo entries, reached by count and index, with capability checks
 * for formats and secure decoding per codec.
 */
package unnamed;

import android.media.MediaCodecInfo;

public interface CodecInfoProvider {
	public int getCodecCount();

	public MediaCodecInfo getCodecInfoAt(int i);

	public boolean isFormatSupported(String str, String str2, MediaCodecInfo.CodecCapabilities codecCapabilities);

	public boolean isSecureDecoderSupported(String str, MediaCodecInfo.CodecCapabilities codecCapabilities);

	public boolean isSoftwareOnly();
}
