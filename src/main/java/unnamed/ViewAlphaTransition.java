/*
 * Reads and writes a view's alpha, preferring transition alpha and falling back to plain alpha
 * when that method is missing at run time.
 */
package unnamed;

import android.view.View;

public abstract class ViewAlphaTransition extends BaseSettings {

    /**
     * Shared by every instance; the first NoSuchMethodError clears it for the process, after which
     * only plain alpha is used.
     */
    public static boolean transitionAlphaSupported = true;

    public ViewAlphaTransition() {
        super(25, null);
    }

    public float getViewAlpha(View view) {
        if (transitionAlphaSupported) {
            try {
                return view.getTransitionAlpha();
            } catch (NoSuchMethodError e) {
                transitionAlphaSupported = false;
            }
        }
        return view.getAlpha();
    }

    public void setViewAlpha(View view, float alpha) {
        if (transitionAlphaSupported) {
            try {
                view.setTransitionAlpha(alpha);
            } catch (NoSuchMethodError e) {
                transitionAlphaSupported = false;
                view.setAlpha(alpha);
            }
        } else {
            view.setAlpha(alpha);
        }
    }
}
