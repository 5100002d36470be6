/*
 * Serves several window and menu callback roles, with mode choosing the menu behaviour. In mode 3,
 * a menu opening is forwarded to the window callback, and a menu closing goes to
 * host.closeActionMenu. In other modes, the PanelState holding the closed menu is found and
 * closed. onApplyWindowInsets lets the host adjust the top inset for its status guard and rebuilds
 * the insets if needed. It then dispatches them to the view.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import java.util.WeakHashMap;

public final class WindowCallbackHelper implements MenuPresenterCallback, PanelListener, FrameAttachListener, ItemCallback {
    /**
     * Fixed at construction. Only the two menu callbacks read it: 3 selects the action-menu
     * behaviour, and every other value selects the panel behaviour.
     */
    public final int mode;

    public WindowCallbackHelper(WindowDelegate host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    public final WindowDelegate host;

    @Override
    public final boolean onOpenSubMenu(MenuModel menu) {
        switch (mode) {
            case 3:
                Window.Callback cb = host.window.getCallback();
                if (cb != null) {
                    cb.onMenuOpened(108, menu);
                }
                return true;
            default:
                if (menu == menu.getRootMenu()) {
                    if (host.hasActionBar) {
                        Window.Callback cb2 = host.window.getCallback();
                        if (cb2 != null && !host.destroyed) {
                            cb2.onMenuOpened(108, menu);
                        }
                    }
                }
                return true;
        }
    }

    @Override
    public final void onCloseMenu(MenuModel menu, boolean closeAll) {
        switch (mode) {
            case 3:
                host.closeActionMenu(menu);
                break;
            default:
                // A sub-menu is replaced by its root before the search, because panels are matched
                // against the root menu.
                MenuModel target = menu;
                MenuModel root = target.getRootMenu();
                boolean isSubMenu = root != target;
                WindowDelegate delegate = host;
                if (isSubMenu) {
                    target = root;
                }
                PanelState[] panels = delegate.panels;
                int length = panels != null ? panels.length : 0;
                PanelState panel = null;
                int i2 = 0;
                // Linear scan in which the first panel holding the target menu wins. A null panels
                // array or no match closes nothing.
                while (i2 < length) {
                    PanelState candidate = panels[i2];
                    if (candidate != null) {
                        if (candidate.menu == target) {
                            panel = candidate;
                            break;
                        }
                    }
                    i2++;
                }
                if (panel != null) {
                    if (isSubMenu) {
                        // A sub-menu closing reports the root menu and closes its panel completely
                        delegate.onPanelClosed(panel.featureId, panel, root);
                        delegate.closePanel(panel, true);
                    } else {
                        // A root menu closes only its own panel, passing the caller's closeAll
                        // flag through.
                        delegate.closePanel(panel, closeAll);
                    }
                }
                return;
        }
    }

    @Override
    public final WindowInsetsWrapper onApplyWindowInsets(View view, WindowInsetsWrapper insets) {
        int top = insets.getTop();
        // updateStatusGuard returns the top inset the content should use. New insets are built
        // only when that value differs, with the top replaced and the other sides kept. For
        // example, top 63 guarded to 0 becomes (left, 0, right, bottom).
        int guardedTop = host.updateStatusGuard(insets, null);
        if (top != guardedTop) {
            int left = insets.getLeft();
            int right = insets.getRight();
            int bottom = insets.getBottom();
            int sdkInt = Build.VERSION.SDK_INT;
            InsetsBuilder builder;
            if (sdkInt >= 30) {
                builder = new InsetsBuilderApi30(insets);
            } else if (sdkInt >= 29) {
                builder = new InsetsBuilderApi29(insets);
            } else {
                builder = new InsetsBuilderLegacy(insets);
            }
            builder.setSystemWindowInsets(InsetValues.of(left, guardedTop, right, bottom));
            insets = builder.build();
        }
        WeakHashMap weakHashMap = ViewTransitionCache.viewCache;
        WindowInsets windowInsets = insets.toWindowInsets();
        // Without platform WindowInsets to dispatch, the wrapper is returned as it is, including
        // any rebuilt top.
        if (windowInsets == null) {
            return insets;
        }
        WindowInsets onApplyWindowInsets = ViewInsetsDispatcher.onApplyWindowInsets(view, windowInsets);
        // The incoming wrapper is kept when the view returns equal insets; otherwise the view's
        // result is wrapped again for that view.
        return onApplyWindowInsets.equals(windowInsets)
                ? insets
                : WindowInsetsWrapper.fromWindowInsets(view, onApplyWindowInsets);
    }
}
