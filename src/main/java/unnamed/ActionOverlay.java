/*
 * Builds a dimmed full-screen layer holding a rounded panel with a title, a subtitle and a
 * horizontal row of action buttons. The constructor builds the view tree and leaves the overlay
 * hidden. show() fills the text from the given entry, rebuilds the buttons for the given mode,
 * sizes everything and then takes focus so that dispatchKeyEvent receives Back and Escape.
 * updateLayout() reads the shared buttons list and the current orientation, and it runs from the
 * constructor, from show() and on every configuration change.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Confirmation overlay with a title, a subtitle and a row of action buttons.
 */
public final class ActionOverlay extends FrameLayout {

    public final TextView titleView;
    public final TextView subtitleView;
    public final LinearLayout buttonRow;
    public final LinearLayout container;

    /**
     * Starts at 1 and is overwritten by show(); only the value 2 selects the three-button row, and
     * every other value gets the four-button row.
     */
    public int mode = 1;
    /**
     * Holds the metadata last passed to show(), whose request title and url fill the two text
     * views.
     */
    public CacheEntryMetadata entry;
    /**
     * May be null, because dispatchKeyEvent checks it before calling; it is set through
     * setListener or directly.
     */
    public CacheEventListener listener;
    /**
     * Holds only the action buttons, not the spacers, so updateLayout can resize them; show()
     * clears and refills it each time.
     */
    public final ArrayList<Button> buttons = new ArrayList<>();

    public ActionOverlay(Context context) {
        super(context);
        Context ctx = getContext();
        // A translucent black scrim; being clickable, it takes touches so they do not reach the
        // views behind it.
        setBackgroundColor(Color.argb(150, 0, 0, 0));
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Taps on the scrim outside the panel go to an ActionClickListener with id 0.
        setOnClickListener(new ActionClickListener(this, 0));

        container = new LinearLayout(ctx);
        container.setOrientation(LinearLayout.VERTICAL);
        // The panel is clickable so taps inside it are consumed there and do not reach the scrim's
        // id-0 listener.
        container.setClickable(true);

        int pad = (int) DisplayUtils.dpToPx(ctx, 30.0f);
        int padV = (int) ConversionUtils.dpToPixels(ctx, 24.0f, ctx);
        container.setPadding(pad, padV, pad, padV);

        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.argb(255, 18, 22, 38));
        // The corner radius is 16 multiplied by DisplayUtils.getScale, converted from dp to
        // pixels.
        bg.setCornerRadius(DisplayUtils.dpToPx(ctx, DisplayUtils.getScale(ctx) * 16.0f));
        bg.setStroke((int) ConversionUtils.dpToPixels(ctx, 1.5f, ctx), Color.argb(120, 0, 188, 212));
        container.setBackground(bg);

        addView(container);

        titleView = new TextView(ctx);
        titleView.setTextColor(Color.WHITE);
        titleView.setTypeface(DisplayUtils.getTypeface(ctx), Typeface.BOLD);
        container.addView(titleView);

        subtitleView = new TextView(ctx);
        subtitleView.setTextColor(Color.parseColor("#90CAF9"));
        subtitleView.setTypeface(DisplayUtils.getTypeface(ctx));
        container.addView(subtitleView);

        buttonRow = new LinearLayout(ctx);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setGravity(Gravity.CENTER);
        container.addView(buttonRow);

        // At this point the buttons list is empty, so this call only sizes the panel and the text.
        updateLayout();
        setVisibility(View.GONE);
    }

    /**
     * Width 0 with weight 1 makes the buttons share the row's width equally after the fixed
     * spacers take theirs. The 44dp height set here is overwritten by updateLayout with 44 or 50.
     */
    public final Button createButton(String label, int color, ActionClickListener listener) {
        Context ctx = getContext();
        Button btn = new Button(ctx);
        btn.setTypeface(DisplayUtils.getTypeface(ctx));
        btn.setText(label);
        btn.setTextColor(Color.WHITE);
        btn.setAllCaps(false);

        int hPad = (int) DisplayUtils.dpToPx(ctx, 4.0f);
        btn.setPadding(hPad, 0, hPad, 0);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(DisplayUtils.dpToPx(ctx, DisplayUtils.getScale(ctx) * 20.0f));
        drawable.setStroke((int) ConversionUtils.dpToPixels(ctx, 1.0f, ctx), Color.argb(100, 255, 255, 255));
        btn.setBackground(drawable);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, (int) ConversionUtils.dpToPixels(ctx, 44.0f, ctx), 1.0f);
        btn.setLayoutParams(params);
        btn.setOnClickListener(listener);
        return btn;
    }

    /**
     * A fixed 8dp gap with no weight, so it keeps its width while the buttons stretch.
     */
    public final View createSpacer() {
        View spacer = new View(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) DisplayUtils.dpToPx(getContext(), 8.0f), 1);
        spacer.setLayoutParams(params);
        return spacer;
    }

    public final void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Each click listener gets a distinct id: 1 to 3 in mode 2, and 4 to 7 in every other mode.
     */
    public final void show(CacheEntryMetadata metadata, int actionMode) {
        entry = metadata;
        mode = actionMode;

        titleView.setText(metadata.request.title);
        subtitleView.setText(metadata.url);
        // Both the row and the list are emptied so that repeated calls do not pile up old buttons.
        buttonRow.removeAllViews();
        buttons.clear();

        // Mode 2 offers Play/Delete/Cancel; every other mode offers Reserve/Play/1st Res/Cancel.
        if (mode == 2) {
            buttons.add(createButton("Play", Color.parseColor("#2E7D32"), new ActionClickListener(this, 1)));
            buttonRow.addView(buttons.get(0));
            buttonRow.addView(createSpacer());
            buttons.add(createButton("Delete", Color.parseColor("#C62828"), new ActionClickListener(this, 2)));
            buttonRow.addView(buttons.get(1));
            buttonRow.addView(createSpacer());
            buttons.add(createButton("Cancel", Color.parseColor("#757575"), new ActionClickListener(this, 3)));
            buttonRow.addView(buttons.get(2));
        } else {
            buttons.add(createButton("Reserve", Color.parseColor("#1565C0"), new ActionClickListener(this, 4)));
            buttonRow.addView(buttons.get(0));
            buttonRow.addView(createSpacer());
            buttons.add(createButton("Play", Color.parseColor("#2E7D32"), new ActionClickListener(this, 5)));
            buttonRow.addView(buttons.get(1));
            buttonRow.addView(createSpacer());
            buttons.add(createButton("1st Res", Color.parseColor("#6A1B9A"), new ActionClickListener(this, 6)));
            buttonRow.addView(buttons.get(2));
            buttonRow.addView(createSpacer());
            buttons.add(createButton("Cancel", Color.parseColor("#C62828"), new ActionClickListener(this, 7)));
            buttonRow.addView(buttons.get(3));
        }

        // The new buttons only have createButton's default height, so they need the size for the
        // current orientation before being shown.
        updateLayout();
        setVisibility(View.VISIBLE);
        bringToFront();
        // The constructor made the overlay focusable; taking focus here lets Back and Escape reach
        // dispatchKeyEvent.
        requestFocus();
    }

    /**
     * Back and Escape notify the listener and dismiss the overlay.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Both down and up events for these keys return true, so neither one propagates, but the
        // listener call and hide happen on the down event.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (listener != null) listener.onCacheCleared();
                hide();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Sizes and positions the panel and its contents for the current orientation.
     */
    public final void updateLayout() {
        Context ctx = getContext();
        boolean isLandscape = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        float preferredWidthDp = isLandscape ? 500.0f : 400.0f;
        int preferredWidth = (int) DisplayUtils.dpToPx(ctx, preferredWidthDp);
        // This subtracts a 32dp margin from the screen width. For example, if the preferred width
        // converts to 800px and 32dp converts to 64px on a 720px-wide screen, the width is
        // min(800, 656) = 656.
        int maxWidth = (int) ConversionUtils.dpToPixels(ctx, 32.0f, ctx);
        int finalWidth = Math.min(preferredWidth, screenWidth - maxWidth);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        // The null branch covers a container that has no layout params yet; otherwise the existing
        // params are edited in place.
        if (params == null) {
            params = new FrameLayout.LayoutParams(finalWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        } else {
            params.width = finalWidth;
            params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        }

        // In landscape the panel is centred both ways; in portrait it is centred horizontally and
        // pinned 280dp from the top.
        if (isLandscape) {
            params.gravity = Gravity.CENTER;
            params.topMargin = 0;
        } else {
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            params.topMargin = (int) ConversionUtils.dpToPixels(ctx, 280.0f, ctx);
        }
        container.setLayoutParams(params);

        float titleSp = isLandscape ? 22.0f : 18.0f;
        float subtitleSp = isLandscape ? 18.0f : 14.0f;
        float btnSp = isLandscape ? 15.0f : 12.0f;

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.spToPx(ctx, titleSp));
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.spToPx(ctx, subtitleSp));
        // The subtitle's bottom padding is the gap above the buttons: 32dp in landscape and 24dp
        // in portrait.
        subtitleView.setPadding(0, (int)ConversionUtils.dpToPixels(ctx, 4.0f, ctx), 0, (int)ConversionUtils.dpToPixels(ctx, isLandscape ? 32.0f : 24.0f, ctx));

        for (Button btn : buttons) {
            btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.spToPx(ctx, btnSp));
            // createButton always gives LinearLayout params, so this cast holds for every entry in
            // the list.
            LinearLayout.LayoutParams btnParams = (LinearLayout.LayoutParams) btn.getLayoutParams();
            btnParams.height = (int) ConversionUtils.dpToPixels(ctx, isLandscape ? 50.0f : 44.0f, ctx);
            btn.setLayoutParams(btnParams);
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The panel is resized for the new orientation without rebuilding the buttons.
        updateLayout();
    }

    public void setListener(CacheEventListener l) {
        this.listener = l;
    }
}
