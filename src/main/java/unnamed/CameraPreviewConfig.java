/*
 * Builds one shared preview configuration at class load. A resolution strategy made from the
 * PRIMARY and SECONDARY listener sets is stored with priority, aspect-ratio and capture-type
 * options, and the result is converted and wrapped.
 */
package unnamed;

public final class CameraPreviewConfig {
    public static final PlayerStateWrapper PREVIEW_CONFIG;

    static {
        EventListenerSet size1 = EventListenerSet.PRIMARY;
        EventListenerSet size2 = EventListenerSet.SECONDARY;

        ResolutionStrategy resolutionStrategy = new ResolutionStrategy(size1, size2, 0);
        // Only the builder's options are kept; the builder itself is not referenced again.
        MutableOptions mutableOptions = new CaptureRequestBuilder(4).options;

        mutableOptions.insert(ConfigBase.OPTION_PRIORITY, 2);
        mutableOptions.insert(ImageAnalysisConfig.OPTION_ASPECT_RATIO, 0);
        mutableOptions.insert(ImageAnalysisConfig.OPTION_RESOLUTION_STRATEGY, resolutionStrategy);
        mutableOptions.insert(ConfigBase.OPTION_CAPTURE_TYPE, CaptureType.PREVIEW);

        PREVIEW_CONFIG = new PlayerStateWrapper(ConfigConverter.toConfig(mutableOptions));
    }
}
