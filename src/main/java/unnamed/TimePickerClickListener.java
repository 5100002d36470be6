/*
 * Handles the three buttons of a MaterialTimePicker, chosen by action. Actions 0 and 1 first
 * notify every listener in the U0 or V0 collection with the clicked view, then call L(false,
 * false). Any other action flips n1 and then calls O with l1.
 */
package unnamed;

import android.view.View;

import com.google.android.material.timepicker.MaterialTimePicker;

import java.util.Iterator;

public final class TimePickerClickListener implements View.OnClickListener {
	public final int action;
	public final MaterialTimePicker picker;

	public TimePickerClickListener(MaterialTimePicker materialTimePicker, int i) {
		this.action = i;
		this.picker = materialTimePicker;
	}

	@Override
	public final void onClick(View view) {
		int i = this.action;
		int i2 = 0;
		MaterialTimePicker materialTimePicker = this.picker;
		switch (i) {
			case 0:
				Iterator it = materialTimePicker.U0.iterator();
				while (it.hasNext()) {
					((View.OnClickListener) it.next()).onClick(view);
				}
				materialTimePicker.L(false, false);
				return;
			case 1:
				Iterator it2 = materialTimePicker.V0.iterator();
				while (it2.hasNext()) {
					((View.OnClickListener) it2.next()).onClick(view);
				}
				materialTimePicker.L(false, false);
				return;
			default:
				// Toggles n1 between 0 and 1. Any value other than 0, not just 1, becomes 0.
				materialTimePicker.n1 = materialTimePicker.n1 == 0 ? 1 : i2;
				materialTimePicker.O(materialTimePicker.l1);
				return;
		}
	}
}
