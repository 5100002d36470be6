/*
 * Builds a rounded search overlay: a search bar (icon, "Go" label, query field, mic button), a
 * horizontally scrolling filter strip, a song list that fills the remaining height and a
 * fixed-height hint panel. The strip is re-parented on each orientation change, into the search
 * bar row in landscape or between the bar and the list in portrait, and loadResources recomputes
 * every size for that orientation. D-pad and keyboard input is routed by dispatchKeyEvent across
 * four focus sections tracked in focusSection (0 icon, 1 field, 2 strip, 3 list), while selection
 * state lives in selectedIndex and scrollOffset over the shared results list. runSearch snapshots
 * query, sort, filter, anchor and song state on the calling thread and submits a SearchTask to a
 * single-thread executor, cancelling the previous one. onDetachedFromWindow shuts that executor
 * down and releases the speech recognizer, and runSearch recreates the executor if it finds it
 * shut down.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Search overlay panel.
 *
 * LAYOUT:
 *   Row 0: Search bar
 *   Result strip (beside the search field in landscape, below the search bar in portrait)
 *   Song list (fills the remaining height)
 *   Bottom: Hint panel (fixed height)
 */
public final class VoiceSearchView extends FrameLayout {

    // ── Colors ──────────────────────────────────────────────────────────────
    public static final int COLOR_BG_DEEP   = Color.argb(240,  6, 10, 20);
    /**
     * Palette constants are public static, so other classes can read them; in this class's code
     * only COLOR_HINT is referenced.
     */
    public static final int COLOR_BG_NAVY   = Color.argb(240, 10, 18, 36);

    public static final int COLOR_ERROR_RED = Color.argb(220, 140, 0, 0);

    public static final int COLOR_SCRIM = Color.argb( 80, 20, 30, 50);

    public static final int COLOR_OUTLINE_SOFT = Color.argb( 50, 255, 255, 255);

    public static final int COLOR_AMBER = Color.parseColor("#FFB300");
    public static final int COLOR_CYAN  = Color.parseColor("#00E6EB");
    public static final int COLOR_GREEN = Color.parseColor("#4CAF50");
    public static final int COLOR_TEAL   = Color.parseColor("#00BCD4");
    public static final int COLOR_PINK   = Color.parseColor("#E91E63");
    public static final int COLOR_GREEN_ALT = Color.parseColor("#4CAF50");

    /**
     * Text color for the unfocused search icon and mic button, and the hint color of the query
     * field.
     */
    public static final int COLOR_HINT      = Color.argb(140, 255, 255, 255);

    public static final int COLOR_BLUE      = Color.parseColor("#1A3A8C");
    public static final int COLOR_DARK_RED  = Color.parseColor("#8C0000");
    public static final int COLOR_DARK_GREEN = Color.parseColor("#1A5C1A");
    public static final int COLOR_WHITE_FAINT = Color.argb(120, 255, 255, 255);
    public static final int COLOR_SURFACE    = Color.argb(180, 4, 8, 18);

    // ── Resources (orientation-aware) ───────────────────────────────────────
    public int barHeight;
    /**
     * Height of the query field in landscape and of the strip row in portrait; the same 36 dp
     * value in both orientations.
     */
    public int rowHeight;
    /**
     * Read once, when the hint panel is added in the constructor; it is 28 dp in both
     * orientations, so later reloads leave it unchanged.
     */
    public int footerHeight;   // hint panel height
    /**
     * Row height in pixels that visibleRowCount divides the list height by: 38 dp in landscape, 36
     * dp in portrait.
     */
    public int itemHeight;
    public int cellHeight;
    public int maxHeight;
    /**
     * Pixel text sizes from DisplayUtils.spToPx, replaced on each loadResources call according to
     * orientation.
     */
    public float textSizeXL;
    public float textSizeL;
    public float textSizeM;
    public float textSizeS;
    public float textSizeXS;
    public float textSizeAux;

    // ── State ────────────────────────────────────────────────────────────────
    public Listener listener;
    public Typeface typeface;

    // ── Voice state ─────────────────────────────────────────────────────────
    public SpeechRecognizer speechRecognizer;

    /**
     * Source list for searches; setSongs never stores null here, and runSearch hands a shallow
     * copy to the background task.
     */
    public List songs = new ArrayList();
    /**
     * Current search results; confirmSelection casts each element to CacheEntryMetadata, and
     * moveSelection keeps selectedIndex within its bounds.
     */
    public final ArrayList results = new ArrayList();
    /**
     * Index into results; show resets it to 0, and moveSelection clamps it to 0..size-1.
     */
    public int selectedIndex = 0;
    /**
     * Index of the first visible row; only whole-number values are assigned to it in this class.
     */
    public float scrollOffset = 0;

    /**
     * Raw query text; runSearch trims and lowercases it before use.
     */
    public String query = "";
    /**
     * Passed to SearchTask by runSearch; setSongs resets it to -1.
     */
    public int anchorIndex = -1;
    public int filterMode = 0;
    public int sortMode = 0;
    /**
     * Chooses between the idle and active bottom margins in updateMargins; change it through
     * setIdleMode so the margins are reapplied.
     */
    public boolean idleMode = false;
    public final ArrayList history = new ArrayList();
    /**
     * Starts true and is set true again by setSongs; runSearch passes its current value to
     * SearchTask.
     */
    public boolean pendingRefresh = true;

    // ── Search threading ──
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The most recently submitted search; runSearch cancels it with interruption before submitting
     * another.
     */
    public Future searchFuture = null;
    /**
     * Posts work to the main thread, where views may be touched.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Cleared on detach, when the mic text color is also reset to white.
     */
    public boolean listening = false;
    public final SearchViewRunnable deferredRunnable = new SearchViewRunnable(this, 1);
    /**
     * Focused section: 0 icon, 1 query field, 2 strip, 3 list. Defaults to the query field.
     */
    public int focusSection = 1;

    // ── Subviews ────────────────────────────────────────────────────────────
    public final LinearLayout panel;
    public final TextView searchIcon;
    public final TextView goLabel;
    public final EditText queryInput;
    public final TextView micButton;
    public final FilterTabView resultStrip;
    public final HorizontalScrollView stripScroll;
    public final SongListView songList;
    public final HintPanel hintPanel;

    // ── VoiceSearchView main constructor ────────────────────────────────────
    public VoiceSearchView(Context context) {
        super(context);
        // Must run before any subview is created, because typeface and barHeight are read while
        // the views are built.
        loadResources(getResources().getConfiguration().orientation);
        setFocusable(true);
        // Focus comes from keys only; touch does not give this container focus.
        setFocusableInTouchMode(false);
        setBackgroundColor(Color.TRANSPARENT);
        // Rounded, clipped container panel
        this.panel = new LinearLayout(getContext());
        panel.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable panelBg = new GradientDrawable();
        panelBg.setColor(Color.TRANSPARENT);
        panelBg.setCornerRadius(32f);
        panel.setBackground(panelBg);
        // Clips all children to the rounded outline of the transparent background, so the search
        // bar and list corners are rounded at 32 px.
        panel.setClipToOutline(true);
        panel.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        LayoutParams panelParams = new LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        );
        // Placeholder margins; updateMargins replaces them after the strip has been placed.
        panelParams.topMargin = 0;
        panelParams.leftMargin = 0;
        panelParams.rightMargin = 0;
        panelParams.bottomMargin = 0;
        addView(panel, panelParams);



        // ── Search bar ───────────────────────────────────────────────────
        // Landscape: opaque background. Portrait: slightly translucent background.
        LinearLayout searchBar = new LinearLayout(getContext());
        searchBar.setOrientation(LinearLayout.HORIZONTAL);
        searchBar.setGravity(Gravity.CENTER_VERTICAL);
        searchBar.setPadding(24, 12, 24, 12);

        // The search bar is opaque in landscape and slightly translucent in portrait.
        int searchBg = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                ? Color.argb(255, 4, 8, 18)
                : Color.argb(240, 4, 8, 18);
        searchBar.setBackgroundColor(searchBg);
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, barHeight
        );
        // The search bar must stay child 0 of panel, because onConfigurationChanged finds it with
        // getChildAt(0).
        panel.addView(searchBar, barParams);

        {

            // Search icon
            searchIcon = new TextView(getContext());
            searchIcon.setText("🔍");
            searchIcon.setTypeface(typeface);
            searchIcon.setTextSize(22);
            searchIcon.setPadding(16, 8, 16, 8);
            searchIcon.setFocusable(true);
            searchIcon.setFocusableInTouchMode(false);
            // A focused icon turns white, and an unfocused one goes back to the hint color.
            searchIcon.setOnFocusChangeListener((v, gained) -> {
                searchIcon.setTextColor(gained ? Color.WHITE : COLOR_HINT);
            });
            // A tap hides the overlay through hide() only.
            searchIcon.setOnClickListener(v -> hide());
            searchBar.addView(searchIcon, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
            ));

            // "Go" text
            goLabel = new TextView(getContext());
            // Uses the platform string resource, so the label follows the device language.
            goLabel.setText(getContext().getString(android.R.string.search_go));  // locale-aware
            goLabel.setTypeface(typeface);
            goLabel.setTextColor(Color.WHITE);
            goLabel.setTextSize(22);
            goLabel.setPadding(0, 0, 24, 0);
            searchBar.addView(goLabel, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
            ));
        }

        // Query input field
        queryInput = new EditText(getContext());
        // Whitespace hint, so no placeholder text is visible.
        queryInput.setHint("  ");
        queryInput.setTypeface(typeface);
        queryInput.setHintTextColor(COLOR_HINT);
        queryInput.setTextColor(Color.WHITE);
        queryInput.setTextSize(22);
        GradientDrawable inputBg = new GradientDrawable();
        inputBg.setColor(Color.argb(120, 20, 36, 70));
        inputBg.setCornerRadius(16f);
        queryInput.setBackground(inputBg);
        queryInput.setSingleLine(true);
        queryInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        queryInput.setPadding(20, 8, 20, 8);
        queryInput.setGravity(Gravity.CENTER_VERTICAL);
        // Focusing the field does not open the soft keyboard; hardware key presses reach it
        // through dispatchKeyEvent.
        queryInput.setShowSoftInputOnFocus(false);
        queryInput.setOnClickListener(v -> {});
        // No explicit down target; dispatchKeyEvent on this container consumes D-pad keys before
        // the field sees them.
        queryInput.setNextFocusDownId(View.NO_ID);
        // Weight 1.2 is the portrait value; applyLayoutForOrientation changes it to 1.4 in
        // landscape and back again.
        searchBar.addView(queryInput, new LinearLayout.LayoutParams(
            0, LinearLayout.LayoutParams.MATCH_PARENT, 1.2f
        ));

        // Mic button — rounded square container
        micButton = new TextView(getContext());
        micButton.setText("🎤");
        micButton.setTypeface(typeface);
        micButton.setTextSize(20);
        micButton.setGravity(Gravity.CENTER);
        micButton.setPadding(16, 8, 16, 8);
        micButton.setFocusable(true);
        micButton.setFocusableInTouchMode(false);
        GradientDrawable micBg = new GradientDrawable();
        micBg.setColor(Color.argb(120, 20, 36, 70));
        micBg.setCornerRadius(16f);
        micButton.setBackground(micBg);
        micButton.setOnFocusChangeListener((v, gained) -> {
            micButton.setTextColor(gained ? Color.WHITE : COLOR_HINT);
        });
        // Taps and select presses on the mic go through the same permission and availability
        // checks in startVoiceInput.
        micButton.setOnClickListener(v -> startVoiceInput());
        LinearLayout.LayoutParams micParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Keeps a gap between the query field and the mic button.
        micParams.leftMargin = 12;
        searchBar.addView(micButton, micParams);

        // ── Result strip (placed according to orientation) ──
        resultStrip = new FilterTabView(this, getContext());
        // Gives the strip a runtime-unique id.
        resultStrip.setId(View.generateViewId());
        resultStrip.setFocusable(true);
        resultStrip.setFocusableInTouchMode(false);

        // Wrapped in a HorizontalScrollView
        stripScroll = new HorizontalScrollView(getContext());
        stripScroll.setHorizontalScrollBarEnabled(false);
        // Landscape: transparent background. Portrait: dark background.
        int stripScrollBg = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                ? Color.TRANSPARENT
                : Color.argb(240, 4, 8, 18);
        stripScroll.setBackgroundColor(stripScrollBg);
        // Portrait padding; applyLayoutForOrientation resets it for whichever orientation applies.
        stripScroll.setPadding(24, 0, 24, 12);
        FrameLayout.LayoutParams stripLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        stripLp.gravity = Gravity.CENTER_HORIZONTAL;
        // Centered horizontally inside the scroll view at its natural width.
        stripScroll.addView(resultStrip, stripLp);

        // Orientation-specific layout — adds strip at config.orientation position inside searchBar/panel
        applyLayoutForOrientation(getResources().getConfiguration().orientation, searchBar, panel);

        // Possible only now that panel has layout params from addView; otherwise updateMargins
        // would return early.
        updateMargins(getResources().getConfiguration().orientation);

        // ── Wire ─────────────────────────────────────────────────────────
        queryInput.addTextChangedListener(new TextChangedDispatcher(this, 6));
        // The IME search action is consumed and does nothing more; other actions keep their
        // default handling.
        queryInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                return true;
            }
            return false;
        });

        // ── Scrollable list ──────────────────────────────────────────────
        songList = new SongListView(this, getContext());
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f
        );
        panel.addView(songList, listParams);

        // ── Hint panel (fixed height, pushed down by list weight) ────────
        hintPanel = new HintPanel(this, getContext());
        // The list has height 0 and weight 1, so it takes all height left over and the hint panel
        // keeps footerHeight at the bottom.
        panel.addView(hintPanel, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, footerHeight));
    }

    // ── Centralized show/hide management ────────────────────────────────────
    public final void show() {
        // Selection and scroll are reset on each show, so the list opens at the top.
        setVisibility(VISIBLE);
        selectedIndex = 0;
        scrollOffset = 0;
        focusSection = 1; // default focus to search field
        // Posted, so focus is requested on a later main-loop pass after the visibility change
        // rather than during this call.
        mainHandler.post(() -> setFocusSection(focusSection));
    }

    /**
     * Hide the search view and its soft keyboard.
     */
    public final void hide() {
        // Hides any soft keyboard attached to this view's window before hiding the overlay; a null
        // manager is skipped.
        InputMethodManager imm = (InputMethodManager)
            getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        setVisibility(GONE);
    }

    /**
     * Clean up speech recognizer when view is detached from window.
     */
    @Override
    public final void onDetachedFromWindow() {
        // Shutting down stops queued searches from starting, but a running task is not interrupted
        // here; runSearch makes a new executor if the view is used again.
        super.onDetachedFromWindow();
        executor.shutdown();
        if (speechRecognizer != null) {
            // Exceptions from stopListening are ignored so that destroy below still runs.
            try { speechRecognizer.stopListening(); } catch (Exception ignored) {}
        }
        listening = false;
        if (micButton != null) micButton.setTextColor(Color.WHITE);
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
            speechRecognizer = null;
        }
    }

    /**
     * Returns true when the view is currently visible (visibility == VISIBLE).
     */
    public final boolean isShowing() {
        // INVISIBLE and GONE both count as not showing.
        return getVisibility() == VISIBLE;
    }

    /**
     * Handles voice, dismiss, typing and D-pad navigation keys.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // The voice-assist and search keys start voice input on key-down and are consumed,
        // whichever section has focus.
        int code = event.getKeyCode();
        // Voice search: VoiceAssist(231) or Search(84) → start voice input
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && (code == KeyEvent.KEYCODE_VOICE_ASSIST || code == KeyEvent.KEYCODE_SEARCH)) {
            startVoiceInput();
            return true;
        }
        // Back / Escape — always dismiss on ACTION_UP
        if (code == KeyEvent.KEYCODE_BACK || code == KeyEvent.KEYCODE_ESCAPE) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                hide();
                if (listener != null) listener.onDismiss();
            }
            return true;
        }
        // PAGE_UP and PAGE_DOWN are treated like UP and DOWN and move by a single row.
        boolean isNav    = code == KeyEvent.KEYCODE_DPAD_UP
                        || code == KeyEvent.KEYCODE_DPAD_DOWN
                        || code == KeyEvent.KEYCODE_DPAD_LEFT
                        || code == KeyEvent.KEYCODE_DPAD_RIGHT
                        || code == KeyEvent.KEYCODE_PAGE_UP
                        || code == KeyEvent.KEYCODE_PAGE_DOWN;
        boolean isSelect = code == KeyEvent.KEYCODE_DPAD_CENTER
                        || code == KeyEvent.KEYCODE_ENTER
                        || code == KeyEvent.KEYCODE_NUMPAD_ENTER;
        // Typing outside the search field moves focus there and forwards the key
        if (focusSection != 1 && event.getAction() == KeyEvent.ACTION_DOWN &&
            ((code >= KeyEvent.KEYCODE_A && code <= KeyEvent.KEYCODE_Z) ||
             (code >= KeyEvent.KEYCODE_0 && code <= KeyEvent.KEYCODE_9) ||
             code == KeyEvent.KEYCODE_SPACE ||
             code == KeyEvent.KEYCODE_DEL)) {
            setFocusSection(1);
            // Puts the caret at the end so the forwarded key appends to or deletes from the end of
            // the query.
            queryInput.setSelection(queryInput.getText().length());
            return queryInput.dispatchKeyEvent(event);
        }
        // Keys that are neither navigation nor select keys get the default FrameLayout dispatch.
        if (isNav || isSelect) {   // fall through to local nav handling below
        } else {
            return super.dispatchKeyEvent(event);
        }
        // Focus moves on key-down only; select keys act on key-up further down.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Track focus from actual view state
            View f = findFocus();
            // Resyncs focusSection from the real focused view, because focus can move outside this
            // method; if focus is on none of the four views, the old value is kept.
            if      (f == searchIcon)   focusSection = 0;
            else if (f == queryInput)   focusSection = 1;
            else if (f == resultStrip)  focusSection = 2;
            else if (f == songList) focusSection = 3;
            switch (code) {
                // LEFT cycles 1→0→3→2; inside the strip it steps the tab index left until index 0,
                // then moves on to the field.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (focusSection == 1)      setFocusSection(0);
                    else if (focusSection == 0)    { setFocusSection(3); }   // wrap → song list
                    else if (focusSection == 3)    { setFocusSection(2); }
                    else if (focusSection == 2) {
                        // Move strip focus left; at leftmost position move to the search field
                        int prev = resultStrip.focusedIndex;
                        // Clamps the tab index to 0..2. Example: index 0 → max(0, min(2, -1)) = 0,
                        // which equals prev, so focus leaves for the field.
                        resultStrip.focusedIndex = Math.max(0, Math.min(2, resultStrip.focusedIndex - 1));
                        resultStrip.invalidate();
                        if (resultStrip.focusedIndex == prev) setFocusSection(1);
                    }
                    break;
                // RIGHT cycles 1→2, steps through the strip tabs, then 3→0→1. Example: index 2 →
                // min(2, 3) = 2, which equals prev, so focus moves to the list.
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (focusSection == 1)      setFocusSection(2);
                    else if (focusSection == 2) {
                        // Move strip focus right; wrap to song list at rightmost position
                        int prev = resultStrip.focusedIndex;
                        resultStrip.focusedIndex = Math.max(0, Math.min(2, resultStrip.focusedIndex + 1));
                        resultStrip.invalidate();
                        if (resultStrip.focusedIndex == prev) setFocusSection(3);
                    }
                    else if (focusSection == 3)    setFocusSection(0);
                    else if (focusSection == 0)    setFocusSection(1);   // wrap → search field
                    break;
                // From the list, UP moves up one row, or reaches the strip when selectedIndex is 0
                // or less (including an empty list); from the strip it reaches the field. It does
                // nothing in sections 0 and 1.
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_PAGE_UP:
                    if (focusSection == 3) {
                        // From list: if at first result (or list empty) → result strip, else navigate up
                        if (selectedIndex <= 0) setFocusSection(2);
                        else moveSelection(-1);
                    }
                    else if (focusSection == 2) setFocusSection(1);
                    break;
                // DOWN goes field → strip → list; in any other section, including the icon, it
                // moves the list selection down one row.
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_PAGE_DOWN:
                    if (focusSection == 1)      setFocusSection(2);
                    else if (focusSection == 2) setFocusSection(3);
                    else                        moveSelection(1); // DOWN/PAGE_DOWN navigate list
                    break;
            }
        }
        // Select on key-up: the icon dismisses, the field hands focus to the list, the strip
        // applies its focused tab, and the list confirms the selected song.
        if (event.getAction() == KeyEvent.ACTION_UP && isSelect) {
            if      (focusSection == 0) { hide(); if (listener != null) listener.onDismiss(); }
            else if (focusSection == 1) { setFocusSection(3); }
            else if (focusSection == 2) { resultStrip.selectTab(resultStrip.focusedIndex); }
            else                        confirmSelection();
        }
        // Navigation and select keys are always consumed, so they never reach the child views'
        // default focus search.
        return true; // consume all nav key events
    }

    /**
     * Handle orientation changes for the search view.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        // Only the layout is rebuilt; query, results and selection are kept across the orientation
        // change.
        super.onConfigurationChanged(newConfig);
        LinearLayout searchBar = (LinearLayout) panel.getChildAt(0);
        applyLayoutForOrientation(newConfig.orientation, searchBar, panel);
    }

    // ── Orientation layout ───────────────────────────────────────────────────
    /** Loads the typeface and all dimensions for the given orientation. */
    public final void loadResources(int orientation) {
        Context context = getContext();
        // The typeface is reloaded from the asset on every call, so each orientation change
        // creates a new Typeface.
        typeface = Typeface.createFromAsset(context.getAssets(), "NotoSans-Medium.ttf");
        // ── Shared dimension tokens (used by both orientations) ──
        barHeight = (int) ConversionUtils.dpToPixels(context, 48f, context);
        rowHeight = (int) ConversionUtils.dpToPixels(context, 36f, context);
        footerHeight = (int) ConversionUtils.dpToPixels(context, 28f, context);
        cellHeight = (int) ConversionUtils.dpToPixels(context, 45f, context);
        maxHeight = (int) ConversionUtils.dpToPixels(context, 100f, context);
        // ── Orientation-specific overrides ──
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            barHeight = (int) ConversionUtils.dpToPixels(context, 52f, context);
            itemHeight = (int) ConversionUtils.dpToPixels(context, 38f, context);
            // Landscape: bigger text
            textSizeXL = DisplayUtils.spToPx(context, 18f);
            textSizeL = DisplayUtils.spToPx(context, 17f);
            textSizeM = DisplayUtils.spToPx(context, 16f);
            textSizeS = DisplayUtils.spToPx(context, 13f);
            textSizeXS = DisplayUtils.spToPx(context, 11f);
            textSizeAux = DisplayUtils.spToPx(context, 17f);
        } else {
            barHeight = (int) ConversionUtils.dpToPixels(context, 48f, context);
            itemHeight = (int) ConversionUtils.dpToPixels(context, 36f, context);
            // Portrait: standard sizes
            textSizeXL = DisplayUtils.spToPx(context, 14f);
            textSizeL = DisplayUtils.spToPx(context, 13f);
            textSizeM = DisplayUtils.spToPx(context, 12f);
            textSizeS = DisplayUtils.spToPx(context, 10f);
            textSizeXS = DisplayUtils.spToPx(context, 10f);
            textSizeAux = DisplayUtils.spToPx(context, 13f);
        }
    }

    /**
     * Returns early while stripScroll is null; otherwise it reloads sizes, resizes the bar,
     * re-parents the strip, restyles the search row, reapplies margins and redraws everything.
     */
    public final void applyLayoutForOrientation(int orientation, LinearLayout searchBar,
                                            LinearLayout panel) {
        // Skip if the strip has not been created yet
        if (stripScroll == null) return;

        // ── Reload config + refresh all sizes ──
        loadResources(orientation);

        // ── Resize the outer search bar ──
        ViewGroup.LayoutParams sbParams = searchBar.getLayoutParams();
        // Null before the bar has been added to a parent; in that case the height change is
        // skipped.
        if (sbParams != null) {
            sbParams.height = barHeight;
            searchBar.setLayoutParams(sbParams);
        }

        // ── Strip: detach from wherever it currently is, re-add to the right spot ──
        ViewGroup stripParent = (ViewGroup) stripScroll.getParent();
        if (stripParent != null) stripParent.removeView(stripScroll);

        Context context = getContext();
        // In landscape the field (weight 1.4) and strip (weight 3.2) share the width left after
        // the icon, label and mic; for example, 1000 px left over gives about 304 px to the field
        // and 696 px to the strip.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Strip → same row as search bar, takes remaining space
            stripScroll.setPadding(12, 0, 0, 0);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT, 3.2f);
            searchBar.addView(stripScroll, lp);

            // Landscape: smaller search input
            LinearLayout.LayoutParams qiLp = (LinearLayout.LayoutParams) queryInput.getLayoutParams();
            if (qiLp != null) {
                qiLp.height = rowHeight;
                qiLp.weight = 1.4f;
                qiLp.leftMargin = (int) DisplayUtils.scaledDp(context, 16f);
                queryInput.setLayoutParams(qiLp);
            }
            // COMPLEX_UNIT_PX is used because spToPx already returns pixels; this overrides the
            // plain 22 sp set in the constructor.
            searchIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.spToPx(context, 23f));
            goLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.spToPx(context, 23f));
            queryInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.spToPx(context, 18f));

            // Thin margins
            searchBar.setPadding((int) DisplayUtils.dpToPx(context, DisplayUtils.getScale(context) * 22f),
                    (int) ConversionUtils.dpToPixels(context, 4f, context), (int) ConversionUtils.dpToPixels(context, 12f, context), (int) ConversionUtils.dpToPixels(context, 4f, context));
            // Horizontal padding of 17 dp keeps the text off the rounded field edges while
            // vertical padding stays small.
            queryInput.setPadding((int) ConversionUtils.dpToPixels(context, 17f, context),
                    (int) ConversionUtils.dpToPixels(context, 4f, context), (int) ConversionUtils.dpToPixels(context, 17f, context), (int) ConversionUtils.dpToPixels(context, 4f, context));
            searchIcon.setPadding(
                    (int) ConversionUtils.dpToPixels(context, 8f, context), (int) ConversionUtils.dpToPixels(context, 4f, context), (int) ConversionUtils.dpToPixels(context, 8f, context), (int) ConversionUtils.dpToPixels(context, 4f, context));
        } else {
            // Portrait: strip between search row and list
            stripScroll.setPadding(24, 0, 24, 12);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
            // Index 1 places the strip right after the search bar; during construction the list is
            // added afterwards at index 2, and on later changes the strip is inserted in front of
            // the existing list.
            panel.addView(stripScroll, 1, lp);  // index 0=searchBar, 1=strip, 2=list

            // Portrait: larger search inputs
            LinearLayout.LayoutParams qiLp = (LinearLayout.LayoutParams) queryInput.getLayoutParams();
            if (qiLp != null) {
                // The portrait field fills the bar height and has no left margin.
                qiLp.height = LinearLayout.LayoutParams.MATCH_PARENT;
                qiLp.weight = 1.2f;
                qiLp.leftMargin = 0;
                queryInput.setLayoutParams(qiLp);
            }
            searchIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.spToPx(context, 22f));
            goLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.spToPx(context, 22f));
            queryInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.spToPx(context, 22f));

            // Larger margins for portrait
            searchBar.setPadding((int) DisplayUtils.dpToPx(context, DisplayUtils.getScale(context) * 24f),
                    (int) ConversionUtils.dpToPixels(context, 6f, context), (int) ConversionUtils.dpToPixels(context, 24f, context), (int) ConversionUtils.dpToPixels(context, 6f, context));
            queryInput.setPadding((int) ConversionUtils.dpToPixels(context, 20f, context),
                    (int) ConversionUtils.dpToPixels(context, 4f, context), (int) ConversionUtils.dpToPixels(context, 20f, context), (int) ConversionUtils.dpToPixels(context, 4f, context));
            searchIcon.setPadding(
                    (int) ConversionUtils.dpToPixels(context, 16f, context), (int) ConversionUtils.dpToPixels(context, 4f, context), (int) ConversionUtils.dpToPixels(context, 16f, context), (int) ConversionUtils.dpToPixels(context, 4f, context));
        }

        // ── Re-apply scale-based panel margins for new orientation ──
        updateMargins(orientation);

        // ── Trigger full re-render of all subviews ──
        invalidateViews();
    }

    // ── Voice input ─────────────────────────────────────────────────────────
    public final void startVoiceInput() {
        // Without RECORD_AUDIO the listener is asked to request it, and nothing happens when no
        // listener is set.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            if (listener != null) listener.onMicPermissionRequired();
            return;
        }
        // On devices without a recognition service, a short toast is shown and nothing else
        // happens.
        if (!SpeechRecognizer.isRecognitionAvailable(getContext())) {
            android.widget.Toast.makeText(getContext(),
                "Voice search not available on this device",
                android.widget.Toast.LENGTH_SHORT).show();
            return;
        }
        // The work is posted rather than run inline, so it runs on the main thread on a later loop
        // pass.
        mainHandler.post(new SearchViewRunnable(this, 2));
    }



    public final void confirmSelection() {
        // Empty results or an out-of-range index make this a no-op, so a stale selectedIndex
        // cannot throw.
        if (results.isEmpty() || selectedIndex < 0 || selectedIndex >= results.size()) {
            return;
        }
        CacheEntryMetadata song = (CacheEntryMetadata) results.get(selectedIndex);
        if (listener != null) {
            listener.onSongChosen(song);
        }
    }

    /**
     * Falls back to 8 rows before layout, when the height is 0. Example: 400 px / 108 px per row =
     * 3 (integer division), never less than 1.
     */
    public final int visibleRowCount() {
        if (songList == null || songList.getHeight() == 0) return 8;
        return Math.max(1, songList.getHeight() / itemHeight);
    }

    /**
     * Each view is null-checked so this can run while the constructor is still building them.
     */
    public final void invalidateViews() {
        if (songList != null) songList.invalidate();
        if (hintPanel != null) hintPanel.invalidate();
        if (resultStrip != null) resultStrip.invalidate();
    }

    /** Moves focus to the given section (0=icon, 1=search field, 2=strip, 3=list). */
    private void setFocusSection(int section) {
        // The value is stored even if the view is null or refuses focus, so dispatchKeyEvent
        // resyncs it from the real focus on the next key-down.
        focusSection = section;
        switch (section) {
            case 0:
                if (searchIcon != null) searchIcon.requestFocus();
                break;
            case 1:
                if (queryInput != null) queryInput.requestFocus();
                break;
            case 2:
                if (resultStrip != null) resultStrip.requestFocus();
                break;
            case 3:
                if (songList != null) songList.requestFocus();
                break;
        }
    }

    /**
     * Reapplies margins at once for the current orientation.
     */
    public void setIdleMode(boolean idle) {
        this.idleMode = idle;
        updateMargins(getResources().getConfiguration().orientation);
    }

    /** Apply scale-based margins for the current orientation. */
    public final void updateMargins(int orientation) {
        // Panel margins depend on orientation, idle mode and, in portrait, screen height.
        if (panel == null) return;
        LayoutParams panelLp = (LayoutParams) panel.getLayoutParams();
        if (panelLp == null) return;
        Context ctx = getContext();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The landscape top margin comes from DisplayUtils.scaledDp, while the side and bottom
            // margins use ConversionUtils.dpToPixels.
            panelLp.topMargin = (int) DisplayUtils.scaledDp(ctx, 60f);
            panelLp.leftMargin = (int) ConversionUtils.dpToPixels(ctx, 60f, ctx);
            panelLp.rightMargin = (int) ConversionUtils.dpToPixels(ctx, 60f, ctx);
            // Active: larger bottom inset than idle
            panelLp.bottomMargin = (int) ConversionUtils.dpToPixels(ctx, !idleMode ? 225f : (float) (int) 60f, ctx);
        } else {
            // A screenHeightDp of 0 is treated as a tall screen. Example: 700 dp takes the
            // short-screen margins, and 800 dp takes the tall-screen ones.
            int screenHeightDp = ctx.getResources().getConfiguration().screenHeightDp;
            if (screenHeightDp > 0 && screenHeightDp <= 760) {
                // Short screens
                panelLp.topMargin = (int) ConversionUtils.dpToPixels(ctx, 65f, ctx);
                panelLp.leftMargin = (int) ConversionUtils.dpToPixels(ctx, 16f, ctx);
                panelLp.rightMargin = (int) ConversionUtils.dpToPixels(ctx, 16f, ctx);
                if (idleMode) {
                    panelLp.bottomMargin = (int) ConversionUtils.dpToPixels(ctx, 400f, ctx);
                } else {
                    panelLp.bottomMargin = (int) ConversionUtils.dpToPixels(ctx, 380f, ctx);
                }
            } else {
                // Tall screens
                panelLp.topMargin = (int) ConversionUtils.dpToPixels(ctx, 90f, ctx);
                panelLp.leftMargin = (int) ConversionUtils.dpToPixels(ctx, 20f, ctx);
                panelLp.rightMargin = (int) ConversionUtils.dpToPixels(ctx, 20f, ctx);
                if (idleMode) {
                    panelLp.bottomMargin = (int) ConversionUtils.dpToPixels(ctx, 460f, ctx);
                } else {
                    panelLp.bottomMargin = (int) ConversionUtils.dpToPixels(ctx, 620f, ctx);
                }
            }
        }
        // Setting the params again makes the changed margins take effect in the next layout pass.
        panel.setLayoutParams(panelLp);
    }

    /**
     * A null list becomes an empty one; the anchor is reset and a refresh is flagged before a new
     * search starts.
     */
    public void setSongs(List<CacheEntryMetadata> list) {
        this.songs = list != null ? list : new ArrayList();
        pendingRefresh = true;
        anchorIndex = -1;
        runSearch();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Example: 20 results, 5 visible rows, offset 0, selection 4 and delta +1 give selection 5 ≥
     * 0+5, so offset becomes 1; the offset is always clamped to 0..(size − visible rows).
     */
    public final void moveSelection(int delta) {
        if (results.isEmpty()) return;
        selectedIndex = Math.max(0, Math.min(results.size() - 1, selectedIndex + delta));
        // Keep scroll in view
        int vis   = visibleRowCount();
        if (selectedIndex < scrollOffset) scrollOffset = selectedIndex;
        else if (selectedIndex >= scrollOffset + vis) scrollOffset = selectedIndex - vis + 1;
        scrollOffset = Math.max(0, Math.min(scrollOffset, Math.max(0, results.size() - vis)));
        invalidateViews();
    }

    public final void runSearch() {
        // Cancelling with interruption stops the previous search if it has not finished, so an
        // older query does not run on after a newer one.
        if (searchFuture != null) searchFuture.cancel(true);

        // Capture state for the background thread
        final String qt = query.trim().toLowerCase(Locale.getDefault());
        final int am    = anchorIndex;
        final int sm    = sortMode;
        final int fm    = filterMode;
        // A shallow copy: a later change to the songs list does not affect the task, but the
        // elements are shared.
        final ArrayList ss = new ArrayList(songs);
        final boolean pr = pendingRefresh;

        // A shut-down executor rejects new tasks, so after a detach a fresh single-thread executor
        // is created here.
        if (executor.isShutdown()) executor = Executors.newSingleThreadExecutor();
        searchFuture = executor.submit(new SearchTask(this, pr, ss, am, sm, qt, fm));
    }



}
