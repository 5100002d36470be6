/*
 * Draws up to four lyric lines as a transparent overlay, filling each word with a highlight colour
 * in step with playback time. Callers pass lines to setLines, per-slot states to setStates and the
 * playback position to setPlaybackMs, and each of these invalidates the view. onDraw lays slots
 * out from the bottom up through drawLineSlot, which runs the chosen transition and hands off to
 * drawWrappedLine; that method either wraps rows with wrapLine or scales a single row and calls
 * drawLine. Measured widths and wrap caches are stored on each LyricLine by measureLine, and
 * updateMetrics refreshes them whenever text size or typeface changes. reloadPreferences reads the
 * "lyric_settings" shared preferences and finishes by calling updateMetrics.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class LyricView2 extends View {

    // Configuration Constants
    private static final int TRANSITION_MS = 320;

    // Predefined Colors
    public static final int DEFAULT_COLOR = Color.parseColor("#0000FF");
    public static final int MALE_COLOR = Color.parseColor("#42A5F5");
    public static final int FEMALE_COLOR = Color.parseColor("#EF5350");
    public static final int CHORUS_COLOR = Color.parseColor("#66BB6A");
    public static final int EMPHASIS_COLOR = Color.parseColor("#FF9800");

    // States
    private static final int STATE_IDLE = 0;
    /**
     * The drawing code compares states numerically: below COMPLETED draws the white base text and
     * above IDLE draws the highlight, so the order 0 < 1 < 2 must hold.
     */
    private static final int STATE_ACTIVE = 1;
    private static final int STATE_COMPLETED = 2;

    // Animations
    private static final int ANIM_NONE = 0;
    /**
     * Values match the "lyric_animation" preference. ANIM_NONE turns transitions off, and a value
     * outside this set falls to the default branch of drawLineSlot, which draws the line with no
     * effect.
     */
    private static final int ANIM_FADE = 1;
    private static final int ANIM_SLIDE = 2;
    private static final int ANIM_FLIP = 3;
    private static final int ANIM_SHEET = 4;
    private static final int ANIM_SPRING = 5;

    // Alignment
    private static final int ALIGN_CENTER = 0;
    /**
     * In alignX, ALIGN_LEFT puts main slots against the right padding and other slots against the
     * left padding, while ALIGN_RIGHT pushes them off centre by mCenterShift.
     */
    private static final int ALIGN_LEFT = 1;
    private static final int ALIGN_RIGHT = 2;

    // Transition Interpolator
    public final AccelerateDecelerateInterpolator mInterp = new AccelerateDecelerateInterpolator();

    // Layout Configurations
    public int mAlignment = 0;
    /**
     * Read from preferences in reloadPreferences; mDualLines picks the four-slot single-row
     * portrait layout in onDraw and alignX.
     */
    public int mAnimationMode = 0;
    public boolean mDualLines = false;

    // Text Measurement/Styling Props
    public float mOutlineWidth;
    /**
     * Derived in updateMetrics and sized for the current orientation, so they must be recomputed
     * after a configuration change.
     */
    public float mTextSize;
    public float mLineGap;
    public float mBottomMargin;
    /**
     * Subtracted from the view height in portrait only, to lift the baseline of the lowest slot in
     * onDraw.
     */
    public float mLandscapeHeight;
    public float mSidePadding;
    /**
     * Ten percent of the view width; set again in onSizeChanged because getWidth() is still zero
     * when the constructor runs.
     */
    public float mCenterShift;

    /**
     * Vertical clip bounds relative to a baseline: the font's top and bottom pushed outward by the
     * outline width, so the highlight clip never cuts the stroke.
     */
    public float mClipTop;
    public float mClipBottom;
    /**
     * Half of the font ascent; ascent is negative, so baseY + mD sits above the baseline and
     * serves as the vertical scale pivot in the SHEET and SPRING animations.
     */
    public float mD;

    // Lines and States (Current & Transition)
    public final LyricLine[] mLines = new LyricLine[4];
    /**
     * Outgoing line and its state, kept only while a transition runs; drawLineSlot sets the entry
     * to null once the transition time has passed.
     */
    public final LyricLine[] mPrevLines = new LyricLine[4];
    public final int[] mStates = new int[4];
    public final int[] mPrevStates = new int[4];
    /**
     * Uptime in ms when the slot last changed with an animation; zero makes diffMs equal to the
     * whole uptime, which in practice is past TRANSITION_MS, so no transition is drawn.
     */
    public final long[] mChangeTime = new long[4];

    // Paint Objects
    public final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mInnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // Colors and Timing
    public int mAccentColor = DEFAULT_COLOR;
    /**
     * Playback position in ms, compared against word startMs/endMs only for slots in STATE_ACTIVE.
     */
    public double mAudioMs = 0;

    public LyricView2(Context context) {
        super(context);

        // Every frame starts by clearing the canvas with PorterDuff CLEAR in onDraw, and fades use
        // saveLayerAlpha, both drawn into this hardware layer.
        setLayerType(LAYER_TYPE_HARDWARE, null);

        // Setup Stroke (background shadow-like border) Paint
        mOutlineWidth = DisplayUtils.dpToPixels(getContext(), 6f);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(mOutlineWidth);
        mStrokePaint.setStrokeJoin(Paint.Join.ROUND);

        // Setup white outline Paint drawn beneath the highlighted text
        mInnerPaint.setStyle(Paint.Style.STROKE);
        mInnerPaint.setStrokeWidth(mOutlineWidth);
        mInnerPaint.setStrokeJoin(Paint.Join.ROUND);
        mInnerPaint.setColor(Color.WHITE);

        // Setup Fill Paint
        mPaint.setStyle(Paint.Style.FILL);
        // Chosen before updateMetrics because remeasureAll calls getHighlightColor, which may
        // return mAccentColor.
        pickRandomAccent();

        setFocusable(false);
        setFocusableInTouchMode(false);
        // updateMetrics runs again at the end of reloadPreferences, so clip bounds and word widths
        // are recomputed with the preferred outline width and typeface.
        updateMetrics();
        reloadPreferences();
    }

    /**
     * Converts string tags (like @c, @m, @w) into corresponding emojis.
     */
    public static String tagToEmoji(String tag) {
        // A null result means no prefix, and every caller skips the tag in that case; tags are
        // matched exactly, case included.
        if (tag == null) return null;
        switch (tag) {
            case "@m":
                return "\ud83e\uddd1\ud83c\udffb";
            case "@w":
                return "\ud83d\udc69\ud83c\udffb";
            case "@c":
                return "\ud83d\udc6b";
            default:
                return null;
        }
    }

    /**
     * Wraps a LyricLine into a list of lines broken by given maxWidth.
     * Caches the result on the line together with the maxWidth it was computed for.
     */
    public static List<LineBlock> wrapLine(LyricLine line, float maxWidth) {
        // The cache is keyed only on maxWidth compared by exact float equality; measureLine clears
        // it when widths change, so call measureLine after any change to text size.
        if (line.cachedWidthLines != null && line.cachedWidth == maxWidth) {
            return line.cachedWidthLines;
        }

        ArrayList<LineBlock> lines = new ArrayList<>();
        List<LyricWord> words = line.words;
        // An empty line caches and returns an empty list, and drawLineSlot then treats it as zero
        // rows.
        if (words.isEmpty()) {
            line.cachedWidthLines = lines;
            line.cachedWidth = maxWidth;
            return lines;
        }

        // Words are gathered in buf into chunks that have no whitespace between them, and a chunk
        // is never split across rows; currentWidth is the width of the row being built.
        LineBlock currentLine = new LineBlock();
        float currentWidth = 0;

        boolean nextMustStartNewWord = true;
        List<LyricWord> buf = new ArrayList<>();
        float bufWidth = 0;

        // The tag is placed only on the first row and takes up its measured width there.
        if (line.hasTag) {
            String emoji = tagToEmoji(line.tag);
            if (emoji != null) {
                currentLine.tag = emoji;
                currentLine.tagWidth = line.tagWidth;
                currentWidth += line.tagWidth;
            }
        }

        for (int i = 0; i < words.size(); i++) {
            boolean splitBefore;
            LyricWord w = words.get(i);
            String text = w.text;
            // A chunk boundary comes before a word that starts with whitespace or that follows a
            // word ending in whitespace; nextMustStartNewWord starts true so the first word opens
            // a chunk. For "Hel","lo ","world" the chunks are ["Hel","lo "] and ["world"].
            if (!(text != null && !text.isEmpty() && Character.isWhitespace(text.charAt(0))) && !nextMustStartNewWord) {
                splitBefore = false;
            } else {
                splitBefore = true;
            }
            boolean thisEndsWithSpace;
            if (splitBefore) {
                if (!buf.isEmpty()) {
                    // A new row starts only when the current row already has content (words or
                    // tag), so a chunk wider than maxWidth still gets placed alone on a row wider
                    // than maxWidth instead of looping.
                    if ((!currentLine.words.isEmpty() || currentLine.tag != null) && currentWidth + bufWidth > maxWidth) {
                        currentLine.width = currentWidth;
                        lines.add(currentLine);
                        currentLine = new LineBlock();
                        currentWidth = 0;
                    }
                    currentLine.words.addAll(buf);
                    currentWidth += bufWidth;
                    buf.clear();
                    bufWidth = 0;
                }
            }
            buf.add(w);
            bufWidth += w.width;
            String t = w.text;
            thisEndsWithSpace = t != null && !t.isEmpty() && Character.isWhitespace(t.charAt(t.length() - 1));
            nextMustStartNewWord = thisEndsWithSpace;
        }

        // Flushes the last chunk with the same overflow rule, since the loop only flushes when the
        // next chunk begins.
        if (!buf.isEmpty()) {
            if ((!currentLine.words.isEmpty() || currentLine.tag != null) && currentWidth + bufWidth > maxWidth) {
                currentLine.width = currentWidth;
                lines.add(currentLine);
                currentLine = new LineBlock();
                currentWidth = 0;
            }
            currentLine.words.addAll(buf);
            currentWidth += bufWidth;
        }

        // The last row is added only if it holds words; each row's width covers its words plus the
        // tag width on the first row.
        if (!currentLine.words.isEmpty()) {
            currentLine.width = currentWidth;
            lines.add(currentLine);
        }

        line.cachedWidthLines = lines;
        line.cachedWidth = maxWidth;
        return lines;
    }

    /**
     * Picks layout alignment X offset based on lyrics width, text box width and alignment configurations.
     */
    public final float alignX(float lineWidth, float boxWidth, boolean isMain, boolean isUnwrappedPortrait) {
        // The single-row portrait four-line layout always centres, whatever the alignment
        // preference.
        boolean forcedCenterPortrait = isUnwrappedPortrait && !isLandscape() && mDualLines;
        if (forcedCenterPortrait || mAlignment == ALIGN_CENTER) {
            return (boxWidth - lineWidth) / 2f;
        } else if (mAlignment == ALIGN_LEFT) {
            return isMain ? boxWidth - lineWidth - mSidePadding : mSidePadding;
        } else if (mAlignment == ALIGN_RIGHT) {
            float margin = (boxWidth - lineWidth) / 2f;
            return isMain
                    ? Math.min(boxWidth - lineWidth - mSidePadding, margin + mCenterShift)
                    : Math.max(mSidePadding, margin - mCenterShift);
        }
        // Any alignment value not matched above is centred.
        return (boxWidth - lineWidth) / 2f;
    }

    /**
     * Renders the main lyric line text with specified filling transitions representing progress.
     */
    public final void drawLine(Canvas canvas, LyricLine line, float drawX, float baseY, double activeTime, int state) {
        // Draws in three passes: a black stroke for every glyph, a white base for idle and active
        // lines, then a highlight clipped to the progress width.
        if (line.words.isEmpty()) return;
        List<LyricWord> words = line.words;

        String prependEmoji = null;
        if (line.hasTag) {
            String eString = tagToEmoji(line.tag);
            if (eString != null) {
                prependEmoji = eString;
            }
        }

        float tagWidth = line.tagWidth;

        // The stroke goes down first so the fill covers its inner half and only the outer outline
        // remains visible.
        Paint p = mStrokePaint;
        p.setColor(Color.BLACK);

        if (prependEmoji != null) {
            canvas.drawText(prependEmoji + " ", drawX, baseY, p);
        }

        // Words are drawn one after another from their measured widths, starting after the tag, so
        // measureLine must have run with the current paint settings.
        float startPenX = drawX + tagWidth;
        float x = startPenX;
        for (LyricWord word : words) {
            canvas.drawText(word.text, x, baseY, p);
            x += word.width;
        }

        Paint fill = mPaint;
        // A completed line skips the white base because the highlight pass covers its full width.
        if (state < STATE_COMPLETED) {
            if (prependEmoji != null) {
                fill.setColor(getHighlightColor(line.tag));
                canvas.drawText(prependEmoji + " ", drawX, baseY, fill);
            }
            fill.setColor(Color.WHITE);

            x = startPenX;
            for (LyricWord word : words) {
                canvas.drawText(word.text, x, baseY, fill);
                x += word.width;
            }
        }

        if (state > STATE_IDLE) {
            float fillW = 0;
            if (state == STATE_COMPLETED) {
                // A completed line fills the whole word width, tag excluded.
                fillW = line.width - tagWidth;
            } else {
                // Adds the widths of finished words and the elapsed part of the current word,
                // stopping at the first word not yet started. Example: widths 50 and 60 over
                // [0,100) and [100,200) ms at time 150 give 50 + 0.5 × 60 = 80.
                float acc = 0;
                for (LyricWord w : words) {
                    if (activeTime <= w.startMs) break;
                    if (activeTime >= w.endMs) {
                        acc += w.width;
                    } else {
                        // The max(1.0, …) guard keeps a zero-length word from dividing by zero;
                        // such a word fills at once when time passes its start.
                        double ratio = (activeTime - w.startMs) / Math.max(1.0, w.endMs - w.startMs);
                        ratio = ratio < 0 ? 0 : (ratio > 1 ? 1 : ratio);
                        acc += (float) (ratio * w.width);
                        break;
                    }
                }
                fillW = acc;
            }

            if (fillW > 0) {
                // Only an active line is clipped; a completed line draws its highlight unclipped.
                boolean clipActive = state == STATE_ACTIVE;
                if (clipActive) {
                    canvas.save();
                    // The clip starts one outline width left of the text so the first glyph's
                    // outline is not cut off.
                    float clipL = startPenX - mOutlineWidth;
                    float clipR = startPenX + fillW;
                    float actualWidth = line.width - tagWidth;
                    // Within 1px of the end the clip grows by the outline width so the last
                    // glyph's outline shows in full once the line is effectively done.
                    if (fillW >= actualWidth - 1.0f) {
                        clipR += mOutlineWidth;
                    }
                    canvas.clipRect(clipL, baseY + mClipTop, clipR, baseY + mClipBottom);
                }

                if (prependEmoji != null) {
                    fill.setColor(getHighlightColor(line.tag));
                    canvas.drawText(prependEmoji + " ", drawX, baseY, fill);
                }

                x = startPenX;
                for (LyricWord word : words) {
                    canvas.drawText(word.text, x, baseY, mInnerPaint);
                    // line.color is set by remeasureAll or advanceLines; words flagged highlighted
                    // use the emphasis colour instead.
                    fill.setColor(word.highlighted ? EMPHASIS_COLOR : line.color);
                    canvas.drawText(word.text, x, baseY, fill);
                    x += word.width;

                    // Words that start past the clip edge would be clipped out anyway, so drawing
                    // stops there.
                    if (clipActive && x > startPenX + fillW + mOutlineWidth) {
                        break;
                    }
                }

                if (clipActive) {
                    canvas.restore();
                }
            }
        }
    }

    /**
     * Checks colors highlight selection based on lyric tag parts or overall configuration preference.
     */
    public final int getHighlightColor(String tag) {
        // Reads shared preferences on every call. With the random-colour flag set, the default is
        // mAccentColor; otherwise it is the stored colour, falling back to
        // LyricSettings.defaultColor.
        Context ctx = getContext();
        int defaultColor = mAccentColor;
        if (!ctx.getSharedPreferences("lyric_settings", Context.MODE_PRIVATE).getBoolean("lyric_use_random_color", false)) {
            defaultColor = getContext().getSharedPreferences("lyric_settings", Context.MODE_PRIVATE).getInt("lyric_highlight_color", LyricSettings.defaultColor);
        }
        // A known tag overrides the default colour, so tagged lines ignore both the random and the
        // stored colour.
        if (tag == null) return defaultColor;
        switch (tag) {
            case "@c":
                return CHORUS_COLOR;
            case "@m":
                return MALE_COLOR;
            case "@w":
                return FEMALE_COLOR;
            default:
                return defaultColor;
        }
    }

    public final boolean isLandscape() {
        // 2 is Configuration.ORIENTATION_LANDSCAPE.
        return getResources().getConfiguration().orientation == 2;
    }

    /**
     * Randomly selects accent color from configured color arrays.
     */
    public final void pickRandomAccent() {
        if (LyricSettings.colorPalette.length > 0) {
            // Math.random() lies in [0,1), so the index runs from 0 to length − 1. Lines already
            // shown keep their colour until remeasureAll or advanceLines assigns it again.
            mAccentColor = LyricSettings.colorPalette[(int) (Math.random() * LyricSettings.colorPalette.length)];
        } else {
            mAccentColor = DEFAULT_COLOR;
        }
        invalidate();
    }

    /**
     * Measures the width of line elements.
     */
    public final void measureLine(LyricLine line) {
        // Clears the wrap cache first, so wrapLine recomputes rows from the new widths.
        if (line == null) return;
        line.cachedWidthLines = null;
        String prependEmoji = null;
        if (line.hasTag) {
            String eString = tagToEmoji(line.tag);
            if (eString != null) {
                prependEmoji = eString;
            }
        }

        float totalW = 0;
        if (prependEmoji != null) {
            // Measures the same tag-plus-space string that the drawing methods draw, so tagWidth
            // matches the pen offset they use.
            String preTag = prependEmoji + " ";
            float tW = mPaint.measureText(preTag);
            line.tagWidth = tW;
            totalW += tW;
        } else {
            line.tagWidth = 0;
        }

        List<LyricWord> words = line.words;
        for (LyricWord w : words) {
            // Only mPaint measures, but updateMetrics and reloadPreferences give all three paints
            // the same size and typeface, so these widths hold for the stroke passes too.
            float width = mPaint.measureText(w.text);
            w.width = width;
            totalW += width;
        }
        // line.width includes the tag width; the fill code takes tagWidth off again to get the
        // width of the words alone.
        line.width = totalW;
    }

    public final void remeasureAll(boolean recalc) {
        // With recalc false, only lines never measured (width <= 0) are measured; colours are
        // always refreshed so preference changes take effect.
        for (LyricLine line : mLines) {
            if (line != null) {
                if (recalc || line.width <= 0) {
                    measureLine(line);
                }
                line.color = getHighlightColor(line.tag);
            }
        }
        // Outgoing transition lines are handled too, so an animation in progress draws them at the
        // current size and colour.
        for (LyricLine line : mPrevLines) {
            if (line != null) {
                if (recalc || line.width <= 0) {
                    measureLine(line);
                }
                line.color = getHighlightColor(line.tag);
            }
        }
    }

    /**
     * Reloads layout bounds, font typeface preferences, and text shadow configurations.
     */
    public final void reloadPreferences() {
        Context c = getContext();
        // Outline thickness comes from preferences with a default of 6dp and is applied to both
        // stroke paints.
        mOutlineWidth = ConversionUtils.dpToPixels(c, c.getSharedPreferences("lyric_settings", Context.MODE_PRIVATE).getFloat("lyric_outline_thickness", 6f), c);
        boolean isShow = LyricSettings.isLyricShowShadow(c);

        mStrokePaint.setStrokeWidth(mOutlineWidth);
        mInnerPaint.setStrokeWidth(mOutlineWidth);

        // Unknown font types keep Typeface.DEFAULT_BOLD, as does type 19 when no custom font file
        // exists or it fails to load.
        int fontType = c.getSharedPreferences("lyric_settings", Context.MODE_PRIVATE).getInt("lyric_font_type", 13);
        Typeface tf = Typeface.DEFAULT_BOLD;

        switch (fontType) {
            case 1:
                tf = TypefaceCache.loadTypeface(c, "fonts/roboto_bold.ttf", true);
                if (tf == null) tf = Typeface.create("sans-serif", Typeface.BOLD);
                break;
            case 2:
                tf = TypefaceCache.loadTypeface(c, "fonts/noto_cjk_bold.ttf", true);
                if (tf == null) tf = Typeface.create("sans-serif-cjk", Typeface.BOLD);
                break;
            case 3:
                tf = Typeface.create(Typeface.SERIF, Typeface.BOLD);
                break;
            case 4:
                tf = TypefaceCache.loadTypeface(c, "fonts/arial.ttf", true);
                if (tf == null) tf = Typeface.create("sans-serif", Typeface.BOLD);
                break;
            case 5:
                tf = TypefaceCache.loadTypeface(c, "fonts/tahoma.ttf", true);
                if (tf == null) tf = Typeface.create("sans-serif", Typeface.BOLD);
                break;
            case 6:
                tf = TypefaceCache.loadTypeface(c, "fonts/calibri.ttf", true);
                if (tf == null) tf = Typeface.create("sans-serif", Typeface.BOLD);
                break;
            case 7:
                tf = TypefaceCache.loadTypeface(c, "fonts/sf.ttf", true);
                if (tf == null) tf = Typeface.create("sans-serif", Typeface.BOLD);
                break;
            case 8:
                tf = TypefaceCache.loadTypeface(c, "fonts/210_hayanbunpil.ttf", true);
                if (tf == null) tf = Typeface.DEFAULT_BOLD;
                break;
            case 9:
                tf = TypefaceCache.loadTypeface(c, "fonts/comic_neue_angular.ttf", true);
                if (tf == null) tf = Typeface.DEFAULT_BOLD;
                break;
            case 10:
                tf = TypefaceCache.loadTypeface(c, "fonts/fredoka.ttf", true);
                if (tf == null) tf = Typeface.DEFAULT_BOLD;
                break;
            case 11:
                tf = TypefaceCache.loadTypeface(c, "fonts/genshin.ttf", true);
                if (tf == null) tf = Typeface.DEFAULT_BOLD;
                break;
            case 12:
                tf = TypefaceCache.loadTypeface(c, "fonts/the_alien.ttf", true);
                if (tf == null) tf = Typeface.DEFAULT_BOLD;
                break;
            case 13:
                tf = TypefaceCache.loadTypeface(c, "fonts/RadioCanada-Bold.ttf", true);
                if (tf == null) tf = Typeface.DEFAULT_BOLD;
                break;
            case 14:
                tf = TypefaceCache.loadTypeface(c, "fonts/DynaPuff-Regular.ttf", true);
                if (tf == null) tf = Typeface.DEFAULT_BOLD;
                break;
            case 15:
                tf = TypefaceCache.loadTypeface(c, "fonts/Merienda-Black.ttf", true);
                if (tf == null) tf = Typeface.DEFAULT_BOLD;
                break;
            case 16:
                tf = TypefaceCache.loadTypeface(c, "fonts/Basic-Regular.ttf", true);
                if (tf == null) tf = Typeface.DEFAULT_BOLD;
                break;
            case 17:
                tf = TypefaceCache.loadTypeface(c, "fonts/THE_Cute_Rabbit.TTF", true);
                if (tf == null) tf = Typeface.DEFAULT_BOLD;
                break;
            case 18:
                tf = TypefaceCache.loadTypeface(c, "fonts/THE_Normal.TTF", true);
                if (tf == null) tf = Typeface.DEFAULT_BOLD;
                break;
            case 19:
                // A custom path is loaded only if the file exists; otherwise the bold default
                // stays.
                String customPath = c.getSharedPreferences("lyric_settings", Context.MODE_PRIVATE).getString("lyric_custom_font_path", null);
                if (customPath != null && new File(customPath).exists()) {
                    Typeface customTf = TypefaceCache.loadTypeface(c, customPath, false);
                    if (customTf != null) tf = customTf;
                }
                break;
        }

        // Every selected typeface is given bold style, including bundled fonts loaded from assets.
        if (tf != null) tf = Typeface.create(tf, Typeface.BOLD);

        mStrokePaint.setTypeface(tf);
        mInnerPaint.setTypeface(tf);
        Paint p = mPaint;
        p.setTypeface(tf);

        // Shadows are cleared on all three paints first, so turning the option off takes effect;
        // afterwards only the black stroke gets a shadow.
        mStrokePaint.clearShadowLayer();
        p.clearShadowLayer();
        mInnerPaint.clearShadowLayer();

        if (isShow) {
            // The shadow uses a 4dp blur with a 2dp offset down and to the right.
            float radius = ConversionUtils.dpToPixels(c, 4f, c);
            float offset = ConversionUtils.dpToPixels(c, 2f, c);
            mStrokePaint.setShadowLayer(radius, offset, offset, Color.BLACK);
        }

        mAlignment = c.getSharedPreferences("lyric_settings", Context.MODE_PRIVATE).getInt("lyric_alignment", ALIGN_CENTER);
        mAnimationMode = c.getSharedPreferences("lyric_settings", Context.MODE_PRIVATE).getInt("lyric_animation", ANIM_NONE);
        mDualLines = LyricSettings.isLyricFourLinePortrait(c);
        // Clip bounds depend on the outline width and word widths depend on the typeface, so
        // metrics and measurements are recomputed here.
        updateMetrics();

        invalidate();
    }

    /**
     * Calculates view canvas scaling and text layout metrics.
     */
    public final void updateMetrics() {
        Context c = getContext();
        boolean land = isLandscape();

        // Font size comes from the orientation-specific preference; landscape also uses larger
        // gaps and bottom margin.
        mTextSize = DisplayUtils.spToPixels(c, land ? LyricSettings.getLyricFontSizeLandscape(c) : LyricSettings.getLyricFontSizePortrait(c));
        mLineGap = ConversionUtils.dpToPixels(c, land ? 12f : 8f, c);
        mBottomMargin = ConversionUtils.dpToPixels(c, land ? 45f : 40f, c);
        mLandscapeHeight = ConversionUtils.dpToPixels(c, 460f, c);
        mSidePadding = ConversionUtils.dpToPixels(c, 40f, c);
        // Zero until the view is laid out; onSizeChanged supplies the real value.
        mCenterShift = getWidth() * 0.1f;

        float s = mTextSize;
        Paint p = mPaint;
        p.setTextSize(s);
        mStrokePaint.setTextSize(s);
        mInnerPaint.setTextSize(s);

        Paint.FontMetrics fm = p.getFontMetrics();
        // fm.top is negative (above the baseline), so the clip runs from above the tallest glyph
        // to below the lowest, padded by the outline.
        mClipTop = fm.top - mOutlineWidth;
        mClipBottom = fm.bottom + mOutlineWidth;
        mD = fm.ascent / 2f;
        // A size change invalidates every width, so all lines are measured again instead of only
        // unmeasured ones.
        remeasureAll(true);
        invalidate();
    }

    /**
     * Empties every slot and resets its state, remembering replaced lines for the transition.
     */
    public final void advanceLines() {
        // Every replacement entry is null, so each slot that held a line is emptied with no
        // transition, its previous line is dropped and every state goes back to idle.
        long now = SystemClock.uptimeMillis();
        int count = mLines.length;
        LyricLine[] nextLines = new LyricLine[]{null, null, null, null};
        int[] nextStates = new int[]{0, 0, 0, 0};
        for (int i = 0; i < count; i++) {
            LyricLine oldLine = mLines[i];
            LyricLine newLine = nextLines[i];
            if (oldLine != newLine) {
                if (mAnimationMode != 0 && oldLine != null && newLine != null) {
                    mPrevLines[i] = oldLine;
                    mPrevStates[i] = mStates[i];
                    mChangeTime[i] = now;
                } else {
                    mPrevLines[i] = null;
                    mChangeTime[i] = 0;
                }
                mLines[i] = nextLines[i];
                // Measures a newly placed line only if it has no width yet, and sets its colour at
                // the same time.
                if (mLines[i] != null && mLines[i].width <= 0) {
                    measureLine(mLines[i]);
                    mLines[i].color = getHighlightColor(mLines[i].tag);
                }
            }
            mStates[i] = nextStates[i];
        }
        invalidate();
    }

    /**
     * Draws the line of a slot, animating the change from its previous line, and returns the baseline above it.
     */
    public final float drawLineSlot(Canvas canvas, int slot, float baseY, float canvasWidth, boolean isMainSlot, float maxWidth, float lineHeight, boolean isFourLinesLayout) {
        LyricLine current = mLines[slot];
        long now = SystemClock.uptimeMillis();
        // Milliseconds since this slot's last animated change; compared with TRANSITION_MS (320ms)
        // to decide whether a transition is drawn.
        long diffMs = now - mChangeTime[slot];
        boolean inTransition = mAnimationMode != ANIM_NONE && diffMs < TRANSITION_MS;

        List<LineBlock> currentWrapped = null;
        // Rows are wrapped once and reused both for drawing and for the height returned to onDraw.
        if (isFourLinesLayout && current != null) {
            currentWrapped = wrapLine(current, maxWidth);
        }

        // Once the transition is over the outgoing line is released. An empty slot still takes one
        // line height in the wrapped layout but none in the four-line layout.
        if (!inTransition) {
            mPrevLines[slot] = null;
            if (current == null) {
                return isFourLinesLayout ? baseY - lineHeight : baseY;
            }
            return drawWrappedLine(canvas, current, mStates[slot], baseY, canvasWidth, isMainSlot, maxWidth, lineHeight, isFourLinesLayout, currentWrapped);
        }

        // Asks for another frame so the animation keeps running until TRANSITION_MS has passed,
        // even with no new input.
        postInvalidateOnAnimation();
        float normalizedTime = Math.min(1f, diffMs / (float) TRANSITION_MS);
        LyricLine prev = mPrevLines[slot];

        switch (mAnimationMode) {
            // Fades the new line in from alpha 0 to 255 inside a layer running from 10dp above its
            // top row to 15dp below the baseline, which leaves room for outline and descenders.
            case ANIM_FADE: {
                if (current != null) {
                    int alpha = (int) (mInterp.getInterpolation(normalizedTime) * 255);
                    int n = isFourLinesLayout && currentWrapped != null ? currentWrapped.size() : 1;
                    float topY = baseY - n * lineHeight - DisplayUtils.dpToPixels(getContext(), 10f);
                    float bottomY = baseY + DisplayUtils.dpToPixels(getContext(), 15f);
                    canvas.saveLayerAlpha(0, topY, canvasWidth, bottomY, alpha);
                    drawWrappedLine(canvas, current, mStates[slot], baseY, canvasWidth, isMainSlot, maxWidth, lineHeight, isFourLinesLayout, currentWrapped);
                    canvas.restore();
                }
                break;
            }
            // Reveals the new line left to right by clipping to an eased fraction of the canvas
            // width.
            case ANIM_SLIDE: {
                if (current != null) {
                    canvas.save();
                    canvas.clipRect(0, 0, canvasWidth * mInterp.getInterpolation(normalizedTime), getHeight());
                    drawWrappedLine(canvas, current, mStates[slot], baseY, canvasWidth, isMainSlot, maxWidth, lineHeight, isFourLinesLayout, currentWrapped);
                    canvas.restore();
                }
                break;
            }
            // Cross-fades: the outgoing line fades out and the new one fades in at the same
            // baseline, each in a layer sized to its own row count.
            case ANIM_FLIP: {
                if (prev != null) {
                    int alpha = (int) ((1f - mInterp.getInterpolation(normalizedTime)) * 255);
                    List<LineBlock> prevWrapped = isFourLinesLayout ? wrapLine(prev, maxWidth) : null;
                    canvas.saveLayerAlpha(0, baseY - (isFourLinesLayout ? prevWrapped.size() : 1) * lineHeight - DisplayUtils.dpToPixels(getContext(), 10f), canvasWidth, baseY + DisplayUtils.dpToPixels(getContext(), 15f), alpha);
                    drawWrappedLine(canvas, prev, mPrevStates[slot], baseY, canvasWidth, isMainSlot, maxWidth, lineHeight, isFourLinesLayout, prevWrapped);
                    canvas.restore();
                }
                if (current != null) {
                    int alpha = (int) (mInterp.getInterpolation(normalizedTime) * 255);
                    int n = isFourLinesLayout && currentWrapped != null ? currentWrapped.size() : 1;
                    float topY = baseY - n * lineHeight - DisplayUtils.dpToPixels(getContext(), 10f);
                    float bottomY = baseY + DisplayUtils.dpToPixels(getContext(), 15f);
                    canvas.saveLayerAlpha(0, topY, canvasWidth, bottomY, alpha);
                    drawWrappedLine(canvas, current, mStates[slot], baseY, canvasWidth, isMainSlot, maxWidth, lineHeight, isFourLinesLayout, currentWrapped);
                    canvas.restore();
                }
                break;
            }
            // In the first half the outgoing line is squashed vertically to nothing around baseY +
            // mD; in the second half the new line grows with ease-out 1 − (1 − p)². Example: t =
            // 0.25 gives an outgoing scale of 0.5; t = 0.75 gives p = 0.5 and a scale of 0.75.
            case ANIM_SHEET: {
                float centerLocation = baseY + mD;
                if (normalizedTime < 0.5f) {
                    if (prev != null) {
                        float sx = 1f;
                        // The 0.001 floor keeps the scale factor from reaching zero.
                        float sy = Math.max(0.001f, 1f - (normalizedTime / 0.5f));
                        canvas.save();
                        canvas.scale(sx, sy, 0, centerLocation);
                        List<LineBlock> prevWrapped = isFourLinesLayout ? wrapLine(prev, maxWidth) : null;
                        drawWrappedLine(canvas, prev, mPrevStates[slot], baseY, canvasWidth, isMainSlot, maxWidth, lineHeight, isFourLinesLayout, prevWrapped);
                        canvas.restore();
                    }
                } else {
                    if (current != null) {
                        float progress = (normalizedTime - 0.5f) / 0.5f;
                        float sy = Math.max(0.001f, 1f - (1f - progress) * (1f - progress));
                        canvas.save();
                        canvas.scale(1f, sy, 0, centerLocation);
                        drawWrappedLine(canvas, current, mStates[slot], baseY, canvasWidth, isMainSlot, maxWidth, lineHeight, isFourLinesLayout, currentWrapped);
                        canvas.restore();
                    }
                }
                break;
            }
            case ANIM_SPRING: {
                if (current != null) {
                    canvas.save();
                    // s = 1 − e^(−4.5t)·cos(3.5πt) starts at 0, overshoots past 1 and settles: at
                    // t = 1, cos(3.5π) = 0, so s = 1 exactly. Negative values are clamped before
                    // the 0.001 floor.
                    double t = normalizedTime * Math.PI * 3.5;
                    double s = 1.0 - Math.exp(-4.5 * normalizedTime) * Math.cos(t);
                    float sy = Math.max(0.001f, (float) Math.max(0, s));
                    float centerLocation = baseY + mD;
                    canvas.scale(1f, sy, 0, centerLocation);
                    drawWrappedLine(canvas, current, mStates[slot], baseY, canvasWidth, isMainSlot, maxWidth, lineHeight, isFourLinesLayout, currentWrapped);
                    canvas.restore();
                }
                break;
            }
            default:
                if (current != null) {
                    drawWrappedLine(canvas, current, mStates[slot], baseY, canvasWidth, isMainSlot, maxWidth, lineHeight, isFourLinesLayout, currentWrapped);
                }
                break;
        }

        // The height returned depends only on the current line; during a transition an empty slot
        // returns baseY unchanged, even in the wrapped layout.
        return baseY - (current != null ? (isFourLinesLayout ? currentWrapped.size() : 1) : 0) * lineHeight;
    }

    /**
     * Draws a line either wrapped into rows from the bottom up or on a single row scaled down to fit.
     */
    public final float drawWrappedLine(Canvas canvas, LyricLine line, int state, float baseY, float canvasWidth, boolean isMainSlot, float maxWidth, float lineHeight, boolean useWrapping, List<LineBlock> customWrapped) {
        // A line with no words reserves no height.
        if (line.words.isEmpty()) {
            return baseY;
        }

        // Completed maps to +∞ so every word counts as finished and fills fully; idle maps to −∞
        // so the fill loop stops at the first word.
        double audioTimestamp = (state == STATE_ACTIVE) ? mAudioMs : ((state == STATE_COMPLETED) ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY);

        if (useWrapping) {
            // drawLineSlot passes rows it has already wrapped; wrapLine is called only when none
            // are given.
            List<LineBlock> split = (customWrapped != null) ? customWrapped : wrapLine(line, maxWidth);
            // Rows are drawn bottom-up: the last row sits on baseY and each earlier row sits
            // lineHeight higher, so the method returns the baseline above the top row.
            for (int rowNum = split.size() - 1; rowNum >= 0; rowNum--) {
                LineBlock thisBlock = split.get(rowNum);
                // Each row is aligned on its own, with alignment preferences applied
                // (isUnwrappedPortrait false).
                float x = alignX(thisBlock.width, canvasWidth, isMainSlot, false);
                if (!thisBlock.words.isEmpty()) {
                    List<LyricWord> blockWords = thisBlock.words;
                    String prependEmoji = thisBlock.tag;
                    float tagWidth = thisBlock.tagWidth;
                    Paint p = mStrokePaint;
                    p.setColor(Color.BLACK);
                    if (prependEmoji != null) {
                        canvas.drawText(prependEmoji + " ", x, baseY, p);
                    }
                    float startPenX = x + tagWidth;
                    float cx = startPenX;
                    for (LyricWord word : blockWords) {
                        canvas.drawText(word.text, cx, baseY, p);
                        cx += word.width;
                    }
                    Paint fill = mPaint;
                    if (state < STATE_COMPLETED) {
                        if (prependEmoji != null) {
                            fill.setColor(getHighlightColor(line.tag));
                            canvas.drawText(prependEmoji + " ", x, baseY, fill);
                        }
                        fill.setColor(Color.WHITE);
                        cx = startPenX;
                        for (LyricWord word : blockWords) {
                            canvas.drawText(word.text, cx, baseY, fill);
                            cx += word.width;
                        }
                    }
                    if (state > STATE_IDLE) {
                        // Fill is worked out per row from that row's words only, so rows whose
                        // words have all ended fill fully and rows not yet reached stay empty.
                        float segFill = 0;
                        float lastFill = 0;
                        for (LyricWord word : blockWords) {
                            if (audioTimestamp <= word.startMs) break;
                            if (audioTimestamp >= word.endMs) {
                                lastFill += word.width;
                            } else {
                                double ratio = (audioTimestamp - word.startMs) / Math.max(1.0, word.endMs - word.startMs);
                                ratio = ratio < 0 ? 0 : (ratio > 1 ? 1 : ratio);
                                lastFill += (float) (ratio * word.width);
                                break;
                            }
                        }
                        segFill = lastFill;
                        if (segFill > 0) {
                            boolean isActive = (state == STATE_ACTIVE);
                            if (isActive) {
                                canvas.save();
                                float clipL = startPenX - mOutlineWidth;
                                float clipR = startPenX + segFill;
                                // Row width without the tag, used for the same near-end clip
                                // extension as drawLine.
                                float actualWidth = thisBlock.width - tagWidth;
                                if (segFill >= actualWidth - 1.0f) {
                                    clipR += mOutlineWidth;
                                }
                                canvas.clipRect(clipL, baseY + mClipTop, clipR, baseY + mClipBottom);
                            }
                            if (prependEmoji != null) {
                                fill.setColor(getHighlightColor(line.tag));
                                canvas.drawText(prependEmoji + " ", x, baseY, fill);
                            }
                            cx = startPenX;
                            for (LyricWord word : blockWords) {
                                canvas.drawText(word.text, cx, baseY, mInnerPaint);
                                fill.setColor(word.highlighted ? EMPHASIS_COLOR : line.color);
                                canvas.drawText(word.text, cx, baseY, fill);
                                cx += word.width;
                                if (isActive && cx > startPenX + segFill + mOutlineWidth) {
                                    break;
                                }
                            }
                            if (isActive) {
                                canvas.restore();
                            }
                        }
                    }
                }
                // The baseline moves up even for a row with no words, so such a row still takes up
                // height.
                baseY -= lineHeight;
            }
            return baseY;
        } else {
            // Single-row path: alignment uses the unscaled width, and any horizontal squeeze
            // happens around a pivot instead.
            float x = alignX(line.width, canvasWidth, isMainSlot, true);
            if (line.width > maxWidth) {
                // Lines wider than maxWidth are squeezed horizontally only. Example: width 1200
                // with maxWidth 800 gives a scaleX of about 0.667.
                float scaleX = maxWidth / line.width;
                canvas.save();
                float pivotX;
                boolean isLandPml = !isLandscape() && mDualLines;
                // With side alignment outside the portrait four-line layout, the pivot is the
                // padded edge the slot aligns to, which keeps that edge in place; otherwise the
                // line shrinks toward the centre.
                if (!isLandPml && (mAlignment != ALIGN_CENTER && (mAlignment == ALIGN_LEFT || mAlignment == ALIGN_RIGHT))) {
                    pivotX = isMainSlot ? canvasWidth - mSidePadding : mSidePadding;
                } else {
                    pivotX = canvasWidth / 2f;
                }
                canvas.scale(scaleX, 1f, pivotX, baseY);
                drawLine(canvas, line, x, baseY, audioTimestamp, state);
                canvas.restore();
            } else {
                drawLine(canvas, line, x, baseY, audioTimestamp, state);
            }
            // Always exactly one row tall in this path.
            return baseY - lineHeight;
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the RIGHT-alignment shift at 10% of the current width.
        mCenterShift = w * 0.1f;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The view's own layer keeps the previous frame, so it is cleared to transparent before
        // drawing.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        float lineHeight = mTextSize * 1.33f;
        float canvasWidth = getWidth();
        boolean isPortrait = !isLandscape();
        boolean useFourLines = isPortrait && mDualLines;
        // The text box is the width minus side padding on both sides; both wrapping and scaling
        // use it.
        float maxWidth = canvasWidth - 2 * mSidePadding;
        // In portrait the lowest baseline is raised by mLandscapeHeight as well as the bottom
        // margin.
        float baseY = isPortrait ? getHeight() - mLandscapeHeight - mBottomMargin : getHeight() - mBottomMargin;
        // Two-slot wrapped layout: slot 1 (main) sits at the bottom and slot 0 is stacked above
        // its top row, with a gap between them.
        if (!useFourLines) {
            float mainY = baseY;
            float preY = drawLineSlot(canvas, 1, mainY, canvasWidth, true, maxWidth, lineHeight, true);
            drawLineSlot(canvas, 0, preY - mLineGap, canvasWidth, false, maxWidth, lineHeight, true);
        } else {
            // Four-line layout: fixed baselines one lineHeight plus gap apart, slot 0 at the top
            // down to slot 3 at the bottom. Example: baseY 1000, lineHeight 50, gap 10 gives 820,
            // 880, 940 and 1000.
            float y1 = baseY - lineHeight - mLineGap;
            float y2 = y1 - lineHeight - mLineGap;
            drawLineSlot(canvas, 0, y2 - lineHeight - mLineGap, canvasWidth, false, maxWidth, lineHeight, false);
            drawLineSlot(canvas, 1, y2, canvasWidth, true, maxWidth, lineHeight, false);
            drawLineSlot(canvas, 2, y1, canvasWidth, false, maxWidth, lineHeight, false);
            drawLineSlot(canvas, 3, baseY, canvasWidth, true, maxWidth, lineHeight, false);
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation affects text size, gaps, margins and layout, so all metrics and widths are
        // rebuilt.
        updateMetrics();
    }

    /**
     * Sets the line of each slot, remembering replaced lines for the transition animation.
     */
    public void setLines(LyricLine... newLines) {
        // Missing or null entries clear their slots. Slots are compared by identity, so passing
        // the same object again causes no transition and no remeasure.
        long now = SystemClock.uptimeMillis();
        boolean changed = false;
        for (int i = 0; i < mLines.length; i++) {
            LyricLine newLine = (newLines != null && i < newLines.length) ? newLines[i] : null;
            LyricLine oldLine = mLines[i];
            if (oldLine != newLine) {
                changed = true;
                // A transition is recorded only when animations are on and both the old and new
                // lines exist; adding or clearing a line switches instantly.
                if (mAnimationMode != 0 && oldLine != null && newLine != null) {
                    mPrevLines[i] = oldLine;
                    mPrevStates[i] = mStates[i];
                    mChangeTime[i] = now;
                } else {
                    mPrevLines[i] = null;
                    mChangeTime[i] = 0;
                }
                mLines[i] = newLine;
            }
        }
        if (changed) {
            // Passing false measures only new lines that were never measured, while colours are
            // refreshed for every line.
            remeasureAll(false);
        }
        invalidate();
    }

    public void setStates(int... states) {
        for (int i = 0; i < mStates.length; i++) {
            // Slots beyond the given array, or every slot when the array is null, go back to idle.
            mStates[i] = (states != null && i < states.length) ? states[i] : STATE_IDLE;
        }
        invalidate();
    }

    public void setPlaybackMs(double ms) {
        // Every call triggers a redraw; the value affects only slots in the active state.
        mAudioMs = ms;
        invalidate();
    }
}
