/*
 * Mutable record for one item: its layout parameters, saved Bundle, presenter, content and footer
 * views, owner, decorator, five boolean flags and bounds; having no methods, it leaves consistency
 * to callers.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

public final class ItemState {
    public Item layoutParams;
    public Bundle savedState;
    public MenuPresenter adapter;
    public View contentView;
    public ActionModeFrameLayout owner;
    public View footerView;
    public Decorator decorator;
    public boolean selected;
    public boolean expanded;
    public boolean visible;
    public boolean enabled;
    public boolean focused;
    public int left;
    public int top;
    public int right;
    public int bottom;
}
