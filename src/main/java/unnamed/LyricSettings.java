/*
 * Reads lyric display preferences from the "lyric_settings" SharedPreferences file and maps a
 * numeric font ID to a bold Typeface. Each getter returns a built-in default when its key is
 * absent. Colors are packed ARGB ints from Color.parseColor, so palette entries, defaults and
 * stored values compare as plain ints. The getters keep no state and open the preferences afresh
 * on every call, so they can be called in any order from any Context of the app.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import java.io.File;

public abstract class LyricSettings {

    /**
     * Twenty fixed choices at indices 0 to 19. Entry 0 equals defaultColor, and entry 13 equals
     * the default that getCustomBottomColor returns.
     */
    public static final int[] colorPalette = {
            Color.parseColor("#0000FF"), Color.parseColor("#FF0000"), Color.parseColor("#4CAF50"),
            Color.parseColor("#FDD835"), Color.parseColor("#00BCD4"), Color.parseColor("#FF00FF"),
            Color.parseColor("#FF5722"), Color.parseColor("#795548"), Color.parseColor("#607D8B"),
            Color.parseColor("#E91E63"), Color.parseColor("#9C27B0"), Color.parseColor("#3F51B5"),
            Color.parseColor("#FFC107"), Color.parseColor("#8BC34A"), Color.parseColor("#4682B4"),
            Color.parseColor("#D2691E"), Color.parseColor("#008080"), Color.parseColor("#FF4500"),
            Color.parseColor("#2E8B57"), Color.parseColor("#8A2BE2")
    };

    /**
     * Same value as colorPalette[0].
     */
    public static final int defaultColor = Color.parseColor("#0000FF");

    /**
     * Mode 0 is Context.MODE_PRIVATE. Portrait defaults to 42, and the landscape default of 63
     * below is 1.5 times that.
     */
    public static float getLyricFontSizePortrait(Context ctx) {
        return ctx.getSharedPreferences("lyric_settings", 0).getFloat("lyric_font_size_portrait", 42.0f);
    }

    public static float getLyricFontSizeLandscape(Context ctx) {
        return ctx.getSharedPreferences("lyric_settings", 0).getFloat("lyric_font_size_landscape", 63.0f);
    }

    /**
     * Both boolean settings default to true, so four-line portrait layout and shadows stay on
     * until false is stored.
     */
    public static boolean isLyricFourLinePortrait(Context ctx) {
        return ctx.getSharedPreferences("lyric_settings", 0).getBoolean("lyric_four_line_portrait", true);
    }

    public static boolean isLyricShowShadow(Context ctx) {
        return ctx.getSharedPreferences("lyric_settings", 0).getBoolean("lyric_show_shadow", true);
    }

    /**
     * The default -1 is 0xFFFFFFFF as an ARGB int, which is opaque white, so an unset value reads
     * the same as a stored white.
     */
    public static int getSelectSongColor(Context ctx) {
        return ctx.getSharedPreferences("lyric_settings", 0).getInt("select_song_color", -1);
    }

    public static String getSelectSongText(Context ctx) {
        return ctx.getSharedPreferences("lyric_settings", 0).getString("select_song_text", "Select a Song");
    }

    public static int getCustomBottomColor(Context ctx) {
        return ctx.getSharedPreferences("lyric_settings", 0).getInt("custom_bottom_color", Color.parseColor("#8BC34A"));
    }

    /**
     * Returns "" rather than null when nothing is stored, so callers can test length without a
     * null check.
     */
    public static String getCustomBottomText(Context ctx) {
        return ctx.getSharedPreferences("lyric_settings", 0).getString("custom_bottom_text", "");
    }

    /**
     * Falls back in two steps: the orientation key, then the shared "countdown_image_size" key,
     * then 2.2. For example, if only countdown_image_size is stored as 3.0, both the portrait and
     * landscape getters return 3.0. If neither key is stored, they return 2.2.
     */
    public static float getCountdownImageSizePortrait(Context ctx) {
        float fallback = ctx.getSharedPreferences("lyric_settings", 0).getFloat("countdown_image_size", 2.2f);
        return ctx.getSharedPreferences("lyric_settings", 0).getFloat("countdown_image_size_portrait", fallback);
    }

    public static float getCountdownImageSizeLandscape(Context ctx) {
        float fallback = ctx.getSharedPreferences("lyric_settings", 0).getFloat("countdown_image_size", 2.2f);
        return ctx.getSharedPreferences("lyric_settings", 0).getFloat("countdown_image_size_landscape", fallback);
    }

    /**
     * Returns a face for every fontID, because each branch replaces a null load result with a
     * system face. customFontPath is read only for ID 19.
     */
    public static Typeface getTypeface(int fontID, Context ctx, String customFontPath) {
        Typeface fontTypeface = null;

        // IDs 0 to 18, except 3, load a bundled path and pass true to TypefaceCache. ID 3 uses the
        // system serif family with no file. ID 19 loads a user path and passes false.
        switch (fontID) {
            case 0:
                fontTypeface = TypefaceCache.loadTypeface(ctx, "title_singer_interlude_text.ttf", true);
                // If the font fails to load, it falls back to the default bold face. Cases 8 to 18
                // do the same.
                if (fontTypeface == null) fontTypeface = Typeface.DEFAULT_BOLD;
                break;
            case 1: // Roboto
                fontTypeface = TypefaceCache.loadTypeface(ctx, "fonts/roboto_bold.ttf", true);
                // Cases 1 and 4 to 7 fall back to the bold sans-serif family instead of
                // DEFAULT_BOLD.
                if (fontTypeface == null) fontTypeface = Typeface.create("sans-serif", Typeface.BOLD);
                break;
            case 2: // Noto CJK
                fontTypeface = TypefaceCache.loadTypeface(ctx, "fonts/noto_cjk_bold.ttf", true);
                // CJK text falls back to the sans-serif-cjk family, so glyph coverage stays close
                // to the bundled font.
                if (fontTypeface == null) fontTypeface = Typeface.create("sans-serif-cjk", Typeface.BOLD);
                break;
            case 3: // Serif
                fontTypeface = Typeface.create(Typeface.SERIF, Typeface.BOLD);
                break;
            case 4: // Arial
                fontTypeface = TypefaceCache.loadTypeface(ctx, "fonts/arial.ttf", true);
                if (fontTypeface == null) fontTypeface = Typeface.create("sans-serif", Typeface.BOLD);
                break;
            case 5: // Tahoma
                fontTypeface = TypefaceCache.loadTypeface(ctx, "fonts/tahoma.ttf", true);
                if (fontTypeface == null) fontTypeface = Typeface.create("sans-serif", Typeface.BOLD);
                break;
            case 6: // Calibri
                fontTypeface = TypefaceCache.loadTypeface(ctx, "fonts/calibri.ttf", true);
                if (fontTypeface == null) fontTypeface = Typeface.create("sans-serif", Typeface.BOLD);
                break;
            case 7:
                fontTypeface = TypefaceCache.loadTypeface(ctx, "fonts/sf.ttf", true);
                if (fontTypeface == null) fontTypeface = Typeface.create("sans-serif", Typeface.BOLD);
                break;
            case 8:
                fontTypeface = TypefaceCache.loadTypeface(ctx, "fonts/210_hayanbunpil.ttf", true);
                if (fontTypeface == null) fontTypeface = Typeface.DEFAULT_BOLD;
                break;
            case 9: // Comic
                fontTypeface = TypefaceCache.loadTypeface(ctx, "fonts/comic_neue_angular.ttf", true);
                if (fontTypeface == null) fontTypeface = Typeface.DEFAULT_BOLD;
                break;
            case 10: // Fredoka
                fontTypeface = TypefaceCache.loadTypeface(ctx, "fonts/fredoka.ttf", true);
                if (fontTypeface == null) fontTypeface = Typeface.DEFAULT_BOLD;
                break;
            case 11: // Genshin
                fontTypeface = TypefaceCache.loadTypeface(ctx, "fonts/genshin.ttf", true);
                if (fontTypeface == null) fontTypeface = Typeface.DEFAULT_BOLD;
                break;
            case 12: // Alien
                fontTypeface = TypefaceCache.loadTypeface(ctx, "fonts/the_alien.ttf", true);
                if (fontTypeface == null) fontTypeface = Typeface.DEFAULT_BOLD;
                break;
            case 13: // Radio Canada
                fontTypeface = TypefaceCache.loadTypeface(ctx, "fonts/RadioCanada-Bold.ttf", true);
                if (fontTypeface == null) fontTypeface = Typeface.DEFAULT_BOLD;
                break;
            case 14: // Dyna Puff
                fontTypeface = TypefaceCache.loadTypeface(ctx, "fonts/DynaPuff-Regular.ttf", true);
                if (fontTypeface == null) fontTypeface = Typeface.DEFAULT_BOLD;
                break;
            case 15: // Merienda
                fontTypeface = TypefaceCache.loadTypeface(ctx, "fonts/Merienda-Black.ttf", true);
                if (fontTypeface == null) fontTypeface = Typeface.DEFAULT_BOLD;
                break;
            case 16: // Basic
                fontTypeface = TypefaceCache.loadTypeface(ctx, "fonts/Basic-Regular.ttf", true);
                if (fontTypeface == null) fontTypeface = Typeface.DEFAULT_BOLD;
                break;
            case 17: // Cute Rabbit
                fontTypeface = TypefaceCache.loadTypeface(ctx, "fonts/THE_Cute_Rabbit.TTF", true);
                if (fontTypeface == null) fontTypeface = Typeface.DEFAULT_BOLD;
                break;
            case 18: // THE Normal
                fontTypeface = TypefaceCache.loadTypeface(ctx, "fonts/THE_Normal.TTF", true);
                if (fontTypeface == null) fontTypeface = Typeface.DEFAULT_BOLD;
                break;
            case 19: // Custom
                // The path is checked for null and for existence before loading, so an unset path
                // or a deleted file goes straight to DEFAULT_BOLD without a load attempt.
                if (customFontPath != null && new File(customFontPath).exists()) {
                    fontTypeface = TypefaceCache.loadTypeface(ctx, customFontPath, false);
                }
                if (fontTypeface == null) fontTypeface = Typeface.DEFAULT_BOLD;
                break;
            default:
                // This repeats case 0, so out-of-range IDs such as -1 or 20 get the same face as
                // ID 0.
                fontTypeface = TypefaceCache.loadTypeface(ctx, "title_singer_interlude_text.ttf", true);
                if (fontTypeface == null) fontTypeface = Typeface.DEFAULT_BOLD;
                break;
        }

        // Apply bold to all fonts
        if (fontTypeface != null) {
            // BOLD is requested again even for faces that are already bold, such as the fallbacks,
            // so every branch returns a face with the BOLD style.
            fontTypeface = Typeface.create(fontTypeface, Typeface.BOLD);
        }

        return fontTypeface;
    }
}
