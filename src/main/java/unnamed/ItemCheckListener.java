/*
 * Contract for reading and setting the checked state of a menu item.
 */
package unnamed;

import android.view.MenuItem;

public interface ItemCheckListener {
    boolean isChecked(MenuItem item);
    void setChecked(MenuItem item, boolean checked);
}
