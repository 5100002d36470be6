/*
 * Chooses a smaller decode size from an image header, based on InterludeView.computeImageSize and
 * capped at 1600 px on the longer side.
 */
package unnamed;

import android.graphics.ImageDecoder;

public final class ScaledImageDecodeListener implements ImageDecoder.OnHeaderDecodedListener {
    public final InterludeView scaler;

    public ScaledImageDecodeListener(InterludeView interludeView) {
        this.scaler = interludeView;
    }

    @Override
    public final void onHeaderDecoded(ImageDecoder imageDecoder, ImageDecoder.ImageInfo imageInfo, ImageDecoder.Source source) {
        InterludeView interludeView = this.scaler;
        int width = imageInfo.getSize().getWidth();
        int height = imageInfo.getSize().getHeight();
        // A header with a zero width or height leaves the decoder unchanged.
        if (width >= 1 && height >= 1) {
            float widthF = (float) width;
            float heightF = (float) height;
            // The scale is clamped to 1, so an image is never enlarged. For example, a 4000x3000
            // image with a computed width of 2000 gets 0.5, which gives 2000x1500.
            float min = Math.min(1.0f, interludeView.computeImageSize(widthF, heightF)[0] / widthF);
            int max = Math.max(1, Math.round(widthF * min));
            int max2 = Math.max(1, Math.round(min * heightF));
            // Never decode with a longer side above 1600 px
            if (Math.max(max, max2) > 1600) {
                // Continuing that example, 1600/2000 = 0.8 gives 1600x1200.
                float capScale = 1600.0f / ((float) Math.max(max, max2));
                max = Math.max(1, Math.round(((float) max) * capScale));
                max2 = Math.max(1, Math.round(((float) max2) * capScale));
            }
            // A target size is set only when it is smaller than the source in some dimension.
            if (max < width || max2 < height) {
                imageDecoder.setTargetSize(max, max2);
            }
        }
    }
}
