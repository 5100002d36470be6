/*
 * Wraps EdgeEffect calls that only newer Android versions offer, catching any Throwable and
 * falling back: the context-only constructor, a distance of 0, or plain onPull.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EdgeEffect;

public abstract class EdgeEffectHelper {
    public static EdgeEffect createEdgeEffect(Context context, AttributeSet attrs) {
        try {
            return new EdgeEffect(context, attrs);
        } catch (Throwable e) {
        }
        return new EdgeEffect(context);
    }

    public static float getEdgeDistance(EdgeEffect edgeEffect) {
        try {
            return edgeEffect.getDistance();
        } catch (Throwable th) {
        }
        return 0.0f;
    }

    public static float pullEdgeDistance(EdgeEffect edgeEffect, float deltaDistance, float displacement) {
        try {
            return edgeEffect.onPullDistance(deltaDistance, displacement);
        } catch (Throwable t) {
        }
        // The fallback pulls the old way and reports 0 as the distance consumed.
        edgeEffect.onPull(deltaDistance, displacement);
        return 0.0f;
    }

}
