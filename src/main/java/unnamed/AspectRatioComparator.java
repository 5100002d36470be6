/*
 * Orders aspect ratios by how well they cover a target ratio. toRect turns each ratio into a
 * rectangle at the origin that shares one side with a reference ratio. Ratios whose rectangle
 * contains the target's come first, smallest area first. The rest follow by largest overlap with
 * the target.
 */
package unnamed;

import android.graphics.RectF;
import android.util.Rational;

import java.util.Comparator;

public final class AspectRatioComparator implements Comparator<Rational> {
    public final RectF targetRect;
    public final Rational targetRatio;

    /**
     * The field targetRatio holds the reference, defaultRatio or 4:3 when null. It must be set
     * before toRect runs, because the target rectangle is built from the targetRatio argument
     * against that reference.
     */
    public AspectRatioComparator(Rational targetRatio, Rational defaultRatio) {
        this.targetRatio = defaultRatio == null ? new Rational(4, 3) : defaultRatio;
        this.targetRect = toRect(targetRatio);
    }

    /**
     * Both rectangles start at the origin, so the smaller width times the smaller height is their
     * overlap area.
     */
    public static float intersectionArea(RectF a, RectF b) {
        return (a.width() < b.width() ? a.width() : b.width())
                * (a.height() < b.height() ? a.height() : b.height());
    }

    /**
     * With reference 4:3, the wider 16:9 keeps width 4 and gets height 9*4/16 = 2.25, while the
     * narrower 1:1 keeps height 3 and gets width 3.
     */
    public RectF toRect(Rational aspectRatio) {
        Rational rational = this.targetRatio;
        if (aspectRatio.floatValue() == rational.floatValue()) {
            return new RectF(
                    0.0f,
                    0.0f,
                    rational.getNumerator(),
                    rational.getDenominator());
        } else if (aspectRatio.floatValue() > rational.floatValue()) {
            return new RectF(
                    0.0f,
                    0.0f,
                    rational.getNumerator(),
                    ((float) aspectRatio.getDenominator())
                            * rational.getNumerator()
                            / aspectRatio.getNumerator());
        } else {
            return new RectF(
                    0.0f,
                    0.0f,
                    ((float) aspectRatio.getNumerator())
                            * rational.getDenominator()
                            / aspectRatio.getDenominator(),
                    rational.getDenominator());
        }
    }

    @Override
    public int compare(Rational ratio1, Rational ratio2) {
        int r;
        if (ratio1.equals(ratio2)) {
            r = 0;
        } else {
            RectF rect1 = toRect(ratio1);
            RectF rect2 = toRect(ratio2);
            RectF compareRect = this.targetRect;
            // Covering means at least as wide and as tall as the target rectangle.
            boolean fitsInside1 =
                    rect1.width() >= compareRect.width() && rect1.height() >= compareRect.height();
            boolean fitsInside2 =
                    rect2.width() >= compareRect.width() && rect2.height() >= compareRect.height();
            if (fitsInside1 && fitsInside2) {
                float areaRelativeSize = rect1.width() * rect1.height() - rect2.width() * rect2.height();
                r = (int) Math.signum(areaRelativeSize);
            } else if (fitsInside1) {
                r = -1;
            } else if (fitsInside2) {
                r = 1;
            } else {
                float intersectionArea = intersectionArea(rect1, compareRect) - intersectionArea(rect2, compareRect);
                // Negated so the larger overlap sorts first.
                r = -((int) Math.signum(intersectionArea));
            }
        }

        return r;
    }
};
