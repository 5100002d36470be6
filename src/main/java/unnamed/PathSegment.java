/*
 * Turns a sequence of SVG-style path commands, each a command letter with a flat array of numbers,
 * into an android.graphics.Path. toPath walks the segments in order and carries the current point,
 * the last control point and the start of the current subpath from one segment to the next. This
 * lets relative, smooth and close commands resolve against earlier ones. Uppercase letters take
 * absolute coordinates, and lowercase ones take offsets from the current point. Elliptical arcs,
 * which Path cannot draw directly, go through arcToCubics, which splits each arc into cubic
 * curves.
 */
package unnamed;

import android.graphics.Path;
import android.util.Log;

public final class PathSegment {
    /**
     * Numbers for one or more repetitions of the command, concatenated; the group size depends on
     * type.
     */
    public float[] params;
    public char type;

    // Approximates an elliptical arc with cubic Bezier segments.
    public static void arcToCubics(Path path, float x1, float y1, float x2, float y2, float a, float b,
            float theta, boolean largeArcFlag, boolean sweepFlag) {
        // theta is in degrees. The center is solved in the unit-circle frame, then scaled by the
        // radii and rotated back by theta before the curves are generated.
        double radians = Math.toRadians(theta);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        double startX = x1;
        double startY = y1;
        double radiusX = a;
        // end points mapped into the unit circle space of the ellipse
        double ux0 = (startY * sin + startX * cos) / radiusX;
        double radiusY = b;
        double uy0 = (startY * cos + -x1 * sin) / radiusY;
        double targetY = y2;
        double ux1 = (targetY * sin + x2 * cos) / radiusX;
        double uy1 = (targetY * cos + -x2 * sin) / radiusY;
        double dx = ux0 - ux1;
        double dy = uy0 - uy1;
        double midX = (ux0 + ux1) / 2.0;
        double midY = (uy0 + uy1) / 2.0;
        double distSq = dy * dy + dx * dx;
        // Identical end points leave no defined ellipse, so only a warning is logged and nothing
        // is drawn.
        if (distSq == 0.0) {
            Log.w("PathParser", " Points are coincident");
            return;
        }
        // In the unit frame the center lies on the chord's perpendicular bisector; multiplying
        // root by the chord vector (dx, dy) gives an offset of length sqrt(1 - d²/4) for chord
        // length d. A negative disc means the chord is longer than the diameter 2.
        double disc = 1.0 / distSq - 0.25;
        if (disc < 0.0) {
            Log.w("PathParser", "Points are too far apart " + distSq);
            // The radii are too small to reach the end point, so both are scaled by the chord
            // length over 1.99999 and the arc is retried, leaving the chord just under the
            // diameter. A unit-frame chord of 4 (distSq 16) scales the radii by about 2.00001.
            float scale = (float) (Math.sqrt(distSq) / 1.99999);
            arcToCubics(path, x1, y1, x2, y2, a * scale, b * scale, theta, largeArcFlag, sweepFlag);
            return;
        }
        double root = Math.sqrt(disc);
        double offsetX = dx * root;
        double offsetY = root * dy;
        double centerX;
        double centerY;
        // Two circles fit the chord; the flags pick the center on the side that yields the
        // requested large or small arc in the requested direction.
        if (largeArcFlag == sweepFlag) {
            centerX = midX - offsetY;
            centerY = midY + offsetX;
        } else {
            centerX = midX + offsetY;
            centerY = midY - offsetX;
        }
        double startAngle = Math.atan2(uy0 - centerY, ux0 - centerX);
        double sweep = Math.atan2(uy1 - centerY, ux1 - centerX) - startAngle;
        // Forces the sweep's sign to match sweepFlag by adding or removing a full turn: with
        // sweepFlag true, a raw sweep of -π/2 becomes 3π/2.
        if (sweepFlag != sweep >= 0.0) {
            if (sweep > 0.0) {
                sweep -= 6.283185307179586;
            } else {
                sweep += 6.283185307179586;
            }
        }
        // Center mapped back to path coordinates: scaled by the radii, then rotated by theta.
        double scaledX = centerX * radiusX;
        double scaledY = centerY * radiusY;
        double cx = scaledX * cos - scaledY * sin;
        double cy = scaledY * cos + scaledX * sin;
        // Each cubic covers at most π/4 of the ellipse's angle, keeping the approximation close; a
        // sweep of 3π/2 gives 6 pieces.
        int segments = (int) Math.ceil(Math.abs(sweep * 4.0 / 3.141592653589793));
        double cosTheta = Math.cos(radians);
        double sinTheta = Math.sin(radians);
        double cosStart = Math.cos(startAngle);
        double sinStart = Math.sin(startAngle);
        double negRadiusX = -radiusX;
        double negRxCos = negRadiusX * cosTheta;
        double rySin = radiusY * sinTheta;
        // Derivative of the rotated ellipse at the start angle; it sets the direction of the first
        // control point.
        double tangentX = negRxCos * sinStart - rySin * cosStart;
        double negRxSin = negRadiusX * sinTheta;
        double ryCos = radiusY * cosTheta;
        double tangentY = cosStart * ryCos + sinStart * negRxSin;
        double step = sweep / segments;
        int i = 0;
        while (i < segments) {
            double angle = startAngle + step;
            double sinAngle = Math.sin(angle);
            double cosAngle = Math.cos(angle);
            double endX = radiusX * cosTheta * cosAngle + cx - rySin * sinAngle;
            double endPointY = ryCos * sinAngle + (radiusX * sinTheta * cosAngle + cy);
            double nextTangentX = negRxCos * sinAngle - rySin * cosAngle;
            double nextTangentY = cosAngle * ryCos + sinAngle * negRxSin;
            double delta = angle - startAngle;
            double tan = Math.tan(delta / 2.0);
            double sinDelta = Math.sin(delta);
            // Control-point distance along the tangents for a piece of angle delta; for delta π/4
            // it is about 0.265 times the tangent.
            double alpha = (Math.sqrt(tan * 3.0 * tan + 4.0) - 1.0) * sinDelta / 3.0;
            path.rLineTo(0.0F, 0.0F);
            // The first control point leaves the previous end point along its tangent, and the
            // second approaches the new end point against its tangent.
            path.cubicTo((float) (tangentX * alpha + startX), (float) (tangentY * alpha + startY),
                    (float) (endX - alpha * nextTangentX), (float) (endPointY - alpha * nextTangentY),
                    (float) endX, (float) endPointY);
            i++;
            // The end of this piece becomes the start of the next, carrying angle, tangent and
            // point forward.
            startAngle = angle;
            tangentY = nextTangentY;
            tangentX = nextTangentX;
            startX = endX;
            startY = endPointY;
        }
    }

    /**
     * Each segment's params length must be a multiple of its group size (7 for arcs, 6 for C, 4
     * for Q and S, 1 for H and V, 2 otherwise), or the indexing runs past the array. The path is
     * only appended to, never reset here.
     */
    public static void toPath(PathSegment[] segments, Path path) {
        // current point, last control point and subpath start
        float[] current = new float[6];
        // Starting as 'm' means a leading S, s, T or t has no curve to reflect, so it uses the
        // current point as its first control point.
        char previousCmd = 'm';
        for (int i = 0; i < segments.length; i++) {
            PathSegment segment = segments[i];
            char cmd = segment.type;
            float[] params = segment.params;
            float currentX = current[0];
            float currentY = current[1];
            float ctrlX = current[2];
            float ctrlY = current[3];
            float startX = current[4];
            float startY = current[5];
            // Numbers consumed per repetition of the command; a segment holding several groups
            // draws the command once per group, so 'L' with 1 2 3 4 draws two lines.
            int step;
            switch (cmd) {
                case 'A':
                case 'a':
                    step = 7;
                    break;
                case 'C':
                case 'c':
                    step = 6;
                    break;
                case 'H':
                case 'V':
                case 'h':
                case 'v':
                    step = 1;
                    break;
                case 'Q':
                case 'S':
                case 'q':
                case 's':
                    step = 4;
                    break;
                case 'Z':
                case 'z':
                    // Closing also moves to the subpath start and resets the current and control
                    // points there, so following relative commands start from it. Z then falls
                    // into the default group size, and the inner switch has no Z case.
                    path.close();
                    path.moveTo(startX, startY);
                    currentX = startX;
                    ctrlX = currentX;
                    currentY = startY;
                    ctrlY = currentY;
                    // falls through
                default:
                    // L, M, T and unknown letters use pairs; unknown letters draw nothing and
                    // change no point.
                    step = 2;
                    break;
            }
            for (int k = 0; k < params.length; k += step) {
                switch (cmd) {
                    case 'A':
                        // Arc numbers are rx, ry, rotation in degrees, large-arc flag, sweep flag,
                        // end x, end y; a flag is true when nonzero.
                        arcToCubics(path, currentX, currentY, params[k + 5], params[k + 6], params[k], params[k + 1],
                                params[k + 2], params[k + 3] != 0.0F, params[k + 4] != 0.0F);
                        currentX = params[k + 5];
                        currentY = params[k + 6];
                        ctrlY = currentY;
                        ctrlX = currentX;
                        break;
                    case 'C':
                        path.cubicTo(params[k], params[k + 1], params[k + 2], params[k + 3], params[k + 4],
                                params[k + 5]);
                        currentX = params[k + 4];
                        currentY = params[k + 5];
                        // The second control point is kept for reflection by a following S or s.
                        ctrlX = params[k + 2];
                        ctrlY = params[k + 3];
                        break;
                    case 'H':
                        path.lineTo(params[k], currentY);
                        currentX = params[k];
                        break;
                    case 'Q':
                        path.quadTo(params[k], params[k + 1], params[k + 2], params[k + 3]);
                        ctrlX = params[k];
                        ctrlY = params[k + 1];
                        currentX = params[k + 2];
                        currentY = params[k + 3];
                        break;
                    case 'V':
                        path.lineTo(currentX, params[k]);
                        currentY = params[k];
                        break;
                    case 'a':
                        arcToCubics(path, currentX, currentY, params[k + 5] + currentX, params[k + 6] + currentY,
                                params[k], params[k + 1], params[k + 2], params[k + 3] != 0.0F,
                                params[k + 4] != 0.0F);
                        currentX += params[k + 5];
                        currentY += params[k + 6];
                        ctrlY = currentY;
                        ctrlX = currentX;
                        break;
                    case 'c':
                        path.rCubicTo(params[k], params[k + 1], params[k + 2], params[k + 3], params[k + 4],
                                params[k + 5]);
                        // The controls are computed from the current point before it moves, since
                        // all six numbers are offsets from the segment's start.
                        ctrlX = currentX + params[k + 2];
                        ctrlY = currentY + params[k + 3];
                        currentX += params[k + 4];
                        currentY = params[k + 5] + currentY;
                        break;
                    case 'h':
                        path.rLineTo(params[k], 0.0F);
                        currentX += params[k];
                        break;
                    case 'q':
                        path.rQuadTo(params[k], params[k + 1], params[k + 2], params[k + 3]);
                        ctrlX = currentX + params[k];
                        ctrlY = params[k + 1] + currentY;
                        currentX += params[k + 2];
                        currentY += params[k + 3];
                        break;
                    case 'v':
                        path.rLineTo(0.0F, params[k]);
                        currentY += params[k];
                        break;
                    case 'L':
                        path.lineTo(params[k], params[k + 1]);
                        currentX = params[k];
                        currentY = params[k + 1];
                        break;
                    case 'M':
                        currentX = params[k];
                        currentY = params[k + 1];
                        // Only the first pair of an M starts a subpath; later pairs draw lines, as
                        // implicit line commands.
                        if (k > 0) {
                            path.lineTo(currentX, currentY);
                        } else {
                            path.moveTo(currentX, currentY);
                            startY = currentY;
                            startX = currentX;
                        }
                        break;
                    case 'S':
                        // reflect the previous cubic control point
                        if (previousCmd == 'c' || previousCmd == 's' || previousCmd == 'C' || previousCmd == 'S') {
                            // The reflected first control point is stored into currentX/currentY
                            // just before cubicTo: current point (10,10) with last control (8,6)
                            // gives (12,14). The current point is overwritten after drawing.
                            currentY = currentY * 2.0F - ctrlY;
                            currentX = currentX * 2.0F - ctrlX;
                        }
                        path.cubicTo(currentX, currentY, params[k], params[k + 1], params[k + 2], params[k + 3]);
                        ctrlX = params[k];
                        ctrlY = params[k + 1];
                        currentX = params[k + 2];
                        currentY = params[k + 3];
                        break;
                    case 'T':
                        // reflect the previous quadratic control point
                        if (previousCmd != 'q' && previousCmd != 't' && previousCmd != 'Q' && previousCmd != 'T') {
                            // Without a preceding quadratic, the control point collapses to the
                            // current point, making the curve a straight line.
                            ctrlX = currentX;
                            ctrlY = currentY;
                        } else {
                            ctrlX = currentX * 2.0F - ctrlX;
                            ctrlY = currentY * 2.0F - ctrlY;
                        }
                        path.quadTo(ctrlX, ctrlY, params[k], params[k + 1]);
                        currentX = params[k];
                        currentY = params[k + 1];
                        break;
                    case 'l':
                        path.rLineTo(params[k], params[k + 1]);
                        currentX += params[k];
                        currentY += params[k + 1];
                        break;
                    case 'm': {
                        float dx = params[k];
                        currentX += dx;
                        float dy = params[k + 1];
                        currentY += dy;
                        if (k > 0) {
                            path.rLineTo(dx, dy);
                        } else {
                            path.rMoveTo(dx, dy);
                            startY = currentY;
                            startX = currentX;
                        }
                        break;
                    }
                    case 's': {
                        float reflectX;
                        float reflectY;
                        // Relative form of the reflection: the offset is current point minus last
                        // control, or zero after a non-cubic command.
                        if (previousCmd != 'c' && previousCmd != 's' && previousCmd != 'C' && previousCmd != 'S') {
                            reflectX = 0.0F;
                            reflectY = 0.0F;
                        } else {
                            reflectY = currentY - ctrlY;
                            reflectX = currentX - ctrlX;
                        }
                        path.rCubicTo(reflectX, reflectY, params[k], params[k + 1], params[k + 2], params[k + 3]);
                        ctrlX = currentX + params[k];
                        ctrlY = currentY + params[k + 1];
                        currentX += params[k + 2];
                        currentY = params[k + 3] + currentY;
                        break;
                    }
                    case 't': {
                        float reflectX;
                        float reflectY;
                        if (previousCmd != 'q' && previousCmd != 't' && previousCmd != 'Q' && previousCmd != 'T') {
                            reflectY = 0.0F;
                            reflectX = 0.0F;
                        } else {
                            reflectX = currentX - ctrlX;
                            reflectY = currentY - ctrlY;
                        }
                        path.rQuadTo(reflectX, reflectY, params[k], params[k + 1]);
                        // Stored as an absolute point, so a following t can reflect it again.
                        ctrlX = reflectX + currentX;
                        ctrlY = reflectY + currentY;
                        currentX += params[k];
                        currentY += params[k + 1];
                        break;
                    }
                }
                // Updated per group, so repeated S or T groups in one segment reflect off the
                // previous group's curve.
                previousCmd = cmd;
            }
            current[0] = currentX;
            current[1] = currentY;
            current[2] = ctrlX;
            current[3] = ctrlY;
            current[4] = startX;
            current[5] = startY;
            // For a segment with no numbers, such as Z, this is where the command becomes the
            // previous one.
            previousCmd = segments[i].type;
        }
    }
}
