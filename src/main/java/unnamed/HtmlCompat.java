package unnamed;

import android.text.Html;
import android.text.Spanned;

/**
 * Static pass-throughs to android.text.Html with identical arguments and results; nothing is added
 * or checked, so Html's own handling applies.
 */
public abstract class HtmlCompat
{
    /**
     * Same as {@link Html#fromHtml(String, int, Html.ImageGetter, Html.TagHandler)}.
     */
    public static Spanned fromHtmlWithHandlers(
            String source, int flags,
            Html.ImageGetter imageGetter, Html.TagHandler tagHandler)
    {
        return Html.fromHtml(source, flags, imageGetter, tagHandler);
    }

    /**
     * Same as {@link Html#fromHtml(String, int)}.
     */
    public static Spanned fromHtml(String source, int flags)
    {
        return Html.fromHtml(source, flags);
    }

    /**
     * Same as {@link android.text.Html#toHtml(Spanned, int)}.
     */
    public static String toHtml(Spanned text, int option)
    {
        return Html.toHtml(text, option);
    }
}
