/*
 * Draws a lyric countdown above the lyric lines, as outlined text, a row of tinted stars or
 * drawable images. reloadResources reads sizes, margins and preferences and loads drawables; it
 * runs at construction and on every configuration change. setCountdown stores the count, progress
 * and lines, measures the current line and requests a redraw. onDraw then combines both to choose
 * a position, a colour and one of styles 0 to 6. All text goes through drawText, which strokes
 * before it fills.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;

public final class LyricCountdownView extends View {
    /**
     * While this is false and setCountdown keeps it false, no redraw is requested, and onDraw
     * draws nothing.
     */
    public boolean visible = false;
    /**
     * A value of 0 shows the GO form and a negative value draws nothing. Counts above 5 have no
     * image of their own.
     */
    public int count = 0;
    /**
     * Read only by style 0, which scales the number in near 0 and fades it out near 1.
     */
    public double progress = 0.0;
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint measurePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both margins are in pixels, set by reloadResources from 8 or 12 dp and from 40 or 45 dp; the
     * larger values apply in landscape.
     */
    public float topMargin;
    public float bottomMargin;
    public float textSizePx;
    /**
     * 0 centres on the line width, 1 starts at the left padding and 2 centres with a shift to the
     * left. The value is read from lyric_alignment.
     */
    public int alignment = 0;
    /**
     * The value is read from countdown_style; styles 5 and 6 use images found in asset
     * directories.
     */
    public int style = 0;
    public float portraitImageScale = 2.2f;
    public float landscapeImageScale = 2.2f;
    public boolean fourLinePortrait = false;
    /**
     * Width of the current lyric line, used to align the countdown with it; it is 0 when there is
     * no current line.
     */
    public float lineWidth = 0;
    public Drawable starDrawable;
    /**
     * reloadResources loads slots 1 to 5 with built-in number images and never fills slot 0.
     */
    public final Drawable[] numberDrawables = new Drawable[6];
    public Drawable goDrawable;
    /**
     * Uses the same slot layout as numberDrawables but holds asset files; it is cleared and
     * reloaded on each reloadResources call while style is 5 or 6.
     */
    public final Drawable[] customNumberDrawables = new Drawable[6];
    public Drawable goDrawableCustom;
    /**
     * Holds the next line, not the current one; onDraw counts its wrapped lines to reserve space
     * below the countdown.
     */
    public LyricLine lyricLine = null;

    /**
     * Count n uses entry (n - 1) % 6, so 7 repeats the first colour; 0 uses the fourth.
     */
    public static final int[] RAINBOW_COLORS = {
            Color.parseColor("#FF5252"),
            Color.parseColor("#FF9800"),
            Color.parseColor("#FFEB3B"),
            Color.parseColor("#66BB6A"),
            Color.parseColor("#42A5F5"),
            Color.parseColor("#AB47BC")
    };

    public LyricCountdownView(Context context) {
        super(context);

        // The typeface falls back in order: countdown.ttf, then NotoSans-Medium made bold, then
        // the default bold face.
        Typeface defTypeface = Typeface.DEFAULT_BOLD;
        try {
            defTypeface = Typeface.createFromAsset(getContext().getAssets(), "countdown.ttf");
        } catch (Exception e) {
            try {
                Typeface rawTypeface = Typeface.createFromAsset(getContext().getAssets(), "NotoSans-Medium.ttf");
                defTypeface = Typeface.create(rawTypeface, Typeface.BOLD);
            } catch (Exception ignored) {
            }
        }

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setTypeface(defTypeface);

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setTypeface(defTypeface); // sync stroke with the fill

        // reloadResources, called just below, replaces this width with one based on orientation.
        strokePaint.setStrokeWidth(DisplayUtils.dpToPx(context, 5));
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        reloadResources();
    }

    public final boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public final void reloadResources() {
        Context context = getContext();
        boolean isLandscape = isLandscape();

        float topDP, padding, textSize;
        topDP = isLandscape ? 12.0f : 8.0f;
        padding = isLandscape ? 45.0f : 40.0f;
        topMargin = DisplayUtils.dpToPx(context, topDP);
        bottomMargin = ConversionUtils.dpToPixels(context, padding, context);
        // The lyric text size comes from the font size setting for the current orientation,
        // converted from sp.
        textSize = DisplayUtils.spToPx(context, isLandscape
                ? LyricSettings.getLyricFontSizeLandscape(context)
                : LyricSettings.getLyricFontSizePortrait(context));

        textSizePx = textSize;

        // drawText switches both paints to LEFT before every draw, so text is not drawn with this
        // centre alignment.
        fillPaint.setTextAlign(Paint.Align.CENTER);
        strokePaint.setTextAlign(Paint.Align.CENTER);
        // The stroke width is 6 dp in landscape or 8 dp in portrait, grown with the UI scale.
        strokePaint.setStrokeWidth(DisplayUtils.dpToPx(context, DisplayUtils.getScale(context) * (isLandscape ? 6.0f : 8.0f)));

        float shadowRadius = DisplayUtils.dpToPx(context, DisplayUtils.getScale(context) * 5.0f);
        float shadowDy = ConversionUtils.dpToPixels(context, 3.0f, context);

        // Only the stroke paint casts a shadow; because drawText strokes first, the fill is
        // painted over it.
        strokePaint.setShadowLayer(
                shadowRadius,
                shadowDy,
                shadowDy,
                Color.BLACK
        );

        // measurePaint keeps the lyric text size so that setCountdown can measure a line that has
        // no stored width.
        measurePaint.setTextSize(textSizePx);

        alignment = context.getSharedPreferences("lyric_settings", Context.MODE_PRIVATE).getInt("lyric_alignment", 0);
        fourLinePortrait = LyricSettings.isLyricFourLinePortrait(context);

        style = context.getSharedPreferences("lyric_settings", Context.MODE_PRIVATE).getInt("countdown_style", 0);
        portraitImageScale = LyricSettings.getCountdownImageSizePortrait(context);
        landscapeImageScale = LyricSettings.getCountdownImageSizeLandscape(context);

        // Built-in drawables load only once; later calls keep the instances already held.
        if (starDrawable == null) {
            starDrawable = ContextCompat.getDrawable(context, com.mivotro.android.R.drawable.ic_star);
        }

        for (int i = 1; i <= 5; i++) {
            if (numberDrawables[i] == null) {
                // The drawable is resolved by name at runtime. A missing resource gives id 0 and
                // leaves the slot null, which onDraw treats as having no image.
                String name = "ic_countdown_" + i;
                int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
                if (resId != 0) {
                    numberDrawables[i] = ContextCompat.getDrawable(context, resId);
                }
            }
        }

        if (goDrawable == null) {
            // ic_countdown_go is preferred, with ic_countdown_0 as the second choice.
            int resId = context.getResources().getIdentifier("ic_countdown_go", "drawable", context.getPackageName());
            if (resId == 0) {
                resId = context.getResources().getIdentifier("ic_countdown_0", "drawable", context.getPackageName());
            }
            if (resId != 0) {
                goDrawable = ContextCompat.getDrawable(context, resId);
            }
        }

        // Custom images are cleared and searched again on every call, so asset changes are picked
        // up on the next configuration change.
        if (style == 5 || style == 6) { // custom
            ArrayList<AssetDirectory> dirs = AssetDirectories.findAll(context);

            for (int i = 1; i <= 5; i++) {
                customNumberDrawables[i] = null;
                String prefix = "countdown_" + i;

                // The first directory holding a matching file that decodes wins. Within one
                // directory, the choice among several matches follows the order returned by
                // listFiles.
                for (AssetDirectory dir : dirs) {
                    File assetsDir;
                    assetsDir = AssetDirectory.resolve(dir.root, "assets");
                    if (assetsDir.exists() && assetsDir.isDirectory()) {
                        File[] files = assetsDir.listFiles();
                        if (files != null) {
                            for (File f : files) {
                                String name = f.getName().toLowerCase();
                                // The prefix match ignores case: countdown_3.PNG and
                                // Countdown_3_big.webp both fill slot 3, and the countdown_1
                                // prefix also matches countdown_10.png.
                                if (name.startsWith(prefix.toLowerCase()) &&
                                        (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".webp"))) {
                                    try {
                                        Drawable d = Drawable.createFromPath(f.getAbsolutePath());
                                        if (d != null) {
                                            customNumberDrawables[i] = d;
                                            break;
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        }
                    }
                    if (customNumberDrawables[i] != null) {
                        break;
                    }
                }
            }

            goDrawableCustom = null;
            for (AssetDirectory dir : dirs) {
                File assetsDir = AssetDirectory.resolve(dir.root, "assets");
                if (assetsDir.exists() && assetsDir.isDirectory()) {
                    File[] files = assetsDir.listFiles();
                    if (files != null) {
                        for (File f : files) {
                            String name = f.getName().toLowerCase();
                            // A GO image may be named either countdown_go or countdown_0, with any
                            // of the four extensions.
                            if ((name.startsWith("countdown_go") || name.startsWith("countdown_0")) &&
                                    (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".webp"))) {
                                try {
                                    Drawable d = Drawable.createFromPath(f.getAbsolutePath());
                                    if (d != null) {
                                        goDrawableCustom = d;
                                        break;
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                }
                if (goDrawableCustom != null) break;
            }
        }

        invalidate();
    }

    public final void setCountdown(boolean visible, int count, double progress, LyricLine currentLine, LyricLine nextLyricLine) {
        // Staying hidden skips the redraw. Switching to hidden still stores the values and
        // invalidates once, so the last drawn countdown is cleared.
        if (!visible && !this.visible) {
            return;
        }
        this.visible = visible;
        this.count = count;
        this.progress = progress;
        this.lyricLine = nextLyricLine;

        // Width and text come from the current line, while lyricLine keeps the next line for
        // layout.
        if (currentLine != null) {
            String lineText = currentLine.text;
            // When the line has no text, it is rebuilt by joining the words and written back, so
            // the join happens only once per line.
            if (lineText == null) {
                StringBuilder sb = new StringBuilder();
                for (LyricWord w : currentLine.words) {
                    sb.append(w.text);
                }
                lineText = sb.toString();
                currentLine.text = lineText;
            }
            lineWidth = currentLine.width;
            // A stored width of 0 or less is replaced by measuring the text at the lyric text
            // size.
            if (lineWidth <= 0) {
                lineWidth = measurePaint.measureText(lineText);
            }
        } else {
            lineWidth = 0;
        }

        invalidate();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        reloadResources();
    }

    // Number of lines the line's words wrap into within maxWidth
    public static int countLines(LyricLine lyricLine, float maxWidth) {
        // Wrapping is greedy and the first line starts at tagWidth. A break happens only when the
        // current line is non-empty, so an over-wide word still takes one line. Example: maxWidth
        // 100, tagWidth 0 and words 60, 50, 30 give 60 then 50+30, so 2 lines.
        if (lyricLine == null || lyricLine.words.isEmpty()) {
            return 1;
        }
        // This shortcut compares width alone, without adding tagWidth.
        if (lyricLine.width <= maxWidth) {
            return 1;
        }
        int lines = 1;
        float currentLineWidth = lyricLine.tagWidth;
        for (LyricWord word : lyricLine.words) {
            if (currentLineWidth > 0 && currentLineWidth + word.width > maxWidth) {
                lines++;
                currentLineWidth = 0;
            }
            currentLineWidth += word.width;
        }
        return lines;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!visible || count < 0) return;

        int width = getWidth();
        int height = getHeight();

        // Line height is 1.45 times the lyric text size; for example, 40 px text gives 58 px.
        float lineHeight = textSizePx * 1.45f;
        float paddingDP;
        paddingDP = 40.0f;
        float verticalPadding = DisplayUtils.dpToPx(getContext(), paddingDP);
        // The wrap width leaves 40 dp on each side and is passed to countLines.
        float maxWidth = width - (verticalPadding * 2);

        float targetY = 0;
        // In landscape, the countdown sits above the lyric block: height minus bottomMargin, minus
        // the wrapped lines, minus topMargin. Example: height 1000, bottomMargin 100, two lines of
        // 58 px and topMargin 30 give 754.
        if (isLandscape()) {
            int numLyricLines = countLines(lyricLine, maxWidth);

            float baseOffset = height - bottomMargin;
            float topSpacing = (float) topMargin;

            float textBlockHeight = numLyricLines * lineHeight;
            targetY = baseOffset - textBlockHeight - topSpacing;
        } else {
            // In portrait, the base sits 460 dp above the bottom. Four-line mode reserves three
            // fixed lines; otherwise the space follows the next line's wrapped count.
            float basePortraitOffset = height - DisplayUtils.dpToPx(getContext(), 460.0f);
            targetY = basePortraitOffset - bottomMargin;

            if (fourLinePortrait) {
                targetY -= 3 * (lineHeight + topMargin);
            } else {
                targetY -= countLines(lyricLine, maxWidth) * lineHeight;
                targetY -= topMargin;
            }
        }

        float scale = 1.0f;
        int alpha = 255;

        // Style 0 animates: over the first quarter the size eases from 1.35 to 1.0 times, and past
        // 0.8 alpha falls toward 0. Progress 0.1 gives scale 1.21, and progress 0.9 gives alpha
        // 127.
        if (style == 0) {
            if (progress < 0.25) {
                float p = (float) (progress / 0.25);
                scale = 1.35f - (0.35f * p);
            } else if (progress > 0.8) {
                float p = (float) ((progress - 0.8) / 0.2);
                alpha = (int) (255 * (1.0f - p));
            }
        }

        // The base size is 55 sp in landscape and 50 sp in portrait; image sizes are also derived
        // from it.
        float baseSizePX = DisplayUtils.spToPx(getContext(), isLandscape() ? 55f : 50f);

        float currentFontSize = baseSizePX;
        if (style == 0) {
            currentFontSize = baseSizePX * scale;
        }
        fillPaint.setTextSize(currentFontSize);

        strokePaint.setTextSize(currentFontSize);

        int color;
        if (count > 0) {
            color = RAINBOW_COLORS[(count - 1) % RAINBOW_COLORS.length];
        } else {
            color = RAINBOW_COLORS[3];
        }

        fillPaint.setColor(Color.argb(alpha,
                Color.red(color),
                Color.green(color),
                Color.blue(color)
        ));

        // Stroke alpha follows the fill, so the outline fades along with it.
        strokePaint.setAlpha(alpha);

        float startX;
        float paddingH = DisplayUtils.dpToPx(getContext(), 40.0f);
        float edgePadding = 0.1f * width;
        // startX is the left edge of what is drawn, because drawText uses left alignment. Example
        // with width 1000 and lineWidth 400: case 0 gives 300, and case 2 gives max(40 dp, 300 -
        // 100).
        switch (alignment) {
            case 1:
                startX = paddingH;
                break;
            case 2: {
                float centeredX = (width - lineWidth) / 2.0f;
                startX = Math.max(paddingH, centeredX - edgePadding);
                break;
            }
            case 0:
            default:
                startX = (width - lineWidth) / 2.0f;
                break;
        }

        // After raising it by 0.8 line height, targetY is the text baseline and the bottom edge of
        // every image.
        targetY = targetY - (lineHeight * 0.8f);

        // This is the single-image size; the row styles below replace it with a smaller one.
        float size = baseSizePX * getCountdownImageSize();

        // The text styles show GO! at zero and return here.
        if (count == 0 && (style == 0 || style == 1)) {
            drawText(canvas, startX, targetY, "GO!", alpha, color);
            return;
        }
        // At zero only the single-image styles draw anything
        if (count == 0 && style != 4 && style != 6) {
            return;
        }

        boolean imageDrawn = false;
        // Styles outside 0 to 6 match no case and draw nothing.
        switch (style) {
            case 0:
            case 1:
                drawText(canvas, startX, targetY, String.valueOf(count), alpha, color);
                break;
            case 2:
                if (starDrawable == null) {
                    drawText(canvas, startX, targetY, String.valueOf(count), alpha, color);
                } else {
                    // Each row item is 0.8 of the base size at the default scale of 2.2, with gaps
                    // of 20% of the item size. A 150 px base gives 120 px stars placed every 144
                    // px.
                    size = baseSizePX * 0.8f * (getCountdownImageSize() / 2.2f);
                    float spacing = size * 0.2f;
                    starDrawable.setAlpha(alpha);
                    for (int i = 0; i < count; i++) {
                        float left = startX + i * (size + spacing);
                        starDrawable.setBounds(
                                (int) left,
                                (int) (targetY - size),
                                (int) (left + size),
                                (int) targetY
                        );
                        // Star i is tinted with colour i % 6, not with the count's colour.
                        starDrawable.setTint(RAINBOW_COLORS[i % RAINBOW_COLORS.length]);
                        starDrawable.draw(canvas);
                    }
                }
                break;
            case 3:
                size = baseSizePX * 0.8f * (getCountdownImageSize() / 2.2f);
                float spacing = size * 0.2f;

                // Image i + 1 is drawn at position i, so a count of 3 shows images 1, 2 and 3;
                // positions past 5 get no image.
                for (int i = 0; i < count; i++) {
                    float left = startX + i * (size + spacing);

                    Drawable drawable = null;
                    int num = i + 1;
                    if (num >= 1 && num <= 5) {
                        drawable = numberDrawables[num];
                    }

                    if (drawable != null) {
                        drawable.setAlpha(alpha);
                        // Clearing the tint lets each image keep its own colours.
                        drawable.setTintList(null);
                        drawable.setBounds(
                                (int) left,
                                (int) (targetY - size),
                                (int) (left + size),
                                (int) targetY
                        );
                        drawable.draw(canvas);
                        imageDrawn = true;
                    }
                }
                // Text replaces the row only when no image at all was drawn.
                if (!imageDrawn) {
                    drawText(canvas, startX, targetY, String.valueOf(count), alpha, color);
                }
                break;
            case 4:
                Drawable drawable = null;
                if (count >= 1 && count <= 5) {
                    drawable = numberDrawables[count];
                } else if (count == 0) {
                    // At zero the GO image is used, or slot 0 when no GO image was loaded.
                    drawable = goDrawable != null ? goDrawable : numberDrawables[0];
                }

                if (drawable != null) {
                    drawable.setAlpha(alpha);
                    drawable.setBounds(
                            (int) startX,
                            (int) (targetY - size),
                            (int) (startX + size),
                            (int) targetY
                    );
                    drawable.draw(canvas);
                } else {
                    String text = count == 0 ? "GO!" : String.valueOf(count);
                    drawText(canvas, startX, targetY, text, alpha, color);
                }
                break;
            case 5: // Numbers Image
                // Uses the same row layout as style 3, but with asset images and without clearing
                // the tint.
                size = baseSizePX * 0.8f * (getCountdownImageSize() / 2.2f);
                float images5spacing = size * 0.2f;
                for (int i = 0; i < count; i++) {
                    float left = startX + i * (size + images5spacing);

                    Drawable drawableNum = null;
                    int num = i + 1;
                    if (num >= 1 && num <= 5) {
                        drawableNum = customNumberDrawables[num];
                    }

                    if (drawableNum != null) {
                        drawableNum.setAlpha(alpha);
                        drawableNum.setBounds(
                                (int) left,
                                (int) (targetY - size),
                                (int) (left + size),
                                (int) targetY
                        );
                        drawableNum.draw(canvas);
                        imageDrawn = true;
                    }
                }
                if (!imageDrawn) {
                    drawText(canvas, startX, targetY, String.valueOf(count), alpha, color);
                }
                break;
            case 6: // Big Number Image
                Drawable imageOne = null;
                if (count >= 1 && count <= 5) {
                    imageOne = customNumberDrawables[count];
                } else if (count == 0) {
                    imageOne = goDrawableCustom != null ? goDrawableCustom : customNumberDrawables[0];
                }

                if (imageOne != null) {
                    // This recomputes the same size already set before the switch.
                    size = baseSizePX * getCountdownImageSize();
                    imageOne.setAlpha(alpha);
                    imageOne.setBounds(
                            (int) startX,
                            (int) (targetY - size),
                            (int) (startX + size),
                            (int) targetY
                    );
                    imageOne.draw(canvas);
                } else {
                    String text = count == 0 ? "GO!" : String.valueOf(count);
                    drawText(canvas, startX, targetY, text, alpha, color);
                }
                break;
        }
    }

    private float getCountdownImageSize() {
        return isLandscape() ? landscapeImageScale : portraitImageScale;
    }

    /**
     * Left alignment makes x the left edge of the text. The colour is applied here as well, so the
     * method does not depend on the caller. The stroke is drawn first so the fill covers its inner
     * half and the outline shows only around the glyphs.
     */
    public final void drawText(Canvas canvas, float x, float y, String text, int alpha, int color) {
        fillPaint.setTextAlign(Paint.Align.LEFT);
        strokePaint.setTextAlign(Paint.Align.LEFT);

        fillPaint.setColor(Color.argb(alpha,
                Color.red(color),
                Color.green(color),
                Color.blue(color)
        ));
        strokePaint.setAlpha(alpha);

        canvas.drawText(text, x, y, strokePaint);
        canvas.drawText(text, x, y, fillPaint);
    }
}
