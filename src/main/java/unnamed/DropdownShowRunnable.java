/*
 * Runs a deferred action on a dropdown list popup, chosen by mode. Mode 1 hides the list's
 * selection highlight and requests a relayout. Any other mode shows the popup again, but only when
 * all of these hold: its list exists, the list is attached to a window, it has more items than
 * child views, and the child count is within the popup's visible-item limit.
 */
package unnamed;

import java.util.WeakHashMap;

public final class DropdownShowRunnable implements Runnable {
    public final int mode;
    public final DropdownListPopup popup;

    public DropdownShowRunnable(DropdownListPopup popup, int mode) {
        this.mode = mode;
        this.popup = popup;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            default: {
                DropdownListPopup listHelper = this.popup;
                if (listHelper.dropDownList != null) {
                    WeakHashMap viewMap = ViewCompatTags.viewMap;
                    // For example, 20 items with 8 child views passes this check, and with
                    // maxVisibleItems of 10 the popup is shown again; 12 children would skip it.
                    if (ViewAttachHelper.isAttachedToWindow(listHelper.dropDownList) && listHelper.dropDownList.getCount() > listHelper.dropDownList.getChildCount()) {
                        int childCount = listHelper.dropDownList.getChildCount();
                        int maxVisibleItems = listHelper.maxVisibleItems;
                        if (childCount <= maxVisibleItems) {
                            // Input method mode 2 is PopupWindow's INPUT_METHOD_NOT_NEEDED, so
                            // showing the popup again does not bring up the soft keyboard.
                            listHelper.popupWindow.setInputMethodMode(2);
                            listHelper.show();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            case 1: {
                DropdownListPopup listHelper2 = this.popup;
                ContentView menuView = listHelper2.dropDownList;
                if (menuView != null) {
                    menuView.setListSelectionHidden(true);
                    menuView.requestLayout();
                    return;
                }
                return;
            }
        }
    }
}
