/*
 * Paints a soft radial shadow for an arc given by an ArcState, using the scratch path, arrays and
 * paints of a ShadowPaintSet. draw picks a color ramp by the sign of the sweep, places gradient
 * stops from the blur radius, then fills a wedge under the given transform, scaling y by
 * height/width.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

public final class RadialArcShadow extends ShadowDrawable {

    public final ArcState state;

    public RadialArcShadow(ArcState state) {

        this.state = state;
    }

    @Override
    public final void draw(Matrix transform, ShadowPaintSet paints, int blurRadius, Canvas canvas) {

        ArcState state = this.state;
        float startAngle = state.startAngle;
        float sweepAngle = state.sweepAngle;

        RectF effectiveBounds = new RectF(
                state.left,
                state.top,
                state.right,
                state.bottom);

        // A negative sweep draws the shadow inside the arc's bounds.
        boolean drawShadowInsideBounds = sweepAngle < 0.0F;
        // These are shared scratch objects, overwritten on every call.
        Path arcPath = paints.scratchPath;
        int[] colors = ShadowPaintSet.cornerColors;

        if (drawShadowInsideBounds) {

            // The inside case reverses the ramp and keeps the bounds at their given size.
            colors[0] = 0;
            colors[1] = paints.shadowEndColor;
            colors[2] = paints.shadowMiddleColor;
            colors[3] = paints.shadowStartColor;
        } else {

            arcPath.rewind();
            arcPath.moveTo(effectiveBounds.centerX(), effectiveBounds.centerY());
            arcPath.arcTo(effectiveBounds, startAngle, sweepAngle);
            arcPath.close();
            // A negative inset grows the rect by blurRadius on every side.
            float outset = -blurRadius;
            effectiveBounds.inset(outset, outset);
            colors[0] = 0;
            colors[1] = paints.shadowStartColor;
            colors[2] = paints.shadowMiddleColor;
            colors[3] = paints.shadowEndColor;
        }

        float radius = effectiveBounds.width() / 2.0F;

        // A zero or negative width skips drawing, which avoids dividing by a zero radius.
        if (!(radius <= 0.0F)) {

            // Example: radius 50 and blurRadius 10 give an inner stop of 0.8 and a middle stop of
            // 0.9, so the ramp fills the outer fifth.
            float innerStop = 1.0F - blurRadius / radius;
            float[] positions = ShadowPaintSet.cornerPositions;
            positions[1] = innerStop;
            positions[2] = (1.0F - innerStop) / 2.0F + innerStop;

            RadialGradient gradient = new RadialGradient(
                    effectiveBounds.centerX(),
                    effectiveBounds.centerY(),
                    radius,
                    colors,
                    positions,
                    Shader.TileMode.CLAMP);

            Paint shadowPaint = paints.cornerShadowPaint;
            shadowPaint.setShader(gradient);

            // save and restore keep the transform, scale and clip from leaking to the caller's
            // canvas.
            canvas.save();
            canvas.concat(transform);
            canvas.scale(1.0F, effectiveBounds.height() / effectiveBounds.width());

            if (!drawShadowInsideBounds) {

                // Clipping out the arc's own wedge keeps the outside shadow off the shape; arcPath
                // is only built in this branch.
                canvas.clipPath(arcPath, Region.Op.DIFFERENCE);
                canvas.drawPath(arcPath, paints.transparentPaint);
            }

            canvas.drawArc(effectiveBounds, startAngle, sweepAngle, true, shadowPaint);
            canvas.restore();
        }
    }
}
