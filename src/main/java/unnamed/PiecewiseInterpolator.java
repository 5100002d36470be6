/*
 * Maps an input between 0 and 1 onto evenly spaced knots, and clamps anything outside that range
 * to 0 or 1.
 */
package unnamed;

import android.view.animation.Interpolator;

public abstract class PiecewiseInterpolator implements Interpolator {
    public final float[] knots;
    public final float step;

    public PiecewiseInterpolator(float[] knots) {
        this.knots = knots;
        this.step = 1.0f / (knots.length - 1);
    }

    @Override
    public final float getInterpolation(float value) {
		if (value >= 1.0f) {
			return 1.0f;
		}
		if (value <= 0.0f) {
			return 0.0f;
		}
		float[] knots = this.knots;
		// With knots {0, 0.5, 1} the step is 0.5, so input 0.75 gives index 1 and local fraction
		// (0.75 - 0.5) / 0.5 = 0.5; the min keeps index + 1 within the array.
		int index = Math.min((int) ((knots.length - 1) * value), knots.length - 2);
		float step = this.step;
		float knotValue = knots[index];
		return MiscUtils.scaleOffset(knots[index + 1], knotValue, (value - (index * step)) / step, knotValue);
	}
}
