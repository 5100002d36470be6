/*
 * Loads a Typeface from an asset path or a file path and keeps it in a static map keyed by the
 * identifier alone. Later calls with the same identifier, whether asset or file, return the stored
 * object.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public abstract class TypefaceCache {
    public static final HashMap cache = new HashMap<>();

    public static Typeface loadTypeface(Context context, String identifier, boolean isAsset) {
        if (cache.containsKey(identifier)) {
            return (Typeface) cache.get(identifier);
        }
        try {
            Typeface typeface;
            if (isAsset) {
                typeface = Typeface.createFromAsset(context.getAssets(), identifier);
            } else {
                typeface = Typeface.createFromFile(identifier);
            }
            cache.put(identifier, typeface);
            return typeface;
        } catch (Exception e) {
            return null;
        }
    }
}
