/*
 * Draws a five-pointed star centred in the view on every draw, rebuilding its path from the
 * current size. It is filled amber when iconState is 16 and drawn as a white outline for any other
 * value.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/** Favourite star of a result row: iconState 16 draws it filled (favourite), 15 as an outline. */
public final class FavoriteIconView extends View {
    /**
     * Starts at 15, so a new view shows the outline until iconState is set to 16.
     */
    public int iconState = 15;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path path = new Path();

    public FavoriteIconView(Context context) {
        super(context);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // The star takes 0.45 of the smaller side, leaving a margin. A 100x60 view gives an outer
        // radius of 27 and an inner radius of 11.34.
        float outer = Math.min(getWidth(), getHeight()) * 0.45f;
        float inner = 0.42f * outer;
        // Ten vertices alternate between the outer and inner radius, starting straight up.
        path.reset();
        for (int i = 0; i < 10; i++) {
            // Each step turns 36 degrees (π/5). The ten points close the circle, and the five even
            // ones are the tips.
            double theta = -Math.PI / 2 + i * Math.PI / 5;
            float radius = i % 2 == 0 ? outer : inner;
            float x = centerX + (float) (radius * Math.cos(theta));
            float y = centerY + (float) (radius * Math.sin(theta));
            if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
        }
        path.close();
        if (iconState == 16) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xffffc107);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            // The stroke grows with the star but never goes under 2 px; an outer radius of 27
            // gives 4.05.
            paint.setStrokeWidth(Math.max(2f, outer * 0.15f));
            paint.setColor(0xffffffff);
        }
        canvas.drawPath(path, paint);
    }
}
