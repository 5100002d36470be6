package unnamed;

import android.view.View;

/**
 * Enlarges the focused view and raises it above its neighbours; kind 0 (player controls) grows
 * it by 15%, any other kind (lists, keys, tabs) by 5%.
 */
public final class FocusScaleListener implements View.OnFocusChangeListener {
    public final int kind;

    public FocusScaleListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        float scale = kind == 0 ? 1.15f : 1.05f;
        // Cancelling first keeps quick focus moves from leaving a view at a mid-animation scale.
        view.animate().cancel();
        if (hasFocus) {
            view.animate().scaleX(scale).scaleY(scale).setDuration(150L).start();
            view.setZ(10.0f);
        } else {
            view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150L).start();
            view.setZ(0.0f);
        }
    }
}
