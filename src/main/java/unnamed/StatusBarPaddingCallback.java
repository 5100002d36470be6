/*
 * Pads the top of a bottom sheet whenever the sheet rises above the value from insetsHolder.d().
 * While the sheet is up there, it sets the window's light-status-bar flag from the sheet's
 * background colour, and it restores the window's earlier flag once the sheet drops below. Drag
 * start, drag end and state changes all run the same update. The constructor fixes the
 * colour-based choice once, and setWindow records the window and its original flag; with no
 * window, only the padding changes.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.WeakHashMap;

public final class StatusBarPaddingCallback extends SheetCallback {
    public final a22 insetsHolder;
    public boolean lightStatusBars;
    /**
     * Null when no background colour could be found; updatePadding then keeps the window's own
     * flag.
     */
    public final Boolean statusBarLightOverride;
    public Window window;

    public StatusBarPaddingCallback(FrameLayout sheet, a22 insets) {
        this.insetsHolder = insets;
        BaseDrawable shape = BottomSheetBehavior.w(sheet).i;
        ColorStateList bgColor = null;
        if (shape != null) {
            bgColor = shape.state.fillColor;
        } else {
            WeakHashMap weakHashMap = ViewTransitionCache.viewMap;
            bgColor = vw1.g(sheet);
        }
        // Colour sources are tried in order: the colour list found above, then a plain
        // ColorDrawable background.
        if (bgColor != null) {
            this.statusBarLightOverride = DeviceUtil.isLightColor(bgColor.getDefaultColor());
        } else if (sheet.getBackground() instanceof ColorDrawable) {
            this.statusBarLightOverride = DeviceUtil.isLightColor(((ColorDrawable) sheet.getBackground()).getColor());
        } else {
            this.statusBarLightOverride = null;
        }
    }

    @Override
    public final void onDragStart(android.view.View bottomSheet) {
        updatePadding(bottomSheet);
    }

    @Override
    public final void onDragEnd(android.view.View bottomSheet) {
        updatePadding(bottomSheet);
    }

    @Override
    public final void onStateChanged(android.view.View bottomSheet, int newState) {
        updatePadding(bottomSheet);
    }

    public final void updatePadding(android.view.View bottomSheet) {
        // With d() at 48 and the sheet top at 20, the top padding becomes 28, shrinking to 0 as
        // the top reaches 48.
        if (bottomSheet.getTop() < this.insetsHolder.d()) {
            if (this.window != null) {
                boolean isLight = this.statusBarLightOverride == null ? this.lightStatusBars : this.statusBarLightOverride.booleanValue();
                android.view.View decorView = this.window.getDecorView();
                new WindowInsetsHelper(this.window, decorView).controller.setLightStatusBars(isLight);
            }
            bottomSheet.setPadding(bottomSheet.getPaddingLeft(), this.insetsHolder.d() - bottomSheet.getTop(), bottomSheet.getPaddingRight(), bottomSheet.getPaddingBottom());
            return;
        }
        // Reached when the top is at or below d(); a top of exactly 0 here is left alone, which
        // happens only when d() is 0 or less.
        if (bottomSheet.getTop() != 0) {
            if (this.window != null) {
                boolean lightStatusBars = this.lightStatusBars;
                android.view.View decorView2 = this.window.getDecorView();
                new WindowInsetsHelper(this.window, decorView2).controller.setLightStatusBars(lightStatusBars);
            }
            bottomSheet.setPadding(bottomSheet.getPaddingLeft(), 0, bottomSheet.getPaddingRight(), bottomSheet.getPaddingBottom());
        }
    }

    public final void setWindow(Window window) {
        // Setting the same window again returns early, so the saved flag is not re-read after
        // updatePadding has changed it; re-reading would make the later restore bring back the
        // changed value.
        if (this.window == window) {
            return;
        }
        this.window = window;
        if (window != null) {
            android.view.View decorView = window.getDecorView();
            this.lightStatusBars = new WindowInsetsHelper(window, decorView).controller.isLightStatusBars();
        }
    }
}
