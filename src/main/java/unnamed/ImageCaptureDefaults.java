/*
 * Builds one shared image-capture configuration when the class loads. The static block fills a
 * builder's option map with a surface priority, target aspect ratio, resolution strategy, capture
 * type and the SDR dynamic range, then converts the map into the public ImageCaptureConfig.
 */
package unnamed;

public final class ImageCaptureDefaults {
    public static final ImageCaptureConfig imageCaptureConfig;

    static {
        ResolutionStrategy resolutionStrategy = new ResolutionStrategy(Illuminant.DEFAULT_PRIMARY, Illuminant.DEFAULT_SECONDARY, 0);
        DynamicRange dynamicRange = DynamicRange.SDR;
        CaptureRequestBuilder builder = new CaptureRequestBuilder(3);

        builder.options.put(ConfigBase.SURFACE_PRIORITY, 4);
        builder.options.put(ImageAnalysisConfig.TARGET_ASPECT_RATIO, 0);
        builder.options.put(ImageAnalysisConfig.RESOLUTION_STRATEGY, resolutionStrategy);
        builder.options.put(ConfigBase.CAPTURE_TYPE, CaptureType.IMAGE_CAPTURE);

        if (!dynamicRange.equals(dynamicRange)) {
            throw new UnsupportedOperationException("ImageCapture currently only supports SDR");
        }

        builder.options.put(ConfigKeys.DYNAMIC_RANGE, dynamicRange);

        // The map is converted only after every option is in it, so the config holds all five
        // entries.
        imageCaptureConfig = new ImageCaptureConfig(ConfigConverter.convert(builder.options));
    }
}
