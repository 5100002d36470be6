package unnamed;

/** Configuration options for the format and dynamic range of input images. */
public interface ImageInputConfig extends UseCaseConfig {
    /** Option: The input image format. */
    ConfigOption inputFormat = createInputFormat();

    /** Option: The input dynamic range. */
    ConfigOption inputDynamicRange = new ConfigOption(
            "camerax.core.imageInput.inputDynamicRange", DynamicRange.class, null);

    /**
     * Retrieves the input image format.
     *
     * @return The input image format.
     */
    int getInputFormat();

    /**
     * Retrieves the input dynamic range.
     *
     * @return The input dynamic range.
     */
    DynamicRange getInputDynamicRange();

    static ConfigOption createInputFormat() {
        return new ConfigOption("camerax.core.imageInput.inputFormat", int.class, null);
    }

}
