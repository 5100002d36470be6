/*
 * Draws through the base class, but when the state's cutout rectangle is non-empty it removes that
 * rectangle from the clip inside a save and restore pair.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Region;
import android.os.Build;

public final class ClipAwareLayer extends BoundedDrawable {

    public ClipAwareLayer(DrawableState drawableState) {
        super(drawableState);
    }

    @Override
    public final void drawWithClip(Canvas canvas) {
        if (state.cutoutBounds.isEmpty()) {
            super.drawWithClip(canvas);
        } else {
            canvas.save();
            // API 26 and later use a clip-out helper; earlier levels clip with DIFFERENCE.
            if (Build.VERSION.SDK_INT >= 26) {
                CanvasClipHelper.clipOutRect(canvas, state.cutoutBounds);
            } else {
                canvas.clipRect(state.cutoutBounds, Region.Op.DIFFERENCE);
            }

            super.drawWithClip(canvas);
            canvas.restore();
        }
    }

}
