/*
 * For still-capture configs, builds an extra capture request that sets CONTROL_ENABLE_ZSL from the
 * config's mode option. The base extend runs first. A request is then built with 0 and always
 * submitted, even when it carries no ZSL key. Configs of any other type are rejected only after
 * the base step has run.
 */
package unnamed;

import android.hardware.camera2.CaptureRequest;

/* Maps the configured capture mode to CONTROL_ENABLE_ZSL when ZSL support is registered. */
public final class ZslPreviewConfig extends CaptureOptionExtender {

    public static final ZslPreviewConfig INSTANCE = new ZslPreviewConfig(new BaseSettings(8));

     public final BaseSettings quirkSettings;


    public ZslPreviewConfig(BaseSettings quirkSettings)
        {
        this.quirkSettings = quirkSettings;
    }

    @Override
    public final void extend(ConfigBase config, CaptureResultSink captureResultSink)
        {
        super.extend(config, captureResultSink);
        if (config instanceof StillCaptureConfig) {
            StillCaptureConfig imageCaptureConfig = (StillCaptureConfig)config;
            CaptureRequestBuilder captureRequestBuilder = new CaptureRequestBuilder(0);
            if (((ConfigBundle) imageCaptureConfig.getConfig()).hasOption(StillCaptureConfig.option)) {
                int n = (Integer)Utils.getOptionValue(imageCaptureConfig, StillCaptureConfig.option);
                // Support means only that a ZslSupportCheck entry is registered; the entry's value
                // is not consulted.
                boolean supported = (ZslSupportCheck)CameraRegistry.registry
                    .get(ZslSupportCheck.class) != null;
                if (supported) {
                    // Mode 0 enables ZSL, mode 1 disables it, and any other mode leaves the key
                    // unset.
                    switch (n) {
                        default: {
                            break;
                        }
                        case 1: {
                            captureRequestBuilder.set(CaptureRequest.CONTROL_ENABLE_ZSL, false);
                            break;
                        }
                        case 0: {
                            captureRequestBuilder.set(CaptureRequest.CONTROL_ENABLE_ZSL, true);
                        }
                    }
                }
            }
            // Reached whether or not the option exists or ZSL is supported, so the sink gets one
            // request for each still-capture config.
            captureResultSink.submit(captureRequestBuilder.build());
            return;
        }
        // Any effects of super.extend above are not undone by this throw.
        throw new IllegalArgumentException("config is not ImageCaptureConfig");
    }
}
