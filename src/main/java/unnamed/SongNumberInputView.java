/*
 * Shows an overlay where a six-digit song number is typed with hardware keys. Digits append into a
 * rolling six-digit entry, delete removes the last digit, confirm hands the matched song or a
 * search request to the listener, and back or escape clears the entry. After every change,
 * updateDisplay zero-pads the number, looks its value up in the song library and shows or hides
 * the name and singer rows. refreshText reloads titles, colours and fonts from the lyric_settings
 * preferences, and applyOrientation sets larger sizes in landscape. show and hide toggle
 * visibility and manage hideRunnable on the main handler.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public final class SongNumberInputView
        extends FrameLayout
{

    /**
     * Caps the entry length and sets the zero-padded width shown in numberView.
     */
    private static final int DIGIT_COUNT = 6;

    /**
     * Holds only digits 0-9, never more than DIGIT_COUNT of them. Empty means nothing is typed,
     * which drives the footer, confirm and cancel rules.
     */
    public String inputDigits =
            "";

    /**
     * Key code whose ACTION_DOWN was consumed, so its matching ACTION_UP is swallowed too; -1 when
     * none.
     */
    public int pendingKeyCode =
            -1;

    /**
     * Set only by updateDisplay's lookup and cleared by clearInput or an empty entry;
     * confirmSelection chooses between result and search from it.
     */
    public CacheEntryMetadata matchedSong =
            null;

    public SearchCallbacks listener;

    public SongLibraryLoader songLibrary;
    public int searchGeneration = 0;

    /** 頂部區：頁面標題（可客製化） */
    public final OutlinedTextView titleView;

    /** 主區：歌曲號碼（6 碼，大字） */
    public final OutlinedTextView numberView;

    /** 底部：底部文字（可客製化） */
    public final OutlinedTextView footerView;

    /** 底部：命中歌名 */
    public final OutlinedTextView songNameView;
    /** 底部：歌手 */
    public final OutlinedTextView singerView;

    /** 小提示（橫式顯示） */
    public final OutlinedTextView hintView;

    /** 中段顯示組合容器（垂直方向置中） */
    public final android.widget.LinearLayout container;

    /**
     * Bound to the main looper, so hideRunnable always runs on the UI thread.
     */
    public final Handler handler =
            new Handler(Looper.getMainLooper());

    public final BitmapTarget hideRunnable =
            new BitmapTarget(21, this);

    /** Which address the hint shows next: 0 Smart Link, 1 iOS Remote. */
    public int addressMode = 0;

    /**
     * Builds a vertically centred column of title, number, footer, song name and singer rows, plus
     * a hint pinned to the bottom. It then styles them for the current orientation and loads their
     * text.
     */
    public SongNumberInputView(Context context)
    {
        super(context);
        setFocusable(false);
        setFocusableInTouchMode(false);

        Context ctx = getContext();

        // 全屏透明背景
        setBackgroundColor(Color.TRANSPARENT);

        // ── 中段顯示組合容器（垂直置中、水平置中）────────────────────────
        container =
                new LinearLayout(ctx);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutParams containerLp =
                new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
        containerLp.gravity = Gravity.CENTER;
        addView(container, containerLp);

        // 頁面標題（可客製化文字）
        titleView =
                new OutlinedTextView(ctx);
        titleView.setText(LyricSettings.getSelectSongText(ctx));
        titleView.setTextColor(LyricSettings.getSelectSongColor(ctx));
        // Font type and custom path come from the lyric_settings preferences. A null typeface is
        // still stored in customTypeface but leaves the view's current typeface in place.
        Typeface selectSongFont =
                LyricSettings.getTypeface(
                        ctx.getSharedPreferences("lyric_settings", Context.MODE_PRIVATE).getInt("select_song_font_type", 0),
                        ctx,
                        ctx.getSharedPreferences("lyric_settings", Context.MODE_PRIVATE).getString("select_song_custom_font_path", null));
        titleView.customTypeface = selectSongFont;
        if (selectSongFont != null)
            titleView.setTypeface(selectSongFont);
        titleView.invalidate();
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams titleLayoutParams =
                new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
        container.addView(titleView, titleLayoutParams);

        // 主區：歌曲號碼（6 碼，大字、琥珀色）
        numberView =
                new OutlinedTextView(ctx);
        // The same string updateDisplay shows for an empty entry.
        numberView.setText("000000");
        numberView.setTextColor(Color.parseColor("#FFB300"));
        numberView.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams numberLinearLayoutParams =
                new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
        container.addView(numberView, numberLinearLayoutParams);

        // 底部：底部文字（可客製化）
        footerView =
                new OutlinedTextView(ctx);
        footerView.setText(LyricSettings.getCustomBottomText(ctx));
        footerView.setTextColor(LyricSettings.getCustomBottomColor(ctx));
        Typeface customBottomFont =
                LyricSettings.getTypeface(
                        ctx.getSharedPreferences("lyric_settings", Context.MODE_PRIVATE).getInt("custom_bottom_font_type", 0),
                        ctx,
                        ctx.getSharedPreferences("lyric_settings", Context.MODE_PRIVATE).getString("custom_bottom_custom_font_path", null));
        footerView.customTypeface = customBottomFont;
        if (customBottomFont != null)
            footerView.setTypeface(customBottomFont);
        footerView.invalidate();
        footerView.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams footerViewParams =
                new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
        container.addView(footerView, footerViewParams);

        // 底部：歌曲名
        songNameView =
                new OutlinedTextView(ctx);
        songNameView.setTextColor(Color.YELLOW);
        songNameView.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams songNameParams =
                new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
        container.addView(songNameView, songNameParams);

        // 底部：歌手
        singerView =
                new OutlinedTextView(ctx);
        singerView.setTextColor(Color.parseColor("#4CAF50"));
        singerView.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams singerParams =
                new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
        container.addView(singerView, singerParams);

        // 小提示（僅橫式顯示，置於畫面底部）
        hintView =
                new OutlinedTextView(ctx);
        hintView.setTextColor(Color.parseColor("#90CAF9"));
        hintView.setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutParams hintParams =
                new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
        hintParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // 48 dp converted to pixels keeps the hint above the bottom edge.
        hintParams.bottomMargin =
                (int) ConversionUtils.dpToPixels(
                        ctx,
                        48,
                        ctx);
        addView(hintView, hintParams);

        // 依據初始方向調整樣式與顯示狀態
        applyOrientation(getResources().getConfiguration().orientation);
        // Runs last, because refreshText and updateDisplay use every view without null checks, so
        // all of them must be built first.
        refreshText();
    }

    public final void applyOrientation(
            int orientation)
    {
        // Guards calls made before the final container field has been assigned.
        if (container == null) return;
        Context ctx = getContext();
        // Only 2 gives landscape sizes; every other value, including an undefined orientation,
        // uses portrait sizes.
        boolean landscape =
                (orientation == 2);

        // 容器固定在垂直置中區塊
        FrameLayout.LayoutParams lp =
                (LayoutParams) container.getLayoutParams();
        // Gravity and top margin are reset on each call so the column stays centred.
        if (lp != null)
        {
            lp.gravity = Gravity.CENTER;
            lp.topMargin = 0;
            container.setLayoutParams(lp);
        }

        // 字型大小（橫式放大）
        float titleSp = landscape ?
                60 : 40;
        float numberSp = landscape ?
                80 : 60;
        float nameSp = landscape ?
                38 : 28;
        float hintSp = landscape ?
                28 : 20;

        // Sizes go through DisplayUtils.spToPx and are then set as pixels, so that helper
        // must return pixels.
        titleView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                DisplayUtils.spToPx(
                        ctx,
                        titleSp));
        numberView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                DisplayUtils.spToPx(
                        ctx,
                        numberSp));
        footerView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                DisplayUtils.spToPx(
                        ctx,
                        titleSp));
        songNameView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                DisplayUtils.spToPx(
                        ctx,
                        nameSp));
        singerView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                DisplayUtils.spToPx(
                        ctx,
                        nameSp));
        // The hint is resized and its visibility recomputed together, so a rotation can show or
        // hide it.
        if (hintView != null)
        {
            hintView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    DisplayUtils.spToPx(
                            ctx,
                            hintSp));
            // 依方向更新提示顯示
            updateHintVisibility();
        }

        // 各段落間距（以下方 padding 留白）
        int numberPadding =
                (int) ConversionUtils.dpToPixels(
                        ctx,
                        landscape ? 8 : 4,
                        ctx);
        int textPadding =
                (int) ConversionUtils.dpToPixels(
                        ctx,
                        landscape ? 4 : 2,
                        ctx);
        titleView.setPadding(
                0,
                0,
                0,
                textPadding);
        numberView.setPadding(
                0,
                0,
                0,
                numberPadding);
        footerView.setPadding(
                0,
                0,
                0,
                textPadding);
        songNameView.setPadding(
                0,
                0,
                0,
                textPadding);
    }

    public final boolean updateHintVisibility()
    {
        if (hintView == null) return false;
        // 僅在橫向模式且裝置條件成立時顯示提示
        boolean isLandscape =
                getResources().getConfiguration().orientation == 2;
        // Shown only in landscape and when the remote is enabled; otherwise GONE,
        // taking no space.
        boolean shouldShow =
                AppUtils.isRemoteEnabled(getContext()) && isLandscape;
        hintView.setVisibility(shouldShow ? VISIBLE : GONE);
        // Returns the decision so a caller can tell whether the hint is on screen.
        return shouldShow;
    }

    /**
     * Rereads text, colour and fonts from preferences on every call, so settings changed elsewhere
     * appear the next time the view is shown.
     */
    public final void refreshText()
    {
        Context ctx = getContext();
        if (titleView != null)
        {
            titleView.setText(LyricSettings.getSelectSongText(ctx));
            titleView.setTextColor(LyricSettings.getSelectSongColor(ctx));
            Typeface selectSongFont =
                    LyricSettings.getTypeface(
                            ctx.getSharedPreferences("lyric_settings", Context.MODE_PRIVATE).getInt("select_song_font_type", 0),
                            ctx,
                            ctx.getSharedPreferences("lyric_settings", Context.MODE_PRIVATE).getString("select_song_custom_font_path", null));
            titleView.customTypeface = selectSongFont;
            if (selectSongFont != null)
                titleView.setTypeface(selectSongFont);
            titleView.invalidate();
            titleView.updateTypefaceAndShadow();
        }
        if (footerView != null)
        {
            footerView.setText(LyricSettings.getCustomBottomText(ctx));
            footerView.setTextColor(LyricSettings.getCustomBottomColor(ctx));
            Typeface customBottomFont =
                    LyricSettings.getTypeface(
                            ctx.getSharedPreferences("lyric_settings", Context.MODE_PRIVATE).getInt("custom_bottom_font_type", 0),
                            ctx,
                            ctx.getSharedPreferences("lyric_settings", Context.MODE_PRIVATE).getString("custom_bottom_custom_font_path", null));
            footerView.customTypeface = customBottomFont;
            if (customBottomFont != null)
                footerView.setTypeface(customBottomFont);
            footerView.invalidate();
            footerView.updateTypefaceAndShadow();
        }
        if (numberView != null) numberView.updateTypefaceAndShadow();
        if (songNameView != null) songNameView.updateTypefaceAndShadow();
        if (singerView != null) singerView.updateTypefaceAndShadow();
        if (hintView != null) hintView.updateTypefaceAndShadow();
        // Ends with updateDisplay, which sets the footer's text and visibility again from the
        // current entry, after the plain setText above.
        updateHintVisibility();
        updateDisplay();
    }

    /**
     * Handles only digit, confirm, delete and cancel keys. Anything else, and any key-up not
     * paired with a consumed key-down, goes to the FrameLayout default.
     */
    @Override
    public final boolean dispatchKeyEvent(
            android.view.KeyEvent event)
    {
        int keyCode =
                event.getKeyCode();
        int action =
                event.getAction();

        boolean isDigit =
                (keyCode >= KeyEvent.KEYCODE_0)
                        && (keyCode <= KeyEvent.KEYCODE_9);
        boolean isConfirm =
                (keyCode == KeyEvent.KEYCODE_ENTER)
                        || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
                        || (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER);
        boolean isDelete =
                (keyCode == KeyEvent.KEYCODE_DEL);
        boolean isCancel =
                (keyCode == KeyEvent.KEYCODE_BACK)
                        || (keyCode == KeyEvent.KEYCODE_ESCAPE);

        if (action == KeyEvent.ACTION_DOWN)
        {
            // Confirm counts only when something is typed, so Enter on an empty entry falls
            // through to super.
            boolean isConsumed =
                    isDigit
                            || isDelete
                            || isCancel
                            || (isConfirm && !inputDigits.isEmpty());

            if (isConsumed)
            {
                // Back or Escape on an empty entry returns false without calling super, reporting
                // the key unhandled. With digits typed, the same keys clear the entry instead.
                if (isCancel
                        && inputDigits.isEmpty()) return false;

                // Remembered so the matching ACTION_UP is swallowed instead of reaching other
                // handlers.
                pendingKeyCode
                        = keyCode;

                if (isDigit)
                {
                    // KEYCODE_0 to KEYCODE_9 are consecutive, so KEYCODE_7 minus KEYCODE_0 gives
                    // 7.
                    int digit = keyCode - KeyEvent.KEYCODE_0;

                    // 播放打字音（依音量設定，0 為靜音）
                    SoundPlayer player = SoundPlayer.getInstance(getContext());
                    // -1 means no sound is loaded for this digit; the key still types, silently.
                    int soundId = ((SparseIntArray) player.soundIds).get(digit, -1);
                    if (soundId != -1 && (SoundPool) player.soundPool != null)
                    {
                        Context playerContext = (Context) player.context;
                        int level = playerContext.getSharedPreferences("audio_settings", Context.MODE_PRIVATE)
                                .getInt("typing_sound_volume", 2);
                        // The level maps 0 to silence (no play call), 1 to 0.3, 3 to 1.0, and
                        // anything else, including the default 2, to 0.6. The same volume goes to
                        // both channels.
                        float volume;
                        if (level == 0)
                            volume = 0.0f;
                        else if (level == 1)
                            volume = 0.3f;
                        else if (level == 3)
                            volume = 1.0f;
                        else
                            volume = 0.6f;
                        if (volume > 0.0f)
                        {
                            int streamId = player.streamId;
                            // Stopping the previous stream keeps quick key presses from
                            // overlapping; 0 is skipped because SoundPool.play returns 0 when it
                            // fails.
                            if (streamId != 0)
                                ((SoundPool) player.soundPool).stop(streamId);
                            player.streamId = ((SoundPool) player.soundPool).play(soundId, volume, volume, 1, 0, 1.0f);
                        }
                    }

                    inputDigits += String.valueOf(digit);
                    // Keeps the latest six digits as a rolling window: typing 1234567 leaves
                    // 234567.
                    if (inputDigits.length() > DIGIT_COUNT)
                        inputDigits =
                                inputDigits.substring(inputDigits.length() - DIGIT_COUNT);
                    updateDisplay();
                }
                else if (isDelete)
                {
                    // Delete on an empty entry changes nothing but is still consumed.
                    if (inputDigits.length() > 0)
                    {
                        inputDigits = inputDigits.substring(
                                0,
                                inputDigits.length() - 1);
                        updateDisplay();
                    }
                }
                else if (isConfirm)
                    confirmSelection();
                else if (isCancel)
                    clearInput();

                return true;
            }
        }
        else if (action == KeyEvent.ACTION_UP)
        {
            // Only the key-up of the key whose key-down was consumed is swallowed, and then the
            // marker clears.
            if (keyCode == pendingKeyCode)
            {
                pendingKeyCode = -1;
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Removes any posted hideRunnable so it does not run after the view leaves the window.
        handler.removeCallbacks(hideRunnable);
    }

    public void setLibrary(
            SongLibraryLoader library)
    {
        // Takes effect at the next updateDisplay; the current match is not recomputed here.
        this.songLibrary = library;
    }

    public void setListener(
            SearchCallbacks l)
    {
        this.listener = l;
    }

    @Override
    public final void onConfigurationChanged(
            Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Reapplies sizes, padding and hint visibility for the new orientation.
        applyOrientation(newConfig.orientation);
    }

    public final void show()
    {
        setVisibility(VISIBLE);
        refreshText();
        clearInput();
        searchGeneration = 0;
        // Removing before posting keeps at most one copy of hideRunnable queued, however often
        // show is called.
        handler.removeCallbacks(hideRunnable);
        handler.post(hideRunnable);
    }

    public final void hide()
    {
        setVisibility(GONE);
        // Removes the pending hideRunnable so it does not run while hidden.
        handler.removeCallbacks(hideRunnable);
    }

    public final boolean isShowing()
    {
        return getVisibility() == VISIBLE;
    }

    /**
     * A match with a listener reports the song, and no match asks the listener to search. A match
     * without a listener does nothing.
     */
    public final void confirmSelection()
    {
        if (matchedSong != null)
        {
            if (listener != null)
            {
                listener.onSearchResult(matchedSong);
                return;
            }
        }
        if (matchedSong == null)
        {
            if (listener != null)
                listener.onSearchRequested();
        }
    }

    public final void clearInput()
    {
        // Also drops the match, so a confirm before the next lookup requests a search.
        inputDigits = "";
        matchedSong = null;
        updateDisplay();
    }

    /**
     * Returns the raw digits, without the zero padding shown on screen.
     */
    public String getCurrentEntry()
    {
        return inputDigits;
    }

    public final void updateDisplay()
    {
        Context ctx = getContext();

        // 標題（可客製化文字）
        titleView.setText(LyricSettings.getSelectSongText(ctx));

        // 底部文字（無數字輸入且自訂文字不為空時顯示）；
        // 有數字輸入或自訂文字為空時改為隱藏。
        String customBottom =
                LyricSettings.getCustomBottomText(ctx);
        if (inputDigits.isEmpty()
                && customBottom != null
                && !customBottom.isEmpty())
        {
            footerView.setText(customBottom);
            footerView.setVisibility(VISIBLE);
        }
        else
        {
            footerView.setVisibility(GONE);
        }

        // 6 碼歌曲號碼（不足補 0）
        String displayNum =
                inputDigits;
        // Left-pads with zeros to DIGIT_COUNT, so 42 becomes 000042; the entry never exceeds that
        // length, so nothing is cut.
        while (displayNum.length() < DIGIT_COUNT)
            displayNum = "0" + displayNum;
        numberView.setText(displayNum);

        // 命中歌曲資訊（歌名 + 歌手）— 僅於有歌庫且有數字輸入時顯示
        if (songLibrary != null
                && !inputDigits.isEmpty())
        {
            // -1 stays as a no-lookup marker. The entry holds at most six digits, so parsing
            // succeeds, and leading zeros drop: 0042 and 42 both look up code 42.
            int key =
                    -1;
            try
            {
                key =
                        Integer.parseInt(inputDigits);
            }
            catch (
                    Exception ignored) {}

            matchedSong = null;
            if (key != -1)
            {
                // Linear scan of songLibrary.songs; with duplicate codes, the first entry wins.
                for (CacheEntryMetadata s : songLibrary.songs)
                {
                    if (s.request.code == key)
                    {
                        matchedSong = s;
                        break;
                    }
                }
            }

            if (matchedSong != null)
            {
                songNameView.setText(matchedSong.request.title);
                // The entry's request.title fills the name row and its url field fills the singer
                // row.
                singerView.setText(matchedSong.url);
                songNameView.setVisibility(VISIBLE);
                singerView.setVisibility(VISIBLE);
            }
            else
            {
                songNameView.setText("");
                singerView.setText("");
                songNameView.setVisibility(GONE);
                singerView.setVisibility(GONE);
            }
        }
        else
        {
            // Without a library, or with an empty entry, there is no lookup, and clearing
            // matchedSong makes confirm request a search.
            songNameView.setText("");
            singerView.setText("");
            songNameView.setVisibility(GONE);
            singerView.setVisibility(GONE);
            matchedSong = null;
        }
    }
}
