/*
 * Shows a modal action menu for one SongEntry above the current screen: a dimmed full-size frame
 * holds a rounded panel with the song title, a subtitle line and a row of colored buttons. show
 * fills in the texts, rebuilds the buttons for the chosen mode, remembers which outside view had
 * focus and moves focus to the first button; hide makes the frame GONE and hands focus back to
 * that remembered view. While visible, dispatchKeyEvent keeps key input inside the frame and moves
 * focus along the row through focusButton and focusedButtonIndex. updateLayout sizes and places
 * the panel and scales the text and button heights for the current orientation; it runs at
 * construction, after each show and on each configuration change. Button clicks go to
 * OverlayButtonClickListener instances tagged with a per-button code, and back or escape is
 * reported through the OverlayListener.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

public final class ActionMenuOverlay extends FrameLayout {

    public final LinearLayout panel;
    public final TextView titleView;
    public final TextView subtitleView;
    public final LinearLayout buttonRow;
    /**
     * Buttons in row order, without the spacers that sit between them in buttonRow; focusButton
     * and focusedButtonIndex use indices into this list. Every element comes from createButton,
     * and updateLayout relies on that when it casts each button's layout params.
     */
    public final ArrayList buttons = new ArrayList<>();

    /**
     * Set by each show call; mode starts at 1, which show handles like any value other than 2.
     */
    public SongEntry entry;
    public int mode = 1;
    public OverlayListener listener;
    /**
     * View outside this overlay that had focus when show ran; hide gives focus back to it and then
     * clears it.
     */
    public View previousFocus;

    public ActionMenuOverlay(Context context) {
        super(context);
        // Alpha 0x96 black covers the whole frame, dimming the screen behind while the menu is up.
        setBackgroundColor(0x96000000);
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Taps on the dimmed area outside the panel reach this listener with code 0; a clickable
        // frame also consumes touches so they don't reach views underneath.
        setOnClickListener(new OverlayButtonClickListener(this, 0));
        // Clipping is turned off here and on panel and buttonRow, so drawing that reaches past a
        // child's bounds is not cut off.
        setClipChildren(false);
        setClipToPadding(false);

        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setClipChildren(false);
        panel.setClipToPadding(false);
        // Clickable so taps on the panel's empty area are consumed there instead of reaching the
        // frame's code-0 listener.
        panel.setClickable(true);
        int pad = (int) Assertions.P(context, 30.0f);
        int padV = (int) UnitConverter.convertUnit(context, 24.0f, context);
        panel.setPadding(pad, padV, pad, padV);
        GradientDrawable panelBg = new GradientDrawable();
        panelBg.setColor(Color.argb(255, 18, 22, 38));
        panelBg.setCornerRadius(Assertions.u(context, 16.0f * Assertions.O(context)));
        panelBg.setStroke((int) UnitConverter.convertUnit(context, 1.5f, context), Color.argb(120, 0, 188, 212));
        panel.setBackground(panelBg);
        addView(panel);

        titleView = new TextView(context);
        titleView.setTextColor(-1);
        titleView.setTypeface(Assertions.G(context), Typeface.BOLD);
        panel.addView(titleView);

        subtitleView = new TextView(context);
        subtitleView.setTextColor(Color.parseColor("#90CAF9"));
        subtitleView.setTypeface(Assertions.G(context));
        panel.addView(subtitleView);

        buttonRow = new LinearLayout(context);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setGravity(Gravity.CENTER);
        buttonRow.setClipChildren(false);
        buttonRow.setClipToPadding(false);
        int btnPad = (int) Assertions.u(context, 6.0f * Assertions.O(context));
        buttonRow.setPadding(btnPad, btnPad, btnPad, btnPad);
        panel.addView(buttonRow);

        // Sizing is applied once now, while there are no buttons; the frame then starts GONE, so
        // nothing shows until show is called.
        updateLayout();
        setVisibility(8);
    }

    /**
     * VISIBLE is 0; INVISIBLE and GONE both count as not showing.
     */
    public final boolean isShowing() {
        return getVisibility() == 0;
    }

    // hide overlay and restore focus to previous view
    public final void hide() {
        // Read before hiding, so focus is restored only when this call actually closed a visible
        // menu; a repeated hide only clears previousFocus.
        final boolean wasShowing = isShowing();
        setVisibility(8);
        final View target = previousFocus;
        // Cleared before the checks, so the reference is dropped even when the restore below is
        // skipped.
        previousFocus = null;
        // The saved view may have been detached or hidden while the menu was up; such a view is
        // not asked for focus.
        if (wasShowing && target != null && target.isAttachedToWindow() && target.isShown()) {
            target.requestFocus();
        }
    }

    // fill in the entry's texts and the action buttons for the given mode, then show the overlay
    public final void show(SongEntry songEntry, int actionMode) {
        // songEntry and its song must be non-null, since both are dereferenced right away.
        this.entry = songEntry;
        this.mode = actionMode;
        titleView.setText(songEntry.song.title);
        subtitleView.setText(songEntry.subtitle);
        // Old buttons and spacers are removed from both the row and the list, so repeated show
        // calls never stack buttons.
        buttonRow.removeAllViews();
        buttons.clear();
        Button btn;
        // Each button gets its own listener code, 1 to 3 here and 4 to 7 in the other branch, so
        // labels shared by both modes, such as Play and Cancel, can still be told apart; spacers
        // go only between buttons.
        if (mode == 2) {
            // mode 2: Play, Delete, Cancel
            btn = createButton("Play", Color.parseColor("#2E7D32"), new OverlayButtonClickListener(this, 1));
            buttons.add(btn);
            buttonRow.addView(btn);
            buttonRow.addView(createSpacer());
            btn = createButton("Delete", Color.parseColor("#C62828"), new OverlayButtonClickListener(this, 2));
            buttons.add(btn);
            buttonRow.addView(btn);
            buttonRow.addView(createSpacer());
            btn = createButton("Cancel", Color.parseColor("#757575"), new OverlayButtonClickListener(this, 3));
            buttons.add(btn);
            buttonRow.addView(btn);
        } else {
            // other modes: Reserve, Play, 1st Res, Cancel
            btn = createButton("Reserve", Color.parseColor("#1565C0"), new OverlayButtonClickListener(this, 4));
            buttons.add(btn);
            buttonRow.addView(btn);
            buttonRow.addView(createSpacer());
            btn = createButton("Play", Color.parseColor("#2E7D32"), new OverlayButtonClickListener(this, 5));
            buttons.add(btn);
            buttonRow.addView(btn);
            buttonRow.addView(createSpacer());
            btn = createButton("1st Res", Color.parseColor("#6A1B9A"), new OverlayButtonClickListener(this, 6));
            buttons.add(btn);
            buttonRow.addView(btn);
            buttonRow.addView(createSpacer());
            btn = createButton("Cancel", Color.parseColor("#C62828"), new OverlayButtonClickListener(this, 7));
            buttons.add(btn);
            buttonRow.addView(btn);
        }
        // Run again so the new buttons get the orientation's text size and height; createButton
        // alone sets a fixed height.
        updateLayout();
        View focused = null;
        // Focus is looked up from the window's root, so a focused view anywhere on screen is
        // found, not only inside this frame.
        View rootView = getRootView();
        if (rootView != null) {
            focused = rootView.findFocus();
        }
        if (focused != null) {
            ViewParent p = focused.getParent();
            boolean inSelf = false;
            // Walks up the parent chain; when this overlay is an ancestor, focus is already inside
            // the menu (for example when show runs again while open) and is not saved, so
            // previousFocus keeps pointing at the earlier outside view.
            while (p != null) {
                if (p == this) {
                    inSelf = true;
                    break;
                }
                p = p.getParent();
            }
            if (!inSelf && focused != this) {
                previousFocus = focused;
            }
        }
        setVisibility(VISIBLE);
        // bringToFront moves the frame to the top of its parent's children, so it draws and
        // receives touches ahead of its siblings.
        bringToFront();
        // Focus starts on the leftmost button; the frame itself is focused only when the list is
        // empty.
        if (!buttons.isEmpty()) {
            ((Button) buttons.get(0)).requestFocus();
        } else {
            requestFocus();
        }
    }

    // compute panel size/position based on current orientation and screen width
    public final void updateLayout() {
        Context context = getContext();
        int orient = getResources().getConfiguration().orientation;
        boolean isLandscape = orient == 2; // Configuration.ORIENTATION_LANDSCAPE
        int screenW = getResources().getDisplayMetrics().widthPixels;
        // Landscape asks for a wider panel than portrait, and the width is capped at the screen
        // width minus a margin: for example, a 1000 px request on a 720 px screen with an 84 px
        // margin becomes 636 px.
        int panelW = isLandscape ? (int) Assertions.P(context, 500.0f) : (int) Assertions.P(context, 400.0f);
        int margin = (int) UnitConverter.convertUnit(context, 32.0f, context);
        panelW = Math.min(panelW, screenW - margin);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) panel.getLayoutParams();
        // -2 is WRAP_CONTENT, so the panel's height follows its content; existing params are
        // updated in place instead of replaced.
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(panelW, -2);
        } else {
            lp.width = panelW;
            lp.height = -2;
        }
        // Landscape centers the panel; portrait pins it to the top center, below a large fixed top
        // margin.
        if (isLandscape) {
            lp.gravity = Gravity.CENTER;
            lp.topMargin = 0;
        } else {
            lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            lp.topMargin = (int) UnitConverter.convertUnit(context, 280.0f, context);
        }
        panel.setLayoutParams(lp);
        // Landscape uses larger text for all three: 22, 18 and 15 against 18, 14 and 12 for title,
        // subtitle and buttons. Each value goes through Assertions.Q and is applied with unit 0,
        // raw pixels.
        float titleSize = isLandscape ? 22.0f : 18.0f;
        float subtitleSize = isLandscape ? 18.0f : 14.0f;
        float btnTextSize = isLandscape ? 15.0f : 12.0f;
        titleView.setTextSize(0, Assertions.Q(context, titleSize));
        subtitleView.setTextSize(0, Assertions.Q(context, subtitleSize));
        // The subtitle's bottom padding is the gap between the texts and the button row, larger in
        // landscape.
        subtitleView.setPadding(0, (int) UnitConverter.convertUnit(context, 4.0f, context), 0, (int) UnitConverter.convertUnit(context, isLandscape ? 32.0f : 24.0f, context));
        // Buttons exist only after show; during the constructor call this loop runs zero times.
        Iterator it = buttons.iterator();
        while (it.hasNext()) {
            Button b = (Button) it.next();
            b.setTextSize(0, Assertions.Q(context, btnTextSize));
            // Only the height changes here; the zero width and weight 1 from createButton stay.
            LinearLayout.LayoutParams bp = (LinearLayout.LayoutParams) b.getLayoutParams();
            bp.height = (int) UnitConverter.convertUnit(context, isLandscape ? 50.0f : 44.0f, context);
            b.setLayoutParams(bp);
        }
    }

    // create colored, rounded-corner Button with a focus-change listener and weighted layout params
    public final Button createButton(String text, int color, OverlayButtonClickListener listener) {
        Context context = getContext();
        Button btn = new Button(context);
        btn.setTypeface(Assertions.G(context));
        btn.setText(text);
        btn.setTextColor(-1);
        // Keeps labels as written instead of the platform's default upper-casing.
        btn.setAllCaps(false);
        int btnPad = (int) Assertions.P(context, 4.0f);
        btn.setPadding(btnPad, 0, btnPad, 0);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color);
        bg.setCornerRadius(Assertions.u(context, 20.0f * Assertions.O(context)));
        bg.setStroke((int) UnitConverter.convertUnit(context, 1.0f, context), Color.argb(100, 255, 255, 255));
        btn.setBackground(bg);
        // Removes the platform's default press and elevation animation from the button.
        btn.setStateListAnimator(null);
        btn.setFocusable(true);
        // The listener receives this button and the same GradientDrawable instance that is set as
        // its background.
        btn.setOnFocusChangeListener(new FocusStyleListener(this, btn, bg, 0));
        // Width 0 with weight 1 makes the buttons split the row's remaining width equally after
        // the fixed spacers; updateLayout later replaces this height.
        btn.setLayoutParams(new LinearLayout.LayoutParams(0, (int) UnitConverter.convertUnit(context, 44.0f, context), 1.0f));
        btn.setOnClickListener(listener);
        return btn;
    }

    // transparent spacer view between buttons
    public final View createSpacer() {
        View spacer = new View(getContext());
        // Fixed width and no weight, so the gaps stay constant while the buttons stretch; a height
        // of 1 is enough because the buttons set the row's height.
        spacer.setLayoutParams(new LinearLayout.LayoutParams((int) Assertions.P(getContext(), 14.0f), 1));
        return spacer;
    }

    // request focus on button at index, clamped to valid range
    public final void focusButton(int index) {
        if (buttons.isEmpty()) {
            return;
        }
        ((Button) buttons.get(Math.max(0, Math.min(buttons.size() - 1, index)))).requestFocus();
    }

    // return index of currently focused button, or -1 if none
    public final int focusedButtonIndex() {
        for (int i = 0; i < buttons.size(); i++) {
            // hasFocus is also true when a descendant of the button holds focus.
            if (((Button) buttons.get(i)).hasFocus()) {
                return i;
            }
        }
        return -1;
    }

    // while shown, key handling stays inside the overlay; text-entry keys are consumed
    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // While hidden, keys take normal dispatch and nothing is intercepted.
        if (getVisibility() != 0) {
            return super.dispatchKeyEvent(keyEvent);
        }
        int keyCode = keyEvent.getKeyCode();
        // Action 0 is ACTION_DOWN; up events of the keys handled below are consumed too, but they
        // trigger nothing.
        boolean isDown = keyEvent.getAction() == 0;
        switch (keyCode) {
            case 4: // BACK
            case 111: // ESCAPE
                // Dismiss runs on the down event only, but the up event is consumed as well, so
                // the key never reaches views behind the menu. The listener is told before hide
                // restores focus.
                if (isDown) {
                    if (listener != null) {
                        listener.onDismiss();
                    }
                    hide();
                }
                return true;
            case 21: // DPAD_LEFT
            case 22: // DPAD_RIGHT
            case 61: { // TAB
                if (isDown) {
                    int index = focusedButtonIndex();
                    // Left and Shift+Tab step back, while Right and plain Tab step forward;
                    // focusButton's clamp holds focus on the end button, so Left on index 0 stays
                    // at 0.
                    boolean backward = keyCode == 21 || (keyCode == 61 && keyEvent.isShiftPressed());
                    if (index < 0) {
                        focusButton(0);
                    } else {
                        focusButton(backward ? index - 1 : index + 1);
                    }
                }
                return true;
            }
            case 23: // DPAD_CENTER
            case 66: // ENTER
            case 96: // BUTTON_A
            case 160: // NUMPAD_ENTER
                // If nothing in the row has focus, the first non-repeated press moves focus to the
                // first button. The event is then dispatched normally so the focused button gets
                // it, and the key is consumed whatever that dispatch returns.
                if (isDown && focusedButtonIndex() < 0 && keyEvent.getRepeatCount() == 0) {
                    focusButton(0);
                }
                super.dispatchKeyEvent(keyEvent);
                return true;
            case 19: // DPAD_UP
            case 20: // DPAD_DOWN
            case 92: // PAGE_UP
            case 93: // PAGE_DOWN
            case 122: // MOVE_HOME
            case 123: // MOVE_END
            case 268: // DPAD_UP_LEFT
            case 269: // DPAD_DOWN_LEFT
            case 270: // DPAD_UP_RIGHT
            case 271: // DPAD_DOWN_RIGHT
                // Vertical, paging and diagonal keys are swallowed so focus cannot leave the row;
                // they only pull focus onto the first button when none has it.
                if (isDown && focusedButtonIndex() < 0) {
                    focusButton(0);
                }
                return true;
            default:
                // Digits 0–9, numpad digits, letters A–Z, DEL, FORWARD_DEL and SPACE are
                // swallowed; any other key falls through to normal dispatch.
                if ((keyCode >= 7 && keyCode <= 16) || ((keyCode >= 144 && keyCode <= 153) || ((keyCode >= 29 && keyCode <= 54) || keyCode == 67 || keyCode == 112 || keyCode == 62))) {
                    return true;
                }
                return super.dispatchKeyEvent(keyEvent);
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-sizes the panel when the configuration changes, whether or not the overlay is
        // showing.
        updateLayout();
    }

    /**
     * The listener set here is told on back or escape, before hide runs.
     */
    public void setListener(OverlayListener overlayListener) {
        this.listener = overlayListener;
    }
}
