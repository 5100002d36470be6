/*
 * Builds the default option set for a camera use case from a load request and a mode. It wraps a
 * session setting and a capture setting, each with a template type chosen from the request's
 * ordinal, and attaches the matching unpackers. It then adds the display rotation plus entries for
 * specific requests: a preview size for PREVIEW, and a streaming flag for video capture and stream
 * sharing. The result is the options wrapper produced by UseCaseConverter.of.
 */
package unnamed;

import android.content.Context;
import android.util.ArrayMap;
import android.util.Range;
import android.util.Size;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class CaptureConfigProvider implements ResourceLoader {

    /**
     * Supplies the preview size and the display whose rotation goes into every template.
     */
    public final ScreenSizeProvider cameraProvider;

    public CaptureConfigProvider(Context context) {
        cameraProvider = ScreenSizeProvider.getInstance(context);
    }

    @Override
    public final LoadedResource createTemplate(LoadRequest request, int mode) {
        int type;

        MutableOptions builder = MutableOptions.create();
        LinkedHashSet surfaces = new LinkedHashSet();
        HashSet configFields = new HashSet();
        MutableOptions captureOptions = MutableOptions.create();
        Range fpsRange = StreamDefaults.UNSPECIFIED_RANGE;
        ArrayList targets = new ArrayList();
        Tags notReadyMap = MutableTags.create();
        ArrayList required = new ArrayList();
        ArrayList optional = new ArrayList();
        ArrayList converters = new ArrayList();
        ArrayList imageCaptureConverters = new ArrayList();

        // Session template type: ordinal 0 gives 5 when mode is 2 and 1 otherwise, ordinals 3 and
        // 4 give 3, and every other ordinal gives 1.
        switch (request.ordinal()) {
            case 0:
                switch (mode) {
                    case 2:
                        type = 5;
                        break;
                    default:
                        type = 1;
                        break;
                }
                break;
            case 3:
            case 4:
                type = 3;
                break;
            default:
                type = 1;
                break;
        }

        // Copies the tag entries into a new map, so the Tags passed to CaptureSettings is a
        // separate object from the mutable source.
        ArrayMap tagValues = new ArrayMap();
        Map sourceValues = notReadyMap.values;
        for (String key : (Set<String>) sourceValues.keySet()) {
            tagValues.put(key, sourceValues.get(key));
        }
        // Every list argument is a new ArrayList copied from a local collection, so later changes
        // to those locals do not reach the settings.
        CaptureSettings config = new CaptureSettings(
                new ArrayList(configFields),
                UseCaseConverter.of(captureOptions),
                type,
                fpsRange,
                new ArrayList(targets),
                false,
                new Tags(tagValues),
                null
        );
        SessionSettings configBuilder = new SessionSettings(
                new ArrayList(surfaces),
                new ArrayList(required),
                new ArrayList(optional),
                new ArrayList(imageCaptureConverters),
                new ArrayList(converters),
                config,
                null
        );

        builder.put(
                UseCaseSettings.SESSION_OPTION,
                configBuilder
        );
        builder.put(UseCaseSettings.SESSION_UNPACKER_OPTION, SessionUnpacker.INSTANCE);

        HashSet captureSurfaces = new HashSet();
        MutableOptions sessionBuilder = MutableOptions.create();
        Range captureFpsRange = StreamDefaults.UNSPECIFIED_RANGE;
        ArrayList captureTargets = new ArrayList();
        Tags captureTags = MutableTags.create();
        int captureType;
        // The capture type differs from the session type only for ordinal 0 outside mode 2. For
        // example, ordinal 0 with mode 1 gives session type 1 but capture type 2, while mode 2
        // gives 5 for both.
        switch (request.ordinal()) {
            case 0:
                captureType = mode != 2 ? 2 : 5;
                break;
            case 3:
            case 4:
                captureType = 3;
                break;
            default:
                captureType = 1;
                break;
        }

        ArrayMap captureTagValues = new ArrayMap();
        Map captureSourceValues = captureTags.values;
        for (String key : (Set<String>) captureSourceValues.keySet()) {
            captureTagValues.put(key, captureSourceValues.get(key));
        }
        builder.put(
                UseCaseSettings.CAPTURE_OPTION,
                new CaptureSettings(
                        new ArrayList(captureSurfaces),
                        UseCaseConverter.of(sessionBuilder),
                        captureType,
                        captureFpsRange,
                        new ArrayList(captureTargets),
                        false,
                        new Tags(captureTagValues),
                        null
                )
        );
        // Only an IMAGE_CAPTURE request gets the image-capture unpacker; every other request uses
        // the general capture unpacker.
        builder.put(
                UseCaseSettings.CAPTURE_UNPACKER_OPTION,
                request == LoadRequest.IMAGE_CAPTURE ? ImageCaptureUnpacker.INSTANCE : CaptureUnpacker.INSTANCE
        );

        if (request == LoadRequest.PREVIEW) {
            Size size = cameraProvider.getPreviewSize();
            builder.put(OutputSettings.SIZE_OPTION, size);
        }
        // Rotation is read on every call, so each template reflects the display orientation at the
        // time it is created.
        int rotation = cameraProvider.getDisplay(true).getRotation();
        builder.put(OutputSettings.ROTATION_OPTION, rotation);
        // Streaming is set to TRUE for these two requests and left absent for all others.
        if (request == LoadRequest.VIDEO_CAPTURE || request == LoadRequest.STREAM_SHARING) {
            builder.put(
                    UseCaseSettings.STREAMING_OPTION,
                    Boolean.TRUE);
        }

        return UseCaseConverter.of(builder);
    }
}
