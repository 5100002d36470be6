/*
 * Extends a list popup so that selection and hover events reach an optional listener, with nothing
 * happening while it is null. Its list is a hover-aware view that reports back to this popup. A
 * static initializer looks up PopupWindow's setTouchModal method by reflection once, when the
 * class loads.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.widget.PopupWindow;

import java.lang.reflect.Method;

public final class MenuPopup extends ListPopup implements MenuItemListener {
    public MenuItemListener listener;
    public static final Method setTouchModalMethod;
    static {
        Method method;
        try {
            // Looked up only on API 28 and below; newer levels, or a failed lookup, leave the
            // field null.
            if (Build.VERSION.SDK_INT <= 28) {
                method = PopupWindow.class.getDeclaredMethod("setTouchModal", Boolean.TYPE);
            } else {
                method = null;
            }
        } catch (NoSuchMethodException ignored) {
            method = null;
        }

        setTouchModalMethod = method;
    }

    public MenuPopup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public final void onMenuItemSelected(MenuModel menu, MenuItem item) {
        if (listener != null) {
            listener.onMenuItemSelected(menu, item);
        }
    }

    @Override
    public final void onItemHoverChanged(MenuModel menu, MenuItem2 item) {
        if (listener != null) {
            listener.onItemHoverChanged(menu, item);
        }
    }

    @Override
    public final PopupListView createMenuView(Context context, boolean flag) {
        HoverListView view = new HoverListView(context, flag);
        // Hover changes from the view come back here and are forwarded to listener.
        view.setHoverListener(this);
        return view;
    }
}
