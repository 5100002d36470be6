/*
 * Interpolates animation values. Type 0 moves each of a Rect's four edges linearly, and any other
 * type blends two path segment arrays parameter by parameter into cachedNodes. That cache is
 * returned and overwritten on every later call, so callers must not keep it from one frame to the
 * next.
 */
package unnamed;

import android.animation.TypeEvaluator;
import android.graphics.Rect;

public final class RectOrPathEvaluator implements TypeEvaluator {
    public final int type;

    public PathSegment[] cachedNodes;

    public RectOrPathEvaluator(int type) {
        this.type = type;
    }

    @Override
    public final Object evaluate(float fraction, Object startValue, Object endValue) {
        switch (type) {
            case 0:
                Rect start = (Rect) startValue;
                Rect end = (Rect) endValue;
                // Each edge is start plus the scaled difference, truncated to int. For example,
                // left going from 0 to 100 at fraction 0.25 gives 25.
                int l = start.left + (int) ((end.left - start.left) * fraction);
                int t = start.top + (int) ((end.top - start.top) * fraction);
                int r = start.right + (int) ((end.right - start.right) * fraction);
                int b = start.bottom + (int) ((end.bottom - start.bottom) * fraction);
                // The shared cache field is reused as a Rect in this mode
                Rect reusedRect = (Rect) (Object) cachedNodes;
                if (reusedRect == null) {
                    return new Rect(l, t, r, b);
                } else {
                    reusedRect.set(l, t, r, b);
                }
                return reusedRect;
            default:
                PathSegment[] startNode = (PathSegment[]) startValue;
                PathSegment[] currentNode = (PathSegment[]) endValue;
                if (!PathDataUtils.canMorph(startNode, currentNode)) {
                    throw new IllegalArgumentException("Can't interpolate between two incompatible pathData");
                }
                // The cache is copied again only when it is missing or no longer matches the start
                // shape; after that, frames reuse it without allocating.
                if (!PathDataUtils.canMorph(cachedNodes, startNode)) {
                    cachedNodes = PathDataUtils.deepCopy(startNode);
                }
        {
            for (int i = 0; i < startNode.length; i++) {
                PathSegment pathSegment = cachedNodes[i];
                PathSegment startSegment = startNode[i];
                PathSegment endSegment = currentNode[i];
                pathSegment.type = startSegment.type;
                for (int j = 0; j < startSegment.params.length; j++) {
                    // A plain linear blend: a parameter going from 10 to 20 at fraction 0.3 gives
                    // 13.
                    pathSegment.params[j] = startSegment.params[j] * (1 - fraction) +
                            endSegment.params[j] * fraction;
                }
            }
        }
            return cachedNodes;
        }
    }
}
