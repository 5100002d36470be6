/*
 * Holds a fixed set of output parameters and turns them into a streaming AudioTrack for a given
 * session, choosing one of three platform construction paths by the SDK level in AudioUtil.sdkInt.
 * createTrack wraps createAudioTrack and turns both construction exceptions and a track that did
 * not initialize into a TrackInitException. That exception carries the sample rate, channel
 * config, buffer size, format and whether offloadMode is 1. buildAttributes is shared by the two
 * newer paths and returns either a fixed movie/media attribute set with hardware A/V sync or the
 * attributes held by the stream config's platform object.
 */
package unnamed;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;

/** Builds an [AudioTrack] from an immutable snapshot of the output parameters. */
public final class AudioTrackFactory {
    public final TrackFormat formatConfig;
    public final boolean tunneling;
    public final int trackFlags;
    public final boolean offloadEnabled;
    public final int offloadMode;
    public final int bufferCount;
    public final boolean useFixedAttributes;
    /**
     * sampleRate, channelConfig and encoding go through AudioUtil.buildAudioFormat on SDK 21 and
     * above, and go straight into the legacy constructor below that.
     */
    public final int sampleRate;
    public final int channelConfig;
    public final int encoding;
    public final int bufferSize;
    public final SessionSpec sessionSpec;

    public AudioTrackFactory(TrackFormat formatConfig,
                        int trackFlags,
                        int offloadMode,
                        int bufferCount,
                        int sampleRate,
                        int channelConfig,
                        int encoding,
                        int bufferSize,
                        SessionSpec sessionSpec,
                        boolean tunneling,
                        boolean offloadEnabled,
                        boolean useFixedAttributes) {
        this.formatConfig = formatConfig;
        this.trackFlags = trackFlags;
        this.offloadMode = offloadMode;
        this.bufferCount = bufferCount;
        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;
        this.encoding = encoding;
        this.bufferSize = bufferSize;
        this.sessionSpec = sessionSpec;
        this.tunneling = tunneling;
        this.offloadEnabled = offloadEnabled;
        this.useFixedAttributes = useFixedAttributes;
    }

    /**
     * When useFixedAttributes is set, streamConfig is not read at all; otherwise the cast expects
     * platform().attributes to hold an AudioAttributes and throws ClassCastException if it holds
     * another type.
     */
    public static AudioAttributes buildAttributes(StreamConfig streamConfig, boolean useFixedAttributes) {
        if (useFixedAttributes) {
            return new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                    .setFlags(AudioAttributes.FLAG_HW_AV_SYNC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build();
        }
        return (AudioAttributes) streamConfig.platform().attributes;
    }

    /** Creates an AudioTrack and verifies its state. */
    public final AudioTrack createTrack(int sessionId, StreamConfig streamConfig) throws TrackInitException {
        AudioTrack track;
        // offloadMode is read once, so both failure paths report the same offload flag.
        int mode = this.offloadMode;
        try {
            track = createAudioTrack(sessionId, streamConfig);
        } catch (UnsupportedOperationException | IllegalArgumentException e) {
            // The builder and constructors reject unsupported or invalid parameters by throwing;
            // these failures are reported with state 0 and the original exception as the cause.
            throw new TrackInitException(0, this.sampleRate, channelConfig, bufferSize, formatConfig, mode == 1, e);
        }

        // A track can be constructed and still not be initialized; only a track in
        // STATE_INITIALIZED reaches the caller.
        int state = track.getState();
        if (state == AudioTrack.STATE_INITIALIZED) {
            return track;
        }
        // The failed track is released before throwing so its native resources are freed, and any
        // error from release is swallowed so the caller sees the TrackInitException with the
        // observed state and no cause.
        try {
            track.release();
        } catch (Exception ignored) {
        }
        throw new TrackInitException(state, this.sampleRate, channelConfig, bufferSize, formatConfig, mode == 1, null);
    }

    /**
     * SDK 29 and up uses AudioTrack.Builder, the only path that passes the offload flag; SDK 21 to
     * 28 uses the attributes-and-format constructor; older levels map streamConfig.usage to an
     * integer stream type. Every path uses streaming mode and bufferSize.
     */
    public final AudioTrack createAudioTrack(int sessionId, StreamConfig streamConfig) {
        int sdkInt = AudioUtil.sdkInt;
        int legacyStreamType = 0;

        boolean useFixedAttributes = this.useFixedAttributes;
        int sampleRate = this.sampleRate;
        int encoding = this.encoding;
        int channelConfig = this.channelConfig;

        if (sdkInt >= 29) {
            AudioFormat audioFormat = AudioUtil.buildAudioFormat(sampleRate, channelConfig, encoding);
            AudioAttributes audioAttributes = buildAttributes(streamConfig, useFixedAttributes);
            AudioTrack.Builder builder = new AudioTrack.Builder()
                    .setAudioAttributes(audioAttributes)
                    .setAudioFormat(audioFormat)
                    .setTransferMode(AudioTrack.MODE_STREAM)
                    .setBufferSizeInBytes(bufferSize)
                    .setSessionId(sessionId)
                    .setOffloadedPlayback(offloadMode == 1);
            return builder.build();
        }

        if (sdkInt >= 21) {
            AudioAttributes audioAttributes = buildAttributes(streamConfig, useFixedAttributes);
            AudioFormat audioFormat = AudioUtil.buildAudioFormat(sampleRate, channelConfig, encoding);
            return new AudioTrack(audioAttributes, audioFormat, bufferSize, AudioTrack.MODE_STREAM, sessionId);
        }

        // Below SDK 21 the usage code is translated into a stream type: for example usage 7 gives
        // 5, usage 13 gives 1, and any usage not listed, such as 1, falls back to 3.
        int contentType = streamConfig.usage;
        switch (contentType) {
            case 2:
                legacyStreamType = 0;
                break;
            case 3:
                legacyStreamType = 8;
                break;
            case 4:
                legacyStreamType = 4;
                break;
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
                legacyStreamType = 5;
                break;
            case 6:
                legacyStreamType = 2;
                break;
            case 13:
                legacyStreamType = 1;
                break;
            default:
                legacyStreamType = 3;
                break;
        }

        // A session id of 0 selects the constructor without a session argument; any other id is
        // passed through.
        if (sessionId == 0) {
            return new AudioTrack(legacyStreamType, this.sampleRate, this.channelConfig, this.encoding, bufferSize, AudioTrack.MODE_STREAM);
        }
        return new AudioTrack(legacyStreamType, this.sampleRate, this.channelConfig, this.encoding, bufferSize, AudioTrack.MODE_STREAM, sessionId);
    }
}
