/*
 * Draws a centered lyric with an optional "Singer: ..." line beneath it. Each text is drawn twice,
 * first as an outline stroke and then as a fill on top. loadStyle chooses the lyric color and
 * typeface: fixed defaults, or random picks when the lyric_randomize_intro_style preference is on.
 * applyPaints copies color, size, typeface, stroke width and shadow into the four TextPaints, and
 * onDraw builds StaticLayouts on every frame. loadStyle must run before applyPaints, because
 * applyPaints reads lyricColor and typeface; both the constructor and setLyric keep that order.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import java.util.Random;

public final class LyricView extends View {

    public String lyric;
    public String singer;
    /**
     * Starts false, so onDraw draws nothing until setVisible(true) is called.
     */
    public boolean visible;
    /**
     * Each text has a fill and stroke pair with matching size and typeface, so the outline traces
     * the same glyphs as the fill.
     */
    public final TextPaint lyricPaint;
    public final TextPaint lyricStrokePaint;
    public final TextPaint singerPaint;
    public final TextPaint singerStrokePaint;
    /**
     * An ARGB int where -1 is opaque white; loadStyle sets it and applyPaints gives it to the
     * lyric fill.
     */
    public int lyricColor;

    // Last picked palette and font indices, so that consecutive random picks differ
    public int lastColorIndex = -1; 
    public int lastFontIndex = -1;
    
    /**
     * Only the two lyric paints use this; the singer paints load their own font in applyPaints.
     */
    public Typeface typeface;

    public LyricView(Context context) {
        super(context);
        this.lyric = "";
        this.singer = "";
        this.visible = false;
        // Flag 1 is Paint.ANTI_ALIAS_FLAG, set on all four paints.
        this.lyricPaint = new TextPaint(1);
        this.lyricStrokePaint = new TextPaint(1);
        this.singerPaint = new TextPaint(1);
        this.singerStrokePaint = new TextPaint(1);
        this.lyricColor = -1;
        this.typeface = Typeface.DEFAULT_BOLD;
        loadStyle();
        applyPaints();
    }

    public final void applyPaints() {
        int color;
        Typeface singerTypeface;
        Context context = getContext();
        // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE, which picks the larger sizes:
        // 69/32 sp against 48/24 sp in portrait.
        boolean landscape = context.getResources().getConfiguration().orientation == 2;
        int[] palette = LyricSettings.colorPalette;
        boolean randomize = context.getSharedPreferences("lyric_settings", 0).getBoolean("lyric_randomize_intro_style", false);
        float lyricSize = landscape ? 69.0f : 48.0f;
        float singerSize = landscape ? 32.0f : 24.0f;
        float lyricTextSize = DisplayUtils.spToPx(context, lyricSize);
        float singerTextSize = DisplayUtils.spToPx(context, singerSize);
        int currentLyricColor = this.lyricColor;
        TextPaint lyricFill = this.lyricPaint;
        lyricFill.setColor(currentLyricColor);
        lyricFill.setTextSize(lyricTextSize);
        lyricFill.setStyle(Paint.Style.FILL);
        // -16777216 is 0xFF000000, opaque black. When randomizing, the lyric outline is white
        // around a random fill; otherwise it is black around a white fill.
        if (randomize) {
            color = -1;
        } else {
            color = -16777216;
        }
        TextPaint lyricStroke = this.lyricStrokePaint;
        lyricStroke.setColor(color);
        lyricStroke.setTextSize(lyricTextSize);
        // The 6 dp outline width is multiplied by DisplayUtils.getScale before dp conversion, so
        // it follows the same scale as the spacing in onDraw.
        lyricStroke.setStrokeWidth(DisplayUtils.dpToPx(context, DisplayUtils.getScale(context) * 6.0f));
        lyricStroke.setStyle(Paint.Style.STROKE);
        // The same variable is reused for the singer fill. It stays white when randomizing and
        // becomes yellow otherwise.
        if (!randomize) {
            color = Color.parseColor("#FFEB3B");
        }
        TextPaint singerFill = this.singerPaint;
        singerFill.setColor(color);
        singerFill.setTextSize(singerTextSize);
        singerFill.setStyle(Paint.Style.FILL);
        TextPaint singerStroke = this.singerStrokePaint;
        singerStroke.setColor(-16777216);
        singerStroke.setTextSize(singerTextSize);
        singerStroke.setStyle(Paint.Style.STROKE);
        // The singer outline is always black and thinner than the lyric outline: 3.5 against 6
        // before scaling.
        singerStroke.setStrokeWidth(DisplayUtils.dpToPx(context, DisplayUtils.getScale(context) * 3.5f));
        lyricFill.setTypeface(this.typeface);
        lyricStroke.setTypeface(this.typeface);
        // The singer font never changes with randomization. It falls back to bold default if the
        // asset fails to load.
        Typeface loadTypeface = TypefaceCache.loadTypeface(context, "title_singer_interlude_text.ttf", true);
        if (loadTypeface != null) {
            singerTypeface = loadTypeface;
        } else {
            singerTypeface = Typeface.DEFAULT_BOLD;
        }
        singerFill.setTypeface(singerTypeface);
        singerStroke.setTypeface(singerTypeface);
        // Shadows go only on the stroke paints, which are drawn first, so the shadow falls behind
        // the fill drawn on top.
        if (LyricSettings.isLyricShowShadow(context)) {
            float shadowRadius = ConversionUtils.dpToPixels(context, 4.0f, context);
            float shadowOffset = ConversionUtils.dpToPixels(context, 2.0f, context);
            lyricStroke.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, -16777216);
            singerStroke.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, -16777216);
            lyricFill.clearShadowLayer();
            singerFill.clearShadowLayer();
        } else {
            // Paints are reused across calls, so the stroke shadows are cleared here in case an
            // earlier call set them.
            lyricStroke.clearShadowLayer();
            singerStroke.clearShadowLayer();
            lyricFill.clearShadowLayer();
            singerFill.clearShadowLayer();
        }
        // Schedules a redraw, since paint changes alone do not repaint the view.
        invalidate();
    }

    public final void loadStyle() {
        Typeface typeface;
        int colorIndex;
        Context context = getContext();
        int[] palette = LyricSettings.colorPalette;
        // The fixed style leaves lastColorIndex and lastFontIndex untouched, so a later random
        // pick only avoids the last random pick.
        if (!context.getSharedPreferences("lyric_settings", 0).getBoolean("lyric_randomize_intro_style", false)) {
            this.lyricColor = -1;
            Typeface loadTypeface = TypefaceCache.loadTypeface(context, "title_singer_interlude_text.ttf", true);
            if (loadTypeface != null) {
                typeface = loadTypeface;
            } else {
                typeface = Typeface.DEFAULT_BOLD;
            }
            this.typeface = typeface;
            return;
        }
        Random random = new Random();
        int[] currentPalette = LyricSettings.colorPalette;
        // The re-draw loop needs at least two colors. With one entry at index 0 and lastColorIndex
        // 0, it could never exit, so the single-color case is handled separately. For example,
        // with 3 colors and last index 1, drawing 1 is rejected and drawing 2 is kept.
        if (currentPalette != null && currentPalette.length > 1) {
            do {
                colorIndex = random.nextInt(LyricSettings.colorPalette.length);
            } while (colorIndex == this.lastColorIndex);
            this.lastColorIndex = colorIndex;
            this.lyricColor = LyricSettings.colorPalette[colorIndex];
        } else if (currentPalette != null && currentPalette.length == 1) {
            this.lyricColor = currentPalette[0];
        } else {
            // A null or empty palette falls back to white.
            this.lyricColor = -1;
        }
        int fontIndex;
        do {
            // There are 19 styles, indices 0 to 18, so consecutive random calls never repeat a
            // style. The first call has lastFontIndex -1, so any index is accepted.
            fontIndex = random.nextInt(19);
        } while (fontIndex == this.lastFontIndex);
        this.lastFontIndex = fontIndex;
        // Index 0, and any font that fails to load in cases 8-18, keeps the default bold typeface
	    Typeface fontTypeface = Typeface.DEFAULT_BOLD;
	    Typeface loaded;
	    switch (fontIndex) {
		    // Cases 1, 2 and 4 to 7 fall back to a system family via Typeface.create when the
		    // asset is missing, and case 3 always uses the built-in serif.
		    case 1:
			    fontTypeface = TypefaceCache.loadTypeface(context, "fonts/roboto_bold.ttf", true);
			    if (fontTypeface == null) {
				    fontTypeface = Typeface.create("sans-serif", 1);
				    break;
			    }
			    break;
		    case 2:
			    fontTypeface = TypefaceCache.loadTypeface(context, "fonts/noto_cjk_bold.ttf", true);
			    if (fontTypeface == null) {
				    fontTypeface = Typeface.create("sans-serif-cjk", 1);
				    break;
			    }
			    break;
		    case 3:
			    fontTypeface = Typeface.create(Typeface.SERIF, 1);
			    break;
		    case 4:
			    fontTypeface = TypefaceCache.loadTypeface(context, "fonts/arial.ttf", true);
			    if (fontTypeface == null) {
				    fontTypeface = Typeface.create("sans-serif", 1);
				    break;
			    }
			    break;
		    case 5:
			    fontTypeface = TypefaceCache.loadTypeface(context, "fonts/tahoma.ttf", true);
			    if (fontTypeface == null) {
				    fontTypeface = Typeface.create("sans-serif", 1);
				    break;
			    }
			    break;
		    case 6:
			    fontTypeface = TypefaceCache.loadTypeface(context, "fonts/calibri.ttf", true);
			    if (fontTypeface == null) {
				    fontTypeface = Typeface.create("sans-serif", 1);
				    break;
			    }
			    break;
		    case 7:
			    fontTypeface = TypefaceCache.loadTypeface(context, "fonts/sf.ttf", true);
			    if (fontTypeface == null) {
				    fontTypeface = Typeface.create("sans-serif", 1);
				    break;
			    }
			    break;
		    case 8:
			    loaded = TypefaceCache.loadTypeface(context, "fonts/210_hayanbunpil.ttf", true);
			    if (loaded != null) {
				    fontTypeface = loaded;
			    }
			    break;
		    case 9:
			    loaded = TypefaceCache.loadTypeface(context, "fonts/comic_neue_angular.ttf", true);
			    if (loaded != null) {
				    fontTypeface = loaded;
			    }
			    break;
		    case 10:
			    loaded = TypefaceCache.loadTypeface(context, "fonts/fredoka.ttf", true);
			    if (loaded != null) {
				    fontTypeface = loaded;
			    }
			    break;
		    case 11:
			    loaded = TypefaceCache.loadTypeface(context, "fonts/genshin.ttf", true);
			    if (loaded != null) {
				    fontTypeface = loaded;
			    }
			    break;
		    case 12:
			    loaded = TypefaceCache.loadTypeface(context, "fonts/the_alien.ttf", true);
			    if (loaded != null) {
				    fontTypeface = loaded;
			    }
			    break;
		    case 13:
			    loaded = TypefaceCache.loadTypeface(context, "fonts/RadioCanada-Bold.ttf", true);
			    if (loaded != null) {
				    fontTypeface = loaded;
			    }
			    break;
		    case 14:
			    loaded = TypefaceCache.loadTypeface(context, "fonts/DynaPuff-Regular.ttf", true);
			    if (loaded != null) {
				    fontTypeface = loaded;
			    }
			    break;
		    case 15:
			    loaded = TypefaceCache.loadTypeface(context, "fonts/Merienda-Black.ttf", true);
			    if (loaded != null) {
				    fontTypeface = loaded;
			    }
			    break;
		    case 16:
			    loaded = TypefaceCache.loadTypeface(context, "fonts/Basic-Regular.ttf", true);
			    if (loaded != null) {
				    fontTypeface = loaded;
			    }
			    break;
		    case 17:
			    loaded = TypefaceCache.loadTypeface(context, "fonts/THE_Cute_Rabbit.TTF", true);
			    if (loaded != null) {
				    fontTypeface = loaded;
			    }
			    break;
		    case 18:
			    loaded = TypefaceCache.loadTypeface(context, "fonts/THE_Normal.TTF", true);
			    if (loaded != null) {
				    fontTypeface = loaded;
			    }
			    break;
	    }
	    // Style 1 is Typeface.BOLD, so every choice, loaded assets included, is turned into its
	    // bold variant before being stored.
	    if (fontTypeface != null) {
		    fontTypeface = Typeface.create(fontTypeface, 1);
	    }
	    this.typeface = fontTypeface;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        String singerText;
        StaticLayout singerLayout;
        StaticLayout singerStrokeLayout;
        super.onDraw(canvas);
        if (!this.visible) {
            return;
        }
        Context context = getContext();
        // Padding is taken from both sides. StaticLayout needs a positive width, so a view
        // narrower than twice the padding draws nothing.
        float padding = DisplayUtils.scaledDp(context, 24.0f);
        int width = (int) (getWidth() - padding * 2.0f);
        if (width <= 0) {
            return;
        }
        // Stroke and fill layouts share text, width and alignment, so their line breaks match and
        // the outline stays aligned under the fill.
        StaticLayout lyricLayout = new StaticLayout(this.lyric, this.lyricPaint, width, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        StaticLayout lyricStrokeLayout = new StaticLayout(this.lyric, this.lyricStrokePaint, width, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        // An empty singer gives no label and null singer layouts, which the drawing code below
        // checks.
        if (this.singer.isEmpty()) {
            singerText = "";
        } else {
            singerText = "Singer: " + this.singer;
        }
        if (!singerText.isEmpty()) {
            singerLayout = new StaticLayout(singerText, this.singerPaint, width, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        } else {
            singerLayout = null;
        }
        if (!singerText.isEmpty()) {
            singerStrokeLayout = new StaticLayout(singerText, this.singerStrokePaint, width, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        } else {
            singerStrokeLayout = null;
        }
        // Height of the whole block, used only in portrait to center it. For example, a 200 px
        // lyric, a 60 px singer line and 40 px spacing give 300. In a 1000 px view, blockTop is
        // (1000 - 300) / 2 = 350.
        float totalHeight = ((float) lyricLayout.getHeight()) + 0.0f;
        float spacing = DisplayUtils.dpToPx(context, DisplayUtils.getScale(context) * 16.0f);
        if (singerLayout != null) {
            totalHeight += ((float) singerLayout.getHeight()) + spacing;
        }
        // In landscape, the lyric is centered on its own height and lifted 40 scaled dp. The
        // singer line is anchored 45 scaled dp above the bottom edge, independent of the lyric.
        if (context.getResources().getConfiguration().orientation == 2) {
            float lyricTop = ((((float) getHeight()) - ((float) lyricLayout.getHeight())) / 2.0f) - DisplayUtils.dpToPx(context, DisplayUtils.getScale(context) * 40.0f);
            // Each save/restore pair limits a translate to one block, so the next block translates
            // from the view origin.
            canvas.save();
            canvas.translate(padding, lyricTop);
            // The stroke goes first so the fill covers the inner half of the outline.
            lyricStrokeLayout.draw(canvas);
            lyricLayout.draw(canvas);
            canvas.restore();
            if (singerLayout != null) {
                float singerTop = (((float) getHeight()) - ((float) singerLayout.getHeight())) - DisplayUtils.dpToPx(context, DisplayUtils.getScale(context) * 45.0f);
                canvas.save();
                canvas.translate(padding, singerTop);
                singerStrokeLayout.draw(canvas);
                singerLayout.draw(canvas);
                canvas.restore();
                return;
            }
            return;
        }
        float blockTop = (((float) getHeight()) - totalHeight) / 2.0f;
        canvas.save();
        canvas.translate(padding, blockTop);
        lyricStrokeLayout.draw(canvas);
        lyricLayout.draw(canvas);
        canvas.restore();
        if (singerLayout != null) {
            canvas.save();
            // Singer top is blockTop plus the lyric height plus the same 16 scaled dp spacing
            // counted in totalHeight, which keeps the block centered.
            canvas.translate(padding, DisplayUtils.dpToPx(context, DisplayUtils.getScale(context) * 16.0f) + (blockTop + ((float) lyricLayout.getHeight())));
            singerStrokeLayout.draw(canvas);
            singerLayout.draw(canvas);
            canvas.restore();
        }
    }

    public final void setLyric(String lyric, String singer) {
        // Nulls become empty strings so onDraw can call isEmpty and build layouts without null
        // text.
        if (lyric == null) {
            lyric = "";
        }
        this.lyric = lyric;
        if (singer == null) {
            singer = "";
        }
        this.singer = singer;
        // The style is re-picked only for a non-empty lyric, so clearing the lyric keeps the last
        // color and font. applyPaints still runs and picks up orientation or preference changes.
        if (!lyric.isEmpty()) {
            loadStyle();
        }
        applyPaints();
    }

    public void setVisible(boolean visible) {
        // Skips invalidate when nothing changes.
        if (this.visible == visible) {
            return;
        }
        this.visible = visible;
        invalidate();
    }
}
