/*
 * Adds ZSL capture settings on top of the base options. For a ch0 config holding the ch0.M option,
 * mode 0 sets CONTROL_ENABLE_ZSL true and mode 1 sets it false, but only when a ZslQuirk is
 * registered in CameraQuirks.quirks. Other modes, a missing option or a missing quirk leave the
 * built config empty, and the config is added to the sink in every case.
 */
package unnamed;

import android.hardware.camera2.CaptureRequest;

import java.util.Objects;

public final class ZslCaptureConfigurer extends ConfigurerBase {
    public static final ZslCaptureConfigurer DEFAULT = new ZslCaptureConfigurer(new ActivityInitializer(8));
    public final ActivityInitializer zslOption;

    public ZslCaptureConfigurer(ActivityInitializer zslOption) {
        this.zslOption = zslOption;
    }

    @Override
    public final void applyOptions(BaseConfig config, OptionsSink sinkBuilder) {
        super.applyOptions(config, sinkBuilder);
        // The check runs after super.applyOptions, so a non-ch0 config has already had the base
        // options added when the exception is thrown.
        if (!(config instanceof ch0)) {
            throw new IllegalArgumentException("config is not ImageCaptureConfig");
        }
        ch0 imageCaptureConfig = (ch0) config;
        CameraConfigBuilder builder = new CameraConfigBuilder(0);
        ConfigOption zslOptionKey = ch0.M;
        if (((UseCaseConverter) imageCaptureConfig.M()).hasOption(zslOptionKey)) {
            int zslMode = (Integer) wy0.l(imageCaptureConfig, zslOptionKey);
            // A null zslOption throws NullPointerException here, before the quirk lookup.
            Objects.requireNonNull(this.zslOption);
            ZslQuirk zslQuirk = (ZslQuirk) CameraQuirks.quirks.get(ZslQuirk.class);
            if (zslQuirk != null) {
                switch (zslMode) {
                    case 0:
                        builder.setOption(CaptureRequest.CONTROL_ENABLE_ZSL, true);
                        break;
                    case 1:
                        builder.setOption(CaptureRequest.CONTROL_ENABLE_ZSL, false);
                        break;
                    default:
                }
            }
        }
        sinkBuilder.addConfig(builder.build());
    }
}
