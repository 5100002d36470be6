/*
 * Holds media-format properties as public mutable fields that callers fill in before build() turns
 * them into a Format. The no-argument constructor seeds the defaults: -1 for most sizes, rates,
 * counts and flags, Long.MAX_VALUE for the subsample offset, 1.0 for the pixel ratio, 1 for the
 * horizontal tile count, 0 for cryptoType, and an empty initialization-data list.
 */
package unnamed;

import java.util.List;

public final class FormatBuilder {
    public int width;
    public int height;
    public String id;
    public String label;
    public String language;
    public int selectionFlags;
    public int roleFlags;
    public float frameRate;
    public int tileCountHorizontal;
    public int tileCountVertical;
    public int stereoMode;
    public String sampleMimeType;
    public String containerMimeType;
    public int channelCount;
    public int sampleRate;
    public int pcmEncoding;
    public int encoderDelay;
    public int encoderPadding;
    public int accessibilityChannel;
    public long subsampleOffsetUs;
    public List initializationData;
    public int bitrate;
    public int peakBitrate;
    public String codecs;
    public Metadata metadata;
    public ColorInfo colorInfo;
    public int rotationDegrees;
    public DrmInitData drmInitData;
    public byte[] projectionData;
    public int channelMask;
    public int cryptoType;
    public List metadataEntries;

    public float pixelWidthHeightRatio;
    public int maxInputSize;


    public FormatBuilder() {
        // Read only for its class-initialization side effect.
        Object defaultAdapter = Adapters.DEFAULT;
        this.initializationData = ImmutableLists.EMPTY;

        this.width = -1;
        this.height = -1;

        this.maxInputSize = -1;
        this.subsampleOffsetUs = Long.MAX_VALUE;
        this.channelCount = -1;
        this.sampleRate = -1;
        this.frameRate = -1.0f;
        this.pixelWidthHeightRatio = 1.0f;
        this.rotationDegrees = -1;
        this.selectionFlags = -1;
        this.roleFlags = -1;
        this.channelMask = -1;

        this.accessibilityChannel = -1;
        this.tileCountHorizontal = 1;
        this.tileCountVertical = -1;
        this.stereoMode = -1;
        this.cryptoType = 0;
    }

    public final Format build() {
        // Passes this builder itself, not a copy of its fields, to the Format constructor.
        return new Format(this);
    }

    /**
     * Sets none of the defaults, so every field keeps its Java zero value: width is 0 rather than
     * -1, and initializationData is null rather than an empty list.
     */
    public FormatBuilder(int unused) {}
}
