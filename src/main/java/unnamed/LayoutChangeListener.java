/*
 * Responds to global layout passes for several popup owners, with mode choosing what type target
 * is. Modes 0 and 1 show their popups again while the anchor is still shown, and dismiss them once
 * it is not. Mode 2 is one-shot: it opens a spinner's popup if that popup is closed, then
 * unregisters itself. Any other mode requires an attached anchor with a visible area; it
 * remeasures and shows the popup, and otherwise dismisses it.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.WeakHashMap;

public final class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int mode;
    public final Object target;

    public LayoutChangeListener(int i, Object obj) {
        this.mode = i;
        this.target = obj;
    }

    @Override
    public final void onGlobalLayout() {
        switch (this.mode) {
            case 0: {
                MenuView bar = (MenuView) this.target;
                if (!bar.isShowing()) {
                    return;
                }
                ArrayList arrayList = bar.shownPopups;
                // Nothing happens when no popups are shown or when the first one is modal. Only
                // the first popup's modal flag is checked, even though every popup is shown again
                // below.
                if (arrayList.size() <= 0 || ((MenuPopupHelper) arrayList.get(0)).popup.modal) {
                    return;
                }
                View view = bar.anchorView;
                if (view == null || !view.isShown()) {
                    bar.dismiss();
                    return;
                }
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    ((MenuPopupHelper) it.next()).popup.show();
                }
                return;
            }
            case 1: {
                ListPopupHolder popup = (ListPopupHolder) this.target;
                if (!popup.isShowing()) {
                    return;
                }
                DropdownListPopup listHelper = popup.listPopup;
                // A modal popup is left as it is, even if its anchor has gone.
                if (listHelper.modal) {
                    return;
                }
                View anchor = popup.anchorView;
                if (anchor == null || !anchor.isShown()) {
                    popup.dismiss();
                    return;
                } else {
                    listHelper.show();
                    return;
                }
            }
            case 2: {
                AppCompatSpinner popup2 = (AppCompatSpinner) this.target;
                if (!popup2.getInternalPopup().isShowing()) {
                    int direction = SpinnerPositionUtils.getTextDirection(popup2);
                    int alignment = SpinnerPositionUtils.getTextAlignment(popup2);
                    popup2.spinnerPopup.show(direction, alignment);
                }
                ViewTreeObserver obs = popup2.getViewTreeObserver();
                if (obs != null) {
                    // Removing itself makes this listener single-use, so later layout passes don't
                    // reopen the spinner popup after the user closes it.
                    ViewTreeObserverCompat.removeOnGlobalLayoutListener(obs, this);
                    return;
                }
                return;
            }
            default: {
                PopupPresenter menuPopup = (PopupPresenter) this.target;
                View anchorDecoy = menuPopup.anchorView;
                WeakHashMap viewMap = ViewCompatTags.viewMap;
                // getGlobalVisibleRect fills visibleRect and returns false when no part of the
                // anchor is visible. A detached or fully clipped anchor therefore dismisses the
                // popup.
                if (!ViewAttachHelper.isAttachedToWindow(anchorDecoy) || !anchorDecoy.getGlobalVisibleRect(menuPopup.visibleRect)) {
                    menuPopup.dismiss();
                    return;
                } else {
                    menuPopup.measureContent();
                    menuPopup.show();
                    return;
                }
            }
        }
    }
}
