/*
 * Reads lyric display settings from the "lyric_settings" shared preferences file and holds fixed
 * tables for colors and for style and banner-mode labels. Each getter opens that file by name and
 * returns the stored value, or a built-in default when the key is absent; some getters clamp or
 * check the range of the stored value. loadLyricTypeface turns a font index into a bold Typeface,
 * with a platform font as fallback. applyStyle turns an index into styleNames into a Typeface
 * style. The only shared state is the static constant arrays.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;

import java.io.File;

public abstract class LyricPrefs {
    
    /**
     * Twenty colors, parsed once when the class loads; entry 0 is the same blue as blueColor, and
     * entry 13 is the default returned by getCustomBottomColor.
     */
    public static final int[] palette = {Color.parseColor("#0000FF"), Color.parseColor("#FF0000"), Color.parseColor("#4CAF50"),
            Color.parseColor("#FDD835"), Color.parseColor("#00BCD4"), Color.parseColor("#FF00FF"), Color.parseColor("#FF5722"),
            Color.parseColor("#795548"), Color.parseColor("#607D8B"), Color.parseColor("#E91E63"), Color.parseColor("#9C27B0"),
            Color.parseColor("#3F51B5"), Color.parseColor("#FFC107"), Color.parseColor("#8BC34A"), Color.parseColor("#4682B4"), 
            Color.parseColor("#D2691E"),Color.parseColor("#008080"), Color.parseColor("#FF4500"), Color.parseColor("#2E8B57"), Color.parseColor("#8A2BE2")};
    public static final int blueColor = Color.parseColor("#0000FF");

    /**
     * Indexes here are the style argument of applyStyle: 0 leaves the typeface unchanged, and 1 to
     * 4 give a regular, bold, italic or bold-italic variant.
     */
    public static final String[] styleNames = new String[]{"Default", "Regular", "Bold", "Italic", "Bold Italic"};
    /**
     * Its length of 3 sets the range of modes that getInterludeBannerMode accepts.
     */
    public static final String[] bannerModeNames = new String[]{"Default", "Text only", "Image"};

    public static Typeface applyStyle(Typeface typeface, int style) {
        // Any style outside 1..4, including 0 ("Default") and negative values, returns the given
        // typeface unchanged, even if it is null.
        if (style > 0 && style <= 4) {
            final int typefaceStyle;
            switch (style) {
            // Because of the range check, only style 4 reaches this branch, and 3 is
            // Typeface.BOLD_ITALIC; the other cases map 3 to ITALIC (2), 2 to BOLD (1) and 1 to
            // NORMAL (0).
            default:
                typefaceStyle = 3;
                break;
            case 3:
                typefaceStyle = 2;
                break;
            case 2:
                typefaceStyle = 1;
                break;
            case 1:
                typefaceStyle = 0;
                break;
            }
            // A null typeface is replaced with Typeface.DEFAULT, so a chosen style still takes
            // effect when no font was given.
            return Typeface.create(typeface != null ? typeface : Typeface.DEFAULT, typefaceStyle);
        } else {
            return typeface;
        }
    }

    public static float getCountdownImageSizeLandscape(Context context) {
        // Mode 0 is Context.MODE_PRIVATE; every getter here opens the same file in the same way.
        SharedPreferences prefs = context.getSharedPreferences("lyric_settings", 0);
        // Falls back first to the orientation-neutral "countdown_image_size" key and then to 2.2,
        // so one stored value serves both orientations until an orientation-specific value is
        // written; unlike the interlude sizes, the result is not clamped.
        return prefs.getFloat("countdown_image_size_landscape", context.getSharedPreferences("lyric_settings", 0).getFloat("countdown_image_size", 2.2f));
    }

    public static float getCountdownImageSizePortrait(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("lyric_settings", 0);
        return prefs.getFloat("countdown_image_size_portrait", context.getSharedPreferences("lyric_settings", 0).getFloat("countdown_image_size", 2.2f));
    }

    public static int getCustomBottomColor(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("lyric_settings", 0);
        // The default green is palette[13].
        return prefs.getInt("custom_bottom_color", Color.parseColor("#8BC34A"));
    }

    public static String getCustomBottomText(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("lyric_settings", 0);
        // Returns an empty string, not null, when nothing is stored.
        return prefs.getString("custom_bottom_text", "");
    }

    public static float getLyricFontSizeLandscape(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("lyric_settings", 0);
        // The landscape default of 63 is 1.5 times the portrait default of 42 in
        // getLyricFontSizePortrait.
        return prefs.getFloat("lyric_font_size_landscape", 63f);
    }

    public static float getLyricFontSizePortrait(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("lyric_settings", 0);
        return prefs.getFloat("lyric_font_size_portrait", 42f);
    }

    public static boolean isLyricFourLinePortrait(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("lyric_settings", 0);
        return prefs.getBoolean("lyric_four_line_portrait", true);
    }

    public static float getInterludeImageSizeLandscape(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("lyric_settings", 0);
        // The stored scale is clamped to the range 0.5 to 3.0; for example, a stored 4.0 gives 3.0
        // and 0.2 gives 0.5, and when nothing is stored the result is 1.0.
        return Math.max(0.5f, Math.min(3.0f, prefs.getFloat("interlude_image_size_landscape", 1.0f)));
    }

    public static float getInterludeImageSizePortrait(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("lyric_settings", 0);
        return Math.max(0.5f, Math.min(3.0f, prefs.getFloat("interlude_image_size_portrait", 1.0f)));
    }

    public static int getInterludeBannerMode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("lyric_settings", 0);
        int mode = prefs.getInt("interlude_banner_mode", 0);
        // A stored mode outside 0..2, such as 3 or -1, falls back to 0 ("Default") instead of
        // being passed on as an invalid index.
        return (mode >= 0 && mode < bannerModeNames.length) ? mode : 0;
    }

    public static int getSelectSongColor(Context context) {
        // Defaults to white when no color has been saved.
        return context.getSharedPreferences("lyric_settings", 0).getInt("select_song_color", Color.WHITE);
    }

    public static String getSelectSongText(Context context) {
        return context.getSharedPreferences("lyric_settings", 0).getString("select_song_text", "Select a Song");
    }

    public static boolean isLyricShowShadow(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("lyric_settings", 0);
        return prefs.getBoolean("lyric_show_shadow", true);
    }

    /**
     * Index 19 loads the font file at customTypefacePath, and all other known indexes load a
     * bundled font by name. TypefaceCache gets true for bundled names and false for the custom
     * file path.
     */
    public static Typeface loadLyricTypeface(int typefaceIndex, Context context, String customTypefacePath) {
        Typeface tf = null;
        
        // In each case where TypefaceCache may return null, a platform font is assigned as
        // fallback, so tf is never null after the switch.
        switch (typefaceIndex) {
            case 0:
                tf = TypefaceCache.loadTypeface(context, "title_singer_interlude_text.ttf", true);
                if (tf == null) tf = Typeface.DEFAULT_BOLD;
                break;
            case 1:
                tf = TypefaceCache.loadTypeface(context, "fonts/roboto_bold.ttf", true);
                if (tf == null) tf = Typeface.create("sans-serif", Typeface.BOLD);
                break;
            case 2:
                tf = TypefaceCache.loadTypeface(context, "fonts/noto_cjk_bold.ttf", true);
                if (tf == null) tf = Typeface.create("sans-serif-cjk", Typeface.BOLD);
                break;
            case 3:
                // Index 3 uses the platform serif font directly and loads no file.
                tf = Typeface.create(Typeface.SERIF, Typeface.BOLD);
                break;
            case 4:
                tf = TypefaceCache.loadTypeface(context, "fonts/arial.ttf", true);
                if (tf == null) tf = Typeface.create("sans-serif", Typeface.BOLD);
                break;
            case 5:
                tf = TypefaceCache.loadTypeface(context, "fonts/tahoma.ttf", true);
                if (tf == null) tf = Typeface.create("sans-serif", Typeface.BOLD);
                break;
            case 6:
                tf = TypefaceCache.loadTypeface(context, "fonts/calibri.ttf", true);
                if (tf == null) tf = Typeface.create("sans-serif", Typeface.BOLD);
                break;
            case 7:
                tf = TypefaceCache.loadTypeface(context, "fonts/sf.ttf", true);
                if (tf == null) tf = Typeface.create("sans-serif", Typeface.BOLD);
                break;
            case 8:
                tf = TypefaceCache.loadTypeface(context, "fonts/210_hayanbunpil.ttf", true);
                if (tf == null) tf = Typeface.DEFAULT_BOLD;
                break;
            case 9:
                tf = TypefaceCache.loadTypeface(context, "fonts/comic_neue_angular.ttf", true);
                if (tf == null) tf = Typeface.DEFAULT_BOLD;
                break;
            case 10:
                tf = TypefaceCache.loadTypeface(context, "fonts/fredoka.ttf", true);
                if (tf == null) tf = Typeface.DEFAULT_BOLD;
                break;
            case 11:
                tf = TypefaceCache.loadTypeface(context, "fonts/genshin.ttf", true);
                if (tf == null) tf = Typeface.DEFAULT_BOLD;
                break;
            case 12:
                tf = TypefaceCache.loadTypeface(context, "fonts/the_alien.ttf", true);
                if (tf == null) tf = Typeface.DEFAULT_BOLD;
                break;
            case 13:
                tf = TypefaceCache.loadTypeface(context, "fonts/RadioCanada-Bold.ttf", true);
                if (tf == null) tf = Typeface.DEFAULT_BOLD;
                break;
            case 14:
                tf = TypefaceCache.loadTypeface(context, "fonts/DynaPuff-Regular.ttf", true);
                if (tf == null) tf = Typeface.DEFAULT_BOLD;
                break;
            case 15:
                tf = TypefaceCache.loadTypeface(context, "fonts/Merienda-Black.ttf", true);
                if (tf == null) tf = Typeface.DEFAULT_BOLD;
                break;
            case 16:
                tf = TypefaceCache.loadTypeface(context, "fonts/Basic-Regular.ttf", true);
                if (tf == null) tf = Typeface.DEFAULT_BOLD;
                break;
            case 17:
                tf = TypefaceCache.loadTypeface(context, "fonts/THE_Cute_Rabbit.TTF", true);
                if (tf == null) tf = Typeface.DEFAULT_BOLD;
                break;
            case 18:
                tf = TypefaceCache.loadTypeface(context, "fonts/THE_Normal.TTF", true);
                if (tf == null) tf = Typeface.DEFAULT_BOLD;
                break;
            case 19:
                // A null path or a missing file skips loading and falls through to DEFAULT_BOLD
                // below.
                if (customTypefacePath != null && new File(customTypefacePath).exists()) {
                    tf = TypefaceCache.loadTypeface(context, customTypefacePath, false);
                }
                if (tf == null) tf = Typeface.DEFAULT_BOLD;
                break;
            default:
                // Unknown indexes, negative or above 19, get the same font as index 0.
                tf = TypefaceCache.loadTypeface(context, "title_singer_interlude_text.ttf", true);
                if (tf == null) tf = Typeface.DEFAULT_BOLD;
                break;
        }
        
        // Always return a bold variant
        return tf != null ? Typeface.create(tf, Typeface.BOLD) : tf;
    }
}
