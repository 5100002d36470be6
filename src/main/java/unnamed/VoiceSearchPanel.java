/*
 * A full-window overlay for searching songs, built entirely in code and driven mainly by
 * remote-control style key events. The constructor builds a header row (icon, label, query field,
 * mic button), a horizontally scrolling tab strip, a results view and a footer. dispatchKeyEvent
 * routes keys across five numbered focus sections, and turns number keys from non-alphabetic
 * devices into multi-tap letters. runSearch snapshots the query, flags, style, cursor and song
 * list, then hands them to a SearchTask on a single-thread executor, cancelling the previous task.
 * Orientation changes reload dimensions, move the tab strip between the header and the root
 * column, and recompute the outer margins.
 */
package unnamed;

import static unnamed.DisplayUtil.dpToPx;
import static unnamed.DisplayUtil.scaleFactor;
import static unnamed.DisplayUtil.scaledInset;
import static unnamed.DisplayUtil.spToPx;
import static unnamed.UnitConverter.convertUnit;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.view.InputDevice;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Children are created once in the constructor and kept in final fields. Most behaviour reads and
 * writes the public mutable fields below, so every method assumes it runs on the main thread.
 */
public final class VoiceSearchPanel extends FrameLayout {
    /**
     * The first argument of Color.argb is alpha, so 240 is almost opaque and 50 is faint.
     */
    public static final int COLOR_PANEL_DARK    = Color.argb(240, 6,   10,  20);
    public static final int COLOR_PANEL_NAVY    = Color.argb(240, 10,  18,  36);
    public static final int COLOR_RECORDING_RED = Color.argb(220, 140, 0,   0);
    public static final int COLOR_BORDER_SLATE  = Color.argb(80,  20,  30,  50);
    public static final int COLOR_OUTLINE_FAINT = Color.argb(50,  255, 255, 255);
    public static final int COLOR_AMBER_ACCENT  = Color.parseColor("#FFB300");
    public static final int COLOR_TEAL_ACCENT   = Color.parseColor("#00E6EB");
    public static final int COLOR_GREEN_ACCENT  = Color.parseColor("#4CAF50");
    public static final int COLOR_CYAN_ACCENT   = Color.parseColor("#00BCD4");
    public static final int COLOR_PINK_ACCENT   = Color.parseColor("#E91E63");
    public static final int COLOR_GREEN_SECONDARY = Color.parseColor("#4CAF50");
    public static final int COLOR_HINT_WHITE    = Color.argb(140, 255, 255, 255);
    public static final int COLOR_KEY_BLUE      = Color.parseColor("#1A3A8C");
    public static final int COLOR_KEY_MAROON    = Color.parseColor("#8C0000");
    public static final int COLOR_KEY_FOREST    = Color.parseColor("#1A5C1A");
    public static final int COLOR_SUBTLE_WHITE  = Color.argb(120, 255, 255, 255);
    public static final int COLOR_SCRIM_DARK    = Color.argb(180, 4, 8, 18);

    // Multi-tap letter groups for the number keys 0-9.
    public static final String[] T9_LETTER_GROUPS = {
        " 0", "'.,-&1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9"
    };

    public final TextView searchIcon;
    public final TextView goLabel;
    public final ImeAwareEditText queryField;
    public final TextView micButton;
    public final ResultsView resultsView;
    public final FooterBarView keypadView;
    /**
     * The tab strip's selectedSegment is kept in the range 0..2 by the left and right D-pad
     * handlers in dispatchKeyEvent.
     */
    public final FilterTabBar keyRow;
    /**
     * Wraps keyRow and is the view that applyOrientation moves: it sits in the header row in
     * landscape, and directly below the header in portrait.
     */
    public final HorizontalScrollView keyScroll;
    public final LinearLayout rootLayout;

    /**
     * Pixel sizes, recomputed by loadDimensions on every orientation change. Views sized from them
     * must be updated separately, as applyOrientation does for the header height.
     */
    public int rowHeight;
    public int smallRowHeight;
    public int keypadHeight;
    public int keyboardMarginLarge;
    public int keyboardMarginSmall;
    public int itemHeight;
    public float textSizeLarge;
    public float textSizeMedium;
    public float textSizeSmall;
    public float textSizeTiny;
    public float textSizeCaption;
    public float textSizeHint;

    public Typeface typeface;
    /**
     * Unfiltered input list, stored by reference in setSongs; runSearch copies it before handing
     * it to the background task.
     */
    public List songs = new ArrayList();
    /**
     * Current result rows, read as SongEntry by chooseCurrentSong. selectedIndex indexes this
     * list, and scrollOffset is the index of the first visible row.
     */
    public final ArrayList displayedSongs = new ArrayList();
    public int selectedIndex = 0;
    public float scrollOffset = 0f;
    public String queryText = "";
    /**
     * Reset to -1 by setSongs and passed unchanged into each SearchTask.
     */
    public int resultCursor = -1;
    public int searchStyle = 0;
    public int searchFlags = 0;
    /**
     * Chooses the smaller bottom-margin variant in updateLayoutMargins; change it through
     * setIdleMode so the margins are reapplied.
     */
    public boolean idleMode = false;
    public final ArrayList searchHistory = new ArrayList();
    public SearchPanelListener listener;
    /**
     * True at start and after every setSongs; runSearch passes its current value to the task as
     * the refresh flag.
     */
    public boolean pendingRefresh = true;
    /**
     * A single worker thread runs searches one at a time in submission order. onDetachedFromWindow
     * shuts it down, and runSearch replaces it when it finds it shut down.
     */
    public ExecutorService searchExecutor = Executors.newSingleThreadExecutor();
    /**
     * Handle of the most recent search; the next runSearch cancels it with interruption before
     * submitting a new one.
     */
    public Future searchTask = null;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public SpeechRecognizer speechRecognizer;
    public boolean listening = false;

    /**
     * One PanelRunnable with code 1 is kept in a field, whereas showPanel and
     * startVoiceRecognition create a fresh runnable (codes 0 and 2) on each call.
     */
    public final PanelRunnable showRunnable = new PanelRunnable(this, 1);

    // Focus sections: 0 search icon, 1 query field, 2 filter tabs, 3 results, 4 mic button.
    public int focusSection = 1;
    /**
     * Digit of the last multi-tap press, or -1 when the next press must start a new letter rather
     * than cycle the previous one.
     */
    public int lastKeyIndex = -1;
    /**
     * SystemClock.uptimeMillis of the last multi-tap edit; presses of the same digit less than 900
     * ms later cycle the letter.
     */
    public long lastKeyTime = 0L;
    public int letterCycleIndex = 0;
    /**
     * Query length right after the last multi-tap edit. If the text has changed since then, the
     * lengths differ and the next press appends instead of cycling.
     */
    public int lastQueryLength = -1;
    /**
     * Loaded from preferences in showPanel, defaulting to true.
     */
    public boolean disableSearchKeyboard = false;
    public boolean softInputShown = false;

    /**
     * loadDimensions must run first because the typeface and rowHeight are used while building the
     * views. Children are added in a fixed order: header, then keyScroll (via applyOrientation),
     * then results, then footer. In portrait this order places the tab strip at index 1, between
     * header and results.
     */
    public VoiceSearchPanel(Context context) {
        super(context);
        loadDimensions(getResources().getConfiguration().orientation);
        setFocusable(true);
        setFocusableInTouchMode(false);
        setBackgroundColor(Color.TRANSPARENT);

        rootLayout = new LinearLayout(getContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable backgroundShape = new GradientDrawable();
        backgroundShape.setColor(Color.TRANSPARENT);
        backgroundShape.setCornerRadius(32f);
        rootLayout.setBackground(backgroundShape);
        rootLayout.setClipToOutline(true);
        rootLayout.setOutlineProvider(ViewOutlineProvider.BACKGROUND);

        // -1 is MATCH_PARENT. The zero margins are placeholders that updateLayoutMargins replaces
        // later in the constructor.
        FrameLayout.LayoutParams rootLayoutParams = new FrameLayout.LayoutParams(-1, -1);
        rootLayoutParams.topMargin = 0;
        rootLayoutParams.leftMargin = 0;
        rootLayoutParams.rightMargin = 0;
        rootLayoutParams.bottomMargin = 0;
        addView(rootLayout, rootLayoutParams);

        LinearLayout headerRow = new LinearLayout(getContext());
        headerRow.setOrientation(LinearLayout.HORIZONTAL);
        // 16 is Gravity.CENTER_VERTICAL.
        headerRow.setGravity(16);
        headerRow.setPadding(24, 12, 24, 12);
        // The landscape header is fully opaque and the portrait one has alpha 240; the keyScroll
        // background below follows the same orientation split.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            headerRow.setBackgroundColor(Color.argb(255, 4, 8, 18));
        } else {
            headerRow.setBackgroundColor(Color.argb(240, 4, 8, 18));
        }
        rootLayout.addView(headerRow, new LinearLayout.LayoutParams(-1, rowHeight));

        searchIcon = new TextView(getContext());
        searchIcon.setText("\uD83D\uDD0D");
        searchIcon.setTypeface(typeface);
        searchIcon.setTextSize(22f);
        searchIcon.setPadding(16, 8, 16, 8);
        searchIcon.setFocusable(true);
        searchIcon.setFocusableInTouchMode(false);
        // The highlighter codes (0 for the icon, 1 for the mic) and the click codes (0 icon, 1
        // query, 2 mic) select behaviour inside those helper classes.
        searchIcon.setOnFocusChangeListener(new FocusHighlighter(this, 0));
        searchIcon.setOnClickListener(new ClickAction(this, 0));
        headerRow.addView(searchIcon, new LinearLayout.LayoutParams(-2, -2));

        goLabel = new TextView(getContext());
        goLabel.setText(getContext().getString(android.R.string.search_go));
        goLabel.setTypeface(typeface);
        goLabel.setTextColor(-1);
        goLabel.setTextSize(22f);
        goLabel.setPadding(0, 0, 24, 0);
        headerRow.addView(goLabel, new LinearLayout.LayoutParams(-2, -2));

        // The field receives the panel itself, so it can reach panel state.
        queryField = new ImeAwareEditText(this, getContext());
        queryField.setHint("  ");
        queryField.setTypeface(typeface);
        queryField.setHintTextColor(COLOR_HINT_WHITE);
        queryField.setTextColor(-1);
        queryField.setTextSize(22f);

        GradientDrawable searchFieldBg = new GradientDrawable();
        searchFieldBg.setColor(Color.argb(120, 20, 36, 70));
        searchFieldBg.setCornerRadius(16f);
        queryField.setBackground(searchFieldBg);

        queryField.setSingleLine(true);
        queryField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        queryField.setPadding(20, 8, 20, 8);
        queryField.setGravity(16);
        // Focusing the field with the D-pad does not raise the soft keyboard; hidePanel and
        // resetInputMode set this back to false whenever they clear softInputShown.
        queryField.setShowSoftInputOnFocus(false);
        queryField.setOnClickListener(new ClickAction(this, 1));
        // -1 is View.NO_ID, so no explicit down-focus target is set; dispatchKeyEvent handles
        // down-navigation itself.
        queryField.setNextFocusDownId(-1);
        // Zero width with weight 1.2 shares the spare header width. applyOrientation switches the
        // weight to 1.4 in landscape and back to 1.2 in portrait.
        headerRow.addView(queryField, new LinearLayout.LayoutParams(0, -1, 1.2f));

        micButton = new TextView(getContext());
        micButton.setText("\uD83C\uDFA4");
        micButton.setTypeface(typeface);
        micButton.setTextSize(20f);
        // 17 is Gravity.CENTER.
        micButton.setGravity(17);
        micButton.setPadding(16, 8, 16, 8);
        micButton.setFocusable(true);
        micButton.setFocusableInTouchMode(false);

        GradientDrawable micBg = new GradientDrawable();
        micBg.setColor(Color.argb(120, 20, 36, 70));
        micBg.setCornerRadius(16f);
        micButton.setBackground(micBg);
        micButton.setOnFocusChangeListener(new FocusHighlighter(this, 1));
        micButton.setOnClickListener(new ClickAction(this, 2));

        // Wraps its content in width and matches the header row in height.
        LinearLayout.LayoutParams micLayoutParams = new LinearLayout.LayoutParams(-2, -1);
        micLayoutParams.leftMargin = 12;
        headerRow.addView(micButton, micLayoutParams);

        keyRow = new FilterTabBar(this, getContext());
        // The generated id gives the tab strip a distinct view id.
        keyRow.setId(View.generateViewId());
        keyRow.setFocusable(true);
        keyRow.setFocusableInTouchMode(false);
        keyScroll = new HorizontalScrollView(getContext());
        keyScroll.setHorizontalScrollBarEnabled(false);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            keyScroll.setBackgroundColor(0);
        } else {
            keyScroll.setBackgroundColor(Color.argb(240, 4, 8, 18));
        }
        keyScroll.setPadding(24, 0, 24, 12);

        FrameLayout.LayoutParams scrollViewParams = new FrameLayout.LayoutParams(-2, -1);
        // 1 is Gravity.CENTER_HORIZONTAL, which centres the strip inside the scroll view when it
        // is narrower than the scroll view.
        scrollViewParams.gravity = 1;
        keyScroll.addView(keyRow, scrollViewParams);

        // This must come after keyScroll is created, because applyOrientation returns immediately
        // when keyScroll is null. It must also come before the results and footer are added, so
        // the portrait insert at index 1 lands directly under the header.
        applyOrientation(getResources().getConfiguration().orientation, headerRow, rootLayout);
        updateLayoutMargins(getResources().getConfiguration().orientation);
        // Both listeners get the panel and a code that selects their behaviour.
        queryField.addTextChangedListener(new QueryTextWatcher(this, 6));
        queryField.setOnEditorActionListener(new EditorActionHandler(this, 1));

        resultsView = new ResultsView(this, getContext());
        // Zero height with weight 1 gives the results view all the vertical space left after the
        // header, the portrait tab strip and the footer.
        rootLayout.addView(resultsView, new LinearLayout.LayoutParams(-1, 0, 1f));
        keypadView = new FooterBarView(this, getContext());
        // The footer keeps a fixed height of keypadHeight.
        rootLayout.addView(keypadView, new LinearLayout.LayoutParams(-1, keypadHeight));
    }

    /**
     * Stores the section number first, then requests focus on the matching view: 0 icon, 1 query,
     * 2 tabs, 3 results, 4 mic. A null view or any other number leaves focus where it is, while
     * focusSection still takes the new value.
     */
    private void setFocusSection(int section) {
        focusSection = section;
        if (section != 0) {
            if (section != 1) {
                if (section != 2) {
                    if (section != 3) {
                        if (section == 4) {
                            View voiceBtn = this.micButton;
                            if (voiceBtn != null) voiceBtn.requestFocus();
                        }
                    } else {
                        View resultView = this.resultsView;
                        if (resultView != null) resultView.requestFocus();
                    }
                } else {
                    View tabs = this.keyRow;
                    if (tabs != null) tabs.requestFocus();
                }
            } else {
                View inputView = this.queryField;
                if (inputView != null) inputView.requestFocus();
            }
        } else {
            View iconView = this.searchIcon;
            if (iconView != null) iconView.requestFocus();
        }
    }

    /**
     * Every field the background work needs is captured here, so later edits on the main thread do
     * not affect a running search. Example: queryText " Rock " becomes "rock" under the default
     * locale. The song list is copied, so later changes to songs do not reach a task that is
     * already running.
     */
    public final void runSearch() {
        Future previousTask = this.searchTask;
        if (previousTask != null) previousTask.cancel(true);

        String querySnapshot = queryText.trim().toLowerCase(Locale.getDefault());
        int cursorSnapshot = this.resultCursor;
        int flagsSnapshot = this.searchFlags;
        int styleSnapshot = this.searchStyle;
        ArrayList songsSnapshot = new ArrayList(songs);
        boolean isRefresh = this.pendingRefresh;
        SearchTask searchWork = new SearchTask(this, isRefresh, songsSnapshot, cursorSnapshot, flagsSnapshot, querySnapshot, styleSnapshot);
        // A shut-down executor rejects new work, so a fresh one is created; this keeps searches
        // working after the panel has been detached and reattached.
        if (searchExecutor.isShutdown()) searchExecutor = Executors.newSingleThreadExecutor();
        this.searchTask = searchExecutor.submit(searchWork);
    }

    /**
     * Reloads the orientation-dependent sizes, then moves keyScroll to its place for this
     * orientation and resizes the header children. Text sizes use unit 0, which is
     * TypedValue.COMPLEX_UNIT_PX, because spToPx has already converted them to pixels.
     */
    public final void applyOrientation(int orientation, LinearLayout headerRow, LinearLayout rowContainer) {
        if (keyScroll == null) return;
        loadDimensions(orientation);
        ViewGroup.LayoutParams headerParams = headerRow.getLayoutParams();
        if (headerParams != null) {
            headerParams.height = rowHeight;
            headerRow.setLayoutParams(headerParams);
        }

        // A view can have only one parent, so keyScroll has to be detached from the header or root
        // column before it is added again below.
        ViewGroup parentView = (ViewGroup) keyScroll.getParent();
        if (parentView != null) parentView.removeView(keyScroll);

        Context context = getContext();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            keyScroll.setPadding(12, 0, 0, 0);
            LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(0, -1, 3.2f);
            // In landscape the strip is appended to the header row with weight 3.2 against the
            // query field's 1.4, so the tabs take most of the spare header width.
            headerRow.addView(keyScroll, scrollParams);

            // This cast holds because queryField was added to headerRow, a LinearLayout.
            LinearLayout.LayoutParams queryParams = (LinearLayout.LayoutParams) queryField.getLayoutParams();
            if (queryParams != null) {
                queryParams.height = smallRowHeight;
                queryParams.weight = 1.4f;
                queryParams.leftMargin = (int) dpToPx(context, 16.0f);
                queryField.setLayoutParams(queryParams);
            }

            searchIcon.setTextSize(0, spToPx(context, 23.0f));
            goLabel.setTextSize(0, spToPx(context, 23.0f));
            queryField.setTextSize(0, spToPx(context, 18.0f));
            headerRow.setPadding((int) scaledInset(context, 22.0f * scaleFactor(context)), (int) convertUnit(context, 4.0f, context),
                    (int) convertUnit(context, 12.0f, context), (int) convertUnit(context, 4.0f, context));
            queryField.setPadding((int) convertUnit(context, 17.0f, context), (int) convertUnit(context, 4.0f, context),
                    (int) convertUnit(context, 17.0f, context), (int) convertUnit(context, 4.0f, context));
            searchIcon.setPadding((int) convertUnit(context, 8.0f, context), (int) convertUnit(context, 4.0f, context),
                    (int) convertUnit(context, 8.0f, context), (int) convertUnit(context, 4.0f, context));
        } else {
            keyScroll.setPadding(24, 0, 24, 12);
            LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(-1, smallRowHeight);
            // Index 1 of the root column is directly under the header row, which is child 0.
            rowContainer.addView(keyScroll, 1, scrollParams);

            LinearLayout.LayoutParams queryParams = (LinearLayout.LayoutParams) queryField.getLayoutParams();
            if (queryParams != null) {
                queryParams.height = -1;
                queryParams.weight = 1.2f;
                queryParams.leftMargin = 0;
                queryField.setLayoutParams(queryParams);
            }

            searchIcon.setTextSize(0, spToPx(context, 22.0f));
            goLabel.setTextSize(0, spToPx(context, 22.0f));
            queryField.setTextSize(0, spToPx(context, 22.0f));
            headerRow.setPadding((int) scaledInset(context, 24.0f * scaleFactor(context)), (int) convertUnit(context, 6.0f, context),
                    (int) convertUnit(context, 24.0f, context), (int) convertUnit(context, 6.0f, context));
            queryField.setPadding((int) convertUnit(context, 20.0f, context), (int) convertUnit(context, 4.0f, context),
                    (int) convertUnit(context, 20.0f, context), (int) convertUnit(context, 4.0f, context));
            searchIcon.setPadding((int) convertUnit(context, 16.0f, context), (int) convertUnit(context, 4.0f, context),
                    (int) convertUnit(context, 16.0f, context), (int) convertUnit(context, 4.0f, context));
        }

        // The outer margins depend on orientation too, and the custom views redraw with the new
        // text sizes.
        updateLayoutMargins(orientation);
        invalidateViews();
    }

    /**
     * Does nothing when the list is empty or selectedIndex is out of range, so a stale index left
     * over from a shorter result list cannot throw. The cast requires displayedSongs to hold only
     * SongEntry items.
     */
    public final void chooseCurrentSong() {
        boolean canSelect = !this.displayedSongs.isEmpty() && this.selectedIndex >= 0 && this.selectedIndex < this.displayedSongs.size();
        if (canSelect) {
            SongEntry selectedSong = (SongEntry) this.displayedSongs.get(this.selectedIndex);
            SearchPanelListener callback = this.listener;
            if (callback != null) callback.onSongSelected(selectedSong);
        }
    }

    /**
     * "input_method" is Context.INPUT_METHOD_SERVICE. This method does not notify the listener;
     * its callers call onDismiss themselves after it returns.
     */
    public final void hidePanel() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService("input_method");
        if (imm != null) imm.hideSoftInputFromWindow(getWindowToken(), 0);
        softInputShown = false;
        if (queryField != null) queryField.setShowSoftInputOnFocus(false);
        setVisibility(GONE);
    }

    /**
     * Steps run in order: a hardware-typing reset, the voice keys, back, multi-tap digits,
     * redirecting typing to the query field, and finally D-pad and Enter navigation. Only keys
     * that are neither navigation nor Enter reach super. All other paths return true, so the event
     * goes no further.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();

        // A printing key or Delete that did not come from the soft keyboard means a physical
        // keyboard is in use, so the soft-input state is reset.
        if (action == KeyEvent.ACTION_DOWN && (event.getFlags() & KeyEvent.FLAG_SOFT_KEYBOARD) == 0 && (event.isPrintingKey() || keyCode == KeyEvent.KEYCODE_DEL)) {
            resetInputMode();
        }

        // Only the down event starts recognition; the matching up event is not a navigation key
        // and falls through to super.
        if (action == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_VOICE_ASSIST)) {
            startVoiceRecognition();
            return true;
        }

        // Both down and up are consumed so Back never reaches other handlers, but the panel closes
        // only on the up event.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
            if (action == KeyEvent.ACTION_UP) {
                hidePanel();
                SearchPanelListener callback = this.listener;
                if (callback != null) callback.onDismiss();
            }
            return true;
        }

        boolean isNavKey = keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_PAGE_UP || keyCode == KeyEvent.KEYCODE_PAGE_DOWN;
        boolean isEnterKey = keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER;
        // Maps top-row and numpad digits to 0..9; for example KEYCODE_NUMPAD_5 gives 5. Every
        // other key leaves -1.
        int t9Digit = -1;
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            t9Digit = keyCode - KeyEvent.KEYCODE_0;
        } else if (keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9) {
            t9Digit = keyCode - KeyEvent.KEYCODE_NUMPAD_0;
        }

        // Number keys from non-alphabetic devices (remotes) type letters by multi-tap;
        // a long press replaces the last letter with the digit itself.
        if (t9Digit >= 0) {
            InputDevice device = event.getDevice();
            // A null device or any keyboard type other than alphabetic uses multi-tap; digits from
            // full keyboards skip this block and are typed normally below.
            if (device == null || device.getKeyboardType() != InputDevice.KEYBOARD_TYPE_ALPHABETIC) {
                if (action == KeyEvent.ACTION_DOWN) {
                    if (focusSection != 1) setFocusSection(1);
                    int repeatCount = event.getRepeatCount();
                    EditText inputView = this.queryField;
                    if (inputView != null) {
                        Editable textEdit = inputView.getText();
                        if (textEdit != null) {
                            String letters = T9_LETTER_GROUPS[t9Digit];
                            long currentTime = SystemClock.uptimeMillis();
                            // A repeat count of 1 is the first auto-repeat of a held key. If this
                            // key also made the last letter and the text is unchanged, that letter
                            // becomes the digit itself: holding 2 after "A" gives "2". The cycle
                            // index is set to the group's last position, so a quick tap afterwards
                            // wraps round to 'A'.
                            if (repeatCount == 1) {
                                if (this.lastKeyIndex == t9Digit && this.lastQueryLength == textEdit.length() && textEdit.length() > 0) {
                                    int lastPos = textEdit.length() - 1;
                                    textEdit.replace(lastPos, textEdit.length(), String.valueOf((char) (t9Digit + '0')));
                                    this.letterCycleIndex = letters.length() - 1;
                                    this.lastKeyTime = currentTime;
                                    this.queryField.setSelection(textEdit.length());
                                }
                            } else if (repeatCount <= 1) {
                                // Cycling needs the same digit within 900 ms on unchanged,
                                // non-empty text. Example with 2 ("ABC2"): fast presses give A, B,
                                // C, 2, then A again. A pause of 900 ms or more appends a new A
                                // instead.
                                boolean isCycling = this.lastKeyIndex == t9Digit && currentTime - this.lastKeyTime < 900 && textEdit.length() > 0 && textEdit.length() == this.lastQueryLength && letters.length() > 1;
                                if (isCycling) {
                                    this.letterCycleIndex = (this.letterCycleIndex + 1) % letters.length();
                                    int lastPos = textEdit.length() - 1;
                                    textEdit.replace(lastPos, textEdit.length(), String.valueOf(letters.charAt(this.letterCycleIndex)));
                                } else {
                                    // New letters stop at 40 characters. Clearing lastKeyIndex
                                    // makes the next press try to append again instead of cycling.
                                    if (textEdit.length() >= 40) {
                                        this.lastKeyIndex = -1;
                                        return true;
                                    }
                                    this.letterCycleIndex = 0;
                                    textEdit.append(letters.charAt(0));
                                }
                                this.lastKeyIndex = t9Digit;
                                this.lastKeyTime = currentTime;
                                // The length after this edit is recorded, so any edit made
                                // elsewhere before the next press breaks the cycle.
                                this.lastQueryLength = textEdit.length();
                                this.queryField.setSelection(textEdit.length());
                            }
                        }
                    }
                }
                // Both down and up events of multi-tap digits are consumed here, even when the
                // query field or its text is null.
                return true;
            }
        }

        // Letters, top-row digits, space and Delete typed while another section has focus move
        // focus to the query field, put the cursor at the end, and are delivered to the field.
        boolean isLetterOrNum = (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) || (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
                || keyCode == KeyEvent.KEYCODE_SPACE || keyCode == KeyEvent.KEYCODE_DEL;

        if (focusSection != 1 && action == KeyEvent.ACTION_DOWN && isLetterOrNum) {
            setFocusSection(1);
            this.queryField.setSelection(this.queryField.getText().length());
            return this.queryField.dispatchKeyEvent(event);
        }

        boolean isNavigationKey = isNavKey || isEnterKey;

        if (!isNavigationKey) {
            return super.dispatchKeyEvent(event);
        }

        // focusSection is first re-synced from the actually focused view, because focus can move
        // without going through setFocusSection. If none of the five views has focus, the stored
        // value is kept.
        if (action == KeyEvent.ACTION_DOWN) {
            View focused = findFocus();
            if (focused == this.searchIcon) {
                focusSection = 0;
            } else if (focused == this.queryField) {
                focusSection = 1;
            } else if (focused == this.keyRow) {
                focusSection = 2;
            } else if (focused == this.resultsView) {
                focusSection = 3;
            } else if (focused == this.micButton) {
                focusSection = 4;
            }

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP: {
                    int currentSection = focusSection;
                    if (currentSection == 3) {
                        // At the first row, or with an empty list, Up leaves the results for the
                        // tabs; otherwise it moves the selection up one row.
                        if (this.selectedIndex <= 0) {
                            setFocusSection(2);
                        } else {
                            moveSelection(-1);
                        }
                    } else if (currentSection == 2) {
                        setFocusSection(1);
                    }
                    break;
                }

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Query and mic go down to the tabs, and tabs go down to the results. Any
                    // other section, including the icon, moves the result selection down by one.
                    if (focusSection == 1 || focusSection == 4) {
                        setFocusSection(2);
                    } else if (focusSection == 2) {
                        setFocusSection(3);
                    } else {
                        moveSelection(1);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Left moves query to icon, mic to query, icon to results, and results to
                    // tabs.
                    if (focusSection == 1) {
                        setFocusSection(0);
                    } else if (focusSection == 4) {
                        setFocusSection(1);
                    } else if (focusSection == 0) {
                        setFocusSection(3);
                    } else if (focusSection == 3) {
                        setFocusSection(2);
                    } else if (focusSection == 2) {
                        // On the tabs, Left steps to the previous segment, clamped to 0..2. If the
                        // segment was already 0 it does not change, and focus moves to the mic
                        // instead. Example: 1 becomes 0; a second Left goes to the mic.
                        int currentSeg = this.keyRow.selectedSegment;
                        this.keyRow.selectedSegment = Math.max(0, Math.min(2, currentSeg - 1));
                        this.keyRow.invalidate();
                        if (this.keyRow.selectedSegment == currentSeg) {
                            setFocusSection(4);
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (focusSection == 1) {
                        setFocusSection(4);
                    } else if (focusSection == 4) {
                        setFocusSection(2);
                    } else if (focusSection == 2) {
                        // Right steps to the next segment; at segment 2 the value does not change,
                        // and focus moves to the results.
                        int currentSeg = this.keyRow.selectedSegment;
                        this.keyRow.selectedSegment = Math.max(0, Math.min(2, currentSeg + 1));
                        this.keyRow.invalidate();
                        if (this.keyRow.selectedSegment == currentSeg) {
                            setFocusSection(3);
                        }
                    } else if (focusSection == 3) {
                        setFocusSection(0);
                    } else if (focusSection == 0) {
                        setFocusSection(1);
                    }
                    break;
                // Page Down follows the same rules as D-pad Down.
                case KeyEvent.KEYCODE_PAGE_DOWN: {
                    int currentSection = focusSection;
                    if (currentSection == 1 || currentSection == 4) {
                        setFocusSection(2);
                    } else if (currentSection == 2) {
                        setFocusSection(3);
                    } else {
                        moveSelection(1);
                    }
                    break;
                }

                // Page Up follows the same rules as D-pad Up.
                case KeyEvent.KEYCODE_PAGE_UP: {
                    int currentSection = focusSection;
                    if (currentSection == 3) {
                        if (this.selectedIndex <= 0) {
                            setFocusSection(2);
                        } else {
                            moveSelection(-1);
                        }
                    } else if (currentSection == 2) {
                        setFocusSection(1);
                    }
                    break;
                }
            }
        }

        // Enter acts on key-up, after the down event has re-synced focusSection: the icon
        // dismisses the panel, the mic toggles listening, the query moves to the results, the tabs
        // cycle the selected segment, and the results (or any other section) choose the current
        // song.
        if (action == KeyEvent.ACTION_UP && isEnterKey) {
            int currentSection = focusSection;
            if (currentSection == 0) {
                hidePanel();
                SearchPanelListener callback = this.listener;
                if (callback != null) callback.onDismiss();
            } else if (currentSection == 4) {
                if (listening) {
                    if (speechRecognizer != null) {
                        // Exceptions from stopListening are ignored, so the listening flag, mic
                        // colour and speech output are reset regardless.
                        try {
                            speechRecognizer.stopListening();
                        } catch (Exception ignored) {
                        }
                    }
                    listening = false;
                    if (micButton != null) micButton.setTextColor(Color.WHITE);
                    SpeechHelper.stopSpeech(getContext());
                } else {
                    startVoiceRecognition();
                }
            } else if (currentSection == 1) {
                setFocusSection(3);
            } else if (currentSection == 2) {
                this.keyRow.cycleSegment(this.keyRow.selectedSegment);
            } else {
                chooseCurrentSong();
            }
        }
        return true;
    }

    /**
     * Uses the query field's window token; it does nothing when the input service or the field is
     * missing.
     */
    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService("input_method");
        if (imm != null && queryField != null) {
            imm.hideSoftInputFromWindow(queryField.getWindowToken(), 0);
        }
    }

    /**
     * Also reloads the typeface from assets on every call, including each orientation change.
     * rowHeight is set before the branch and then overwritten in both branches, so the orientation
     * value always wins.
     */
    public final void loadDimensions(int orientation) {
        Context context = getContext();
        typeface = Typeface.createFromAsset(context.getAssets(), "NotoSans-Medium.ttf");
        rowHeight = (int) convertUnit(context, 48.0f, context);
        smallRowHeight = (int) convertUnit(context, 36.0f, context);
        keypadHeight = (int) convertUnit(context, 28.0f, context);
        keyboardMarginLarge = (int) convertUnit(context, 45.0f, context);
        keyboardMarginSmall = (int) convertUnit(context, 100.0f, context);

        // Landscape uses larger text: for example, textSizeLarge is 18 sp here against 14 sp in
        // portrait.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rowHeight = (int) convertUnit(context, 52.0f, context);
            itemHeight = (int) convertUnit(context, 38.0f, context);
            textSizeLarge = spToPx(context, 18.0f);
            textSizeMedium = spToPx(context, 17.0f);
            textSizeSmall = spToPx(context, 16.0f);
            textSizeTiny = spToPx(context, 13.0f);
            textSizeCaption = spToPx(context, 11.0f);
            textSizeHint = spToPx(context, 17.0f);
        } else {
            rowHeight = (int) convertUnit(context, 48.0f, context);
            itemHeight = (int) convertUnit(context, 36.0f, context);
            textSizeLarge = spToPx(context, 14.0f);
            textSizeMedium = spToPx(context, 13.0f);
            textSizeSmall = spToPx(context, 12.0f);
            textSizeTiny = spToPx(context, 10.0f);
            textSizeCaption = spToPx(context, 10.0f);
            textSizeHint = spToPx(context, 13.0f);
        }
    }

    /**
     * Only VISIBLE counts as showing; both INVISIBLE and GONE return false.
     */
    public final boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Turns off soft-input-on-focus and hides the keyboard. The input connection is restarted only
     * when the soft keyboard had been marked as shown, so the IME session is reset only after real
     * soft-keyboard use.
     */
    public final void resetInputMode() {
        TextView inputView = this.queryField;
        if (inputView == null) return;

        boolean previousState = softInputShown;
        softInputShown = false;
        inputView.setShowSoftInputOnFocus(false);
        hideKeyboard();
        if (previousState) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService("input_method");
            if (imm != null) imm.restartInput(this.queryField);
        }
    }

    /**
     * Clamps the new index to the list and scrolls the minimum needed to keep it visible. Example:
     * 20 results, 8 visible, offset 0, index 7, step +1: index 8 is at or past 0+8, so the offset
     * becomes 8-8+1 = 1.
     */
    public final void moveSelection(int step) {
        ArrayList results = this.displayedSongs;
        if (results.isEmpty()) return;

        this.selectedIndex = Math.max(0, Math.min(results.size() - 1, this.selectedIndex + step));
        int visibleCount = visibleItemCount();
        if (this.selectedIndex < this.scrollOffset) {
            this.scrollOffset = this.selectedIndex;
        } else if (this.selectedIndex >= this.scrollOffset + visibleCount) {
            this.scrollOffset = this.selectedIndex - visibleCount + 1;
        }

        // The offset is limited to 0..size-visible. With 5 results and 8 visible rows, max(0, -3)
        // keeps it at 0.
        this.scrollOffset = Math.max(0f, Math.min(this.scrollOffset, Math.max(0, results.size() - visibleCount)));
        invalidateViews();
    }

    /**
     * Redraws the results, footer and tab strip; null children are skipped.
     */
    public final void invalidateViews() {
        View resultsInvalid = this.resultsView;
        if (resultsInvalid != null) resultsInvalid.invalidate();
        View keypadInvalid = this.keypadView;
        if (keypadInvalid != null) keypadInvalid.invalidate();
        View keyInvalid = this.keyRow;
        if (keyInvalid != null) keyInvalid.invalidate();
    }

    /**
     * Landscape uses 60-unit margins, with a 225 bottom margin (60 when idle). Portrait heights of
     * 1..760 dp use a top of 65, sides of 16 and a bottom of 380 (400 idle). Taller portrait
     * screens, or an undefined height of 0, use a top of 90, sides of 20 and a bottom of 200 (16
     * idle).
     */
    public final void updateLayoutMargins(int orientation) {
        View rootView = this.rootLayout;
        if (rootView == null) return;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootView.getLayoutParams();
        if (layoutParams == null) return;

        Context context = getContext();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.topMargin = (int) dpToPx(context, 60.0f);
            layoutParams.leftMargin = (int) convertUnit(context, 60.0f, context);
            layoutParams.rightMargin = (int) convertUnit(context, 60.0f, context);
            if (idleMode) {
                layoutParams.bottomMargin = (int) convertUnit(context, 60.0f, context);
            } else {
                layoutParams.bottomMargin = (int) convertUnit(context, 225.0f, context);
            }
        } else {
            int screenHeight = context.getResources().getConfiguration().screenHeightDp;
            if (screenHeight > 0 && screenHeight <= 760) {
                layoutParams.topMargin = (int) convertUnit(context, 65.0f, context);
                layoutParams.leftMargin = (int) convertUnit(context, 16.0f, context);
                layoutParams.rightMargin = (int) convertUnit(context, 16.0f, context);
                if (idleMode) {
                    layoutParams.bottomMargin = (int) convertUnit(context, 400.0f, context);
                } else {
                    layoutParams.bottomMargin = (int) convertUnit(context, 380.0f, context);
                }
            } else {
                layoutParams.topMargin = (int) convertUnit(context, 90.0f, context);
                layoutParams.leftMargin = (int) convertUnit(context, 20.0f, context);
                layoutParams.rightMargin = (int) convertUnit(context, 20.0f, context);
                if (idleMode) {
                    layoutParams.bottomMargin = (int) convertUnit(context, 16.0f, context);
                } else {
                    layoutParams.bottomMargin = (int) convertUnit(context, 200.0f, context);
                }
            }
        }
        this.rootLayout.setLayoutParams(layoutParams);
    }

    /**
     * Resets the selection, scroll offset, focus section and multi-tap state before the deferred
     * code-0 runnable runs on a later main-loop turn.
     */
    public final void showPanel() {
        setVisibility(VISIBLE);
        selectedIndex = 0;
        scrollOffset = 0f;
        focusSection = 1;
        lastKeyIndex = -1;

        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences prefs = getContext().getSharedPreferences("behavior_settings", 0);
        disableSearchKeyboard = prefs.getBoolean("disable_search_keyboard", true);

        resetInputMode();
        mainHandler.post(new PanelRunnable(this, 0));
    }

    /**
     * Without RECORD_AUDIO permission, the listener is told and nothing else happens.
     * isRecognitionAvailable is wrapped in a Throwable catch, so any failure counts as unavailable
     * and shows the unavailable notice. Otherwise a code-2 runnable is posted to the main thread.
     */
    public final void startVoiceRecognition() {
        if (PermissionHelper.checkPermission(getContext(), "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
            SearchPanelListener callback = this.listener;
            if (callback != null) callback.onPermissionDenied();
            return;
        }

        Context context = getContext();
        Handler handler = SpeechHelper.handler;
        boolean isRecognitionAvailable = true;
        try {
            if (!SpeechRecognizer.isRecognitionAvailable(context)) {
                isRecognitionAvailable = false;
            }
        } catch (Throwable ignored) {
            isRecognitionAvailable = false;
        }

        if (!isRecognitionAvailable) {
            SpeechHelper.showUnavailable(getContext());
            return;
        }

        mainHandler.post(new PanelRunnable(this, 2));
    }

    /**
     * Returns 8 before layout, when the results view has no height yet. Example: a height of 360
     * px with itemHeight 36 gives 10 rows, and the result is never below 1.
     */
    public final int visibleItemCount() {
        View resultsInstance = this.resultsView;
        if (resultsInstance != null && resultsInstance.getHeight() != 0) {
            return Math.max(1, this.resultsView.getHeight() / this.itemHeight);
        }
        return 8;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The header is child 0 of rootLayout because the constructor adds it first.
        LinearLayout headerRow = (LinearLayout) rootLayout.getChildAt(0);
        applyOrientation(newConfig.orientation, headerRow, rootLayout);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // shutdown stops new submissions but lets a running search finish; runSearch creates a new
        // executor if the panel is used again.
        searchExecutor.shutdown();
        if (speechRecognizer != null) {
            try {
                speechRecognizer.stopListening();
            } catch (Exception ignored) {
            }
        }
        listening = false;
        if (micButton != null) {
            micButton.setTextColor(Color.WHITE);
        }
        SpeechHelper.stopSpeech(getContext());
        // The recognizer is destroyed and cleared after it has been stopped, so a later voice
        // start has to create a new one.
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
            speechRecognizer = null;
        }
    }

    public void setIdleMode(boolean isIdle) {
        this.idleMode = isIdle;
        updateLayoutMargins(getResources().getConfiguration().orientation);
    }

    public void setListener(SearchPanelListener callback) {
        this.listener = callback;
    }

    public void setSongs(List<SongEntry> newSongs) {
        // A null list becomes an empty one. The cursor reset and refresh flag are set before
        // runSearch, which snapshots them at once.
        this.songs = (newSongs == null) ? new ArrayList() : newSongs;
        this.pendingRefresh = true;
        this.resultCursor = -1;
        runSearch();
    }
}
