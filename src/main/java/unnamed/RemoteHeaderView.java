/*
 * Builds a hidden header card: a vertical column with a rounded, bordered gradient background, an
 * icon whose corners are clipped, and a bold shadowed title. The view starts GONE and must be made
 * visible by its user. iconKey and iconBitmap are only declared here and start as null.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class RemoteHeaderView extends LinearLayout {
    public String iconKey = null;
    public Bitmap iconBitmap = null;
    public final ImageView icon;

    public RemoteHeaderView(Context ctx) {
        super(ctx);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Side and top padding are 12 scaled dp, and the bottom uses a separate 8 dp value.
        int pad = (int) Assertions.dpToPx(ctx, Assertions.getScale(ctx) * 12f);
        setPadding(pad, pad, pad, (int) MiscUtils.scaledDp(ctx, 8f, ctx));

        {
            android.graphics.drawable.GradientDrawable bg = new android.graphics.drawable.GradientDrawable(
                    android.graphics.drawable.GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{
                            0xD90B1424,  // top: 85% opaque
                            0xD9000000,  // bottom: 85% opaque
                    });
            bg.setCornerRadius(Assertions.dpToPx(ctx, Assertions.getScale(ctx) * 20f));
            bg.setStroke(
                    (int) Math.max(1.0f, Assertions.dpToPx(ctx, Assertions.getScale(ctx) * 1.5f)),
                    0x66FFFFFF);  // semi-transparent white border
            setBackground(bg);
        }

        // Let children draw outside the bounds
        setClipChildren(false);

        icon = new android.widget.ImageView(ctx);
        // FIT_XY stretches the image to fill the icon's bounds.
        icon.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
        // Rounded corners for icon
        {
            float iconRadius = Assertions.dpToPx(ctx, Assertions.getScale(ctx) * 8f);
            android.view.ViewOutlineProvider cornerClip = new CornerOutlineProvider(iconRadius);
            icon.setOutlineProvider(cornerClip);
            // Clipping to the outline applies the corner radius from the outline provider to the
            // drawn image.
            icon.setClipToOutline(true);
        }
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TextView title = new TextView(ctx);
        title.setText("iOS Remote");
        title.setTextColor(0xFFFFFFFF);
        title.setTypeface(Assertions.getTypeface(ctx), android.graphics.Typeface.BOLD);
        // The size is already in pixels, so PX units stop the platform from scaling it a second
        // time.
        title.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, Assertions.textSizePx(ctx, 16f));
        title.setGravity(Gravity.CENTER);
        title.setShadowLayer(MiscUtils.scaledDp(ctx, 3f, ctx), 0, MiscUtils.scaledDp(ctx, 1f, ctx), 0xCC000000);
        LayoutParams titleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleLp.topMargin = (int) MiscUtils.scaledDp(ctx, 6f, ctx);
        addView(title, titleLp);

        setVisibility(GONE);
    }

}
