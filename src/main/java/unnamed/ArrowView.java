/*
 * Draws a white, round-capped chevron on a tab-styled clickable background. On each draw it reads
 * the owning panel's expanded flag: collapsed points the chevron left, expanded points it right.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public final class ArrowView extends View {

    public final KeypadPanel owner;
    public final Paint strokePaint;

    public ArrowView(KeypadPanel ownerTab, Context context, Context themePrefs) {
        super(context);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        owner = ownerTab;

        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        // The stroke width is 3.5 times the density scale, converted by ScreenUtils.toPixels and
        // then truncated to a whole number before setPaint uses it.
        strokePaint.setStrokeWidth((int) ScreenUtils.toPixels(themePrefs, (3.5f * ScreenUtils.getDensityScale(themePrefs))));
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        setFocusable(true);
        setFocusableInTouchMode(false);
        setClickable(true);
        setBackground(KeypadPanel.createTabBackground(themePrefs, KeypadPanel.colorTabBase, KeypadPanel.colorTabPressed, KeypadPanel.colorTabShadow, 12.0f));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        float armLength = 0.32f * w;
        float cx = w / 2, cy = h / 2;

        final boolean e = owner.expanded;
        // Only the width sets the size. For a 100×100 view, l is 32, the two x positions are 34
        // and 66, and the y positions run from 18 through 50 to 82. The collapsed chevron
        // therefore joins (66,18), (34,50) and (66,82). Its height is 0.64 of the width whatever
        // the view height is.
        final float l = armLength, cxL = cx - l / 2, cxR = cx + l / 2, cyT = cy - l, cyB = cy + l;
        final Paint p = strokePaint;
        // Collapsed: chevron points left; expanded: chevron points right.
        if (!e) {
            canvas.drawLine(cxR, cyT, cxL, cy, p);
            canvas.drawLine(cxL, cy, cxR, cyB, p);
        }
        else {
            canvas.drawLine(cxL, cyT, cxR, cy, p);
            canvas.drawLine(cxR, cy, cxL, cyB, p);
        }
    }
}
