/*
 * Restyles a view when its focus changes, with mode choosing the kind of view. In mode 0 the
 * container is a button panel. The focused button gets a 3 dp white border on its gradient
 * background, raised elevation and a 5% scale-up. Losing focus restores a 1 dp translucent white
 * border, zero elevation and normal size. Any other mode swaps a row's background between the
 * focus drawable and the base drawable.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

public final class FocusStyleListener implements View.OnFocusChangeListener {
    public final int mode;
    public final ViewGroup container;
    public final Object target;
    public final Drawable baseDrawable;

    public FocusStyleListener(ViewGroup container, Object target, Drawable baseDrawable, int mode) {
        this.mode = mode;
        this.container = container;
        this.target = target;
        this.baseDrawable = baseDrawable;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (mode) {
            case 0: {
                ButtonPanel panel = (ButtonPanel) container;
                Button btn = (Button) target;
                GradientDrawable bg = (GradientDrawable) baseDrawable;
                Context ctx = panel.getContext();
                if (hasFocus) {
                    bg.setStroke((int) Assertions.dpToPx(ctx, 3), Color.WHITE);
                    btn.setTranslationZ(Assertions.scaledElevation(ctx, Assertions.scaleFactor(ctx) * 8f));
                    // Cancelling first stops any scale animation still running, so quick focus
                    // changes don't pile up; the new animation starts from the current scale.
                    btn.animate().cancel();
                    btn.animate().scaleX(1.05f).scaleY(1.05f).setDuration(120).start();
                } else {
                    // argb(100, 255, 255, 255) is white at alpha 100 of 255, about 39% opaque.
                    bg.setStroke((int) Assertions.dpToPx(ctx, 1), Color.argb(100, 255, 255, 255));
                    btn.setTranslationZ(0f);
                    btn.animate().cancel();
                    btn.animate().scaleX(1f).scaleY(1f).setDuration(120).start();
                }
                break;
            }
            default: {
                LinearLayout row = (LinearLayout) container;
                Drawable focusBg = (Drawable) target;
                int colorTextDim = KeypadPanel.colorTextDim;
                row.setBackground(hasFocus ? focusBg : baseDrawable);
                break;
            }
        }
    }
}
