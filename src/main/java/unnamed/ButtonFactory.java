/*
 * Builds Android text views and outlined rounded buttons in code, with sizes scaled by the density
 * field. createButton starts from createTextView, then adds a three-state rounded background from
 * createRoundedBackground and takes its padding and margin from dp. The context, typeface and
 * density fields must be set before use.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ButtonFactory {
    /**
     * Stored as Object and cast in createTextView, so a non-Context value fails there with
     * ClassCastException.
     */
    public Object context;
    public Object typeface;
    public float density;

    public TextView createButton() {
        TextView btn = createTextView("", 13f, 0xFF00FFFF);
        btn.setGravity(Gravity.CENTER);
        btn.setPadding(dp(16), dp(9), dp(16), dp(9));
        btn.setFocusable(true);
        btn.setClickable(true);
        // The first matching state set wins, so focused beats pressed, and the empty set, added
        // last, is the fallback.
        StateListDrawable bg = new StateListDrawable();
        int focusStroke = 0xFF00FFFF;
        int focusBg = PitchView.withAlpha(0xFF00FFFF, 64); // 25% opacity fill
        bg.addState(new int[] { android.R.attr.state_focused }, createRoundedBackground(focusBg, 20, focusStroke));

        int pressedStroke = 0xFF00FFFF;
        int pressedBg = focusBg; // 25% opacity fill
        bg.addState(new int[] { android.R.attr.state_pressed }, createRoundedBackground(pressedBg, 20, pressedStroke));

        int defaultStroke = PitchView.withAlpha(0xFF00FFFF, 102); // 40% opacity outline
        int defaultBg = android.graphics.Color.TRANSPARENT;
        bg.addState(new int[] {}, createRoundedBackground(defaultBg, 20, defaultStroke));

        btn.setBackground(bg);
        LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        bp.leftMargin = dp(10);
        btn.setLayoutParams(bp);
        return btn;
    }

    public TextView createTextView(String text, float size, int color) {
        TextView tv = new TextView((Context) context);
        tv.setText(text);
        tv.setTextSize(size);
        tv.setTextColor(AppUtils.ensureContrast(color, 0xFF223344));
        tv.setTypeface((Typeface) typeface);
        return tv;
    }

    /**
     * Rounds to whole pixels: density 2.0 makes dp(9) 18 and dp(1.5f) 3.
     */
    public int dp(float dp) {
        return Math.round(dp * density);
    }

    public GradientDrawable createRoundedBackground(int bgColor, float cornerRadiusDp, int borderColor) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(bgColor);
        shape.setCornerRadius(cornerRadiusDp * density);
        // A border color of 0 skips the outline.
        if (borderColor != 0) {
            // At least one pixel: density 0.3 gives round(0.45) = 0, which is raised to 1.
            int strokeWidth = Math.max(1, dp(1.5f));
            shape.setStroke(strokeWidth, borderColor);
        }
        return shape;
    }
}
