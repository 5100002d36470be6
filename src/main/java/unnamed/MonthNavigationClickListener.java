/*
 * Handles clicks that step a MaterialCalendar one month back (action 0) or forward (any other
 * action). It takes a position from the calendar's LinearLayoutManager, checks it against the list
 * bounds, and hands the month at that offset from the base month in months.d.L.L to the calendar's
 * L method.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.datepicker.MaterialCalendar;

import java.util.Calendar;

public final class MonthNavigationClickListener implements View.OnClickListener {
	public final int action;
	public final MaterialCalendar calendar;
	public final com.google.android.material.datepicker.c months;

	public MonthNavigationClickListener(MaterialCalendar materialCalendar, com.google.android.material.datepicker.c months, int i) {
		this.action = i;
		this.calendar = materialCalendar;
		this.months = months;
	}

	@Override
	public final void onClick(View view) {
		com.google.android.material.datepicker.c monthSource = this.months;
		MaterialCalendar materialCalendar = this.calendar;
		switch (action) {
			case 0: {
				// The position is one less than the layout manager's L0() result. It is applied
				// only when it is 0 or more, so a click at the first month does nothing.
				int previous = ((LinearLayoutManager) materialCalendar.L0.getLayoutManager()).L0() - 1;
				if (previous >= 0) {
					Calendar month = CalendarUtil.copyOf(monthSource.d.L.L);
					// Field 2 is Calendar.MONTH, so the position is added as a month offset. For
					// example, a base month of January and position 3 give April.
					month.add(2, previous);
					materialCalendar.L(new CalendarMonth(month));
				}
				return;
			}
			default: {
				int next = ((LinearLayoutManager) materialCalendar.L0.getLayoutManager()).K0() + 1;
				// The upper bound is the adapter's a() count, so a click at the last month does
				// nothing.
				if (next < materialCalendar.L0.getAdapter().a()) {
					Calendar month = CalendarUtil.copyOf(monthSource.d.L.L);
					month.add(2, next);
					materialCalendar.L(new CalendarMonth(month));
				}
				return;
			}
		}
	}
}
