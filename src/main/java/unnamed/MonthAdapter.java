/*
 * Supplies day cells for one CalendarMonth to a grid. Positions before getDayOffset() and after
 * getLastPosition() are blank, and the rest map one-to-one to days 1 to daysInMonth. getItem,
 * getItemId and getView all derive their results from that offset and the month's column count.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivotro.android.R;

import java.util.Calendar;

public final class MonthAdapter extends BaseAdapter {

    /**
     * The largest WEEK_OF_MONTH the default calendar allows.
     */
    public static final int MAX_WEEKS = CalendarUtils.createCalendar(null).getMaximum(4);

    /**
     * DAY_OF_WEEK maximum plus DAY_OF_MONTH maximum minus 1. For a Gregorian calendar that is 7 +
     * 31 - 1 = 37 cells, enough for a 31-day month whose first day falls in the last column.
     */
    public static final int MAX_CELLS = CalendarUtils.createCalendar(null).getMaximum(7) + CalendarUtils.createCalendar(null).getMaximum(5) - 1;

    public final CalendarMonth month;
    public final DateSelector selector;

    public DayStyles dayStyles;

    public MonthAdapter(CalendarMonth calendarMonth, DateSelector dateSelector) {
        this.month = calendarMonth;
        this.selector = dateSelector;
        throw null;
    }

    /**
     * Counts the blank cells before day 1: the month calendar's DAY_OF_WEEK minus the first day of
     * the week, wrapped by the column count. A selector value of 0 or less falls back to the
     * calendar's own first day. Example: Monday (2) with Sunday first (1) gives 1, and Sunday (1)
     * with Monday first (2) gives -1 + 7 = 6.
     */
    public final int getDayOffset() {
        int firstDayOfWeek = this.selector.firstDayOfWeek;
        CalendarMonth month = this.month;
        int i = firstDayOfWeek;
        if (firstDayOfWeek <= 0) {
            i = month.calendar.getFirstDayOfWeek();
        }
        int i2 = month.calendar.get(7) - i;
        return i2 < 0 ? i2 + month.columns : i2;
    }

    @Override
    public final Long getItem(int i) {
        if (i < getDayOffset() || i > getLastPosition()) {
            return null;
        }
        // Example: with offset 3, position 5 gives day 3, set as DAY_OF_MONTH and returned as
        // epoch milliseconds.
        int dayOffset = (i - getDayOffset()) + 1;
        Calendar copyCalendar = CalendarUtils.copyCalendar(this.month.calendar);
        copyCalendar.set(5, dayOffset);
        return Long.valueOf(copyCalendar.getTimeInMillis());
    }

    public final int getLastPosition() {
        // Example: offset 3 in a 31-day month gives position 33.
        return (getDayOffset() + this.month.daysInMonth) - 1;
    }

    @Override
    public final int getCount() {
        // The count is the same for every month, so shorter months leave trailing blank cells.
        return MAX_CELLS;
    }

    @Override
    public final long getItemId(int i) {
        // Ids are row numbers; with 7 columns, positions 7 to 13 share id 1.
        return i / this.month.columns;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        Context context = viewGroup.getContext();
        if (this.dayStyles == null) {
            this.dayStyles = new DayStyles(context);
        }
        TextView textView = (TextView) view;
        if (view == null) {
            textView = (TextView) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mtrl_calendar_day, viewGroup, false);
        }
        int dayOffset = i - getDayOffset();
        // Cells outside the month are hidden and disabled, and day cells are made visible and
        // enabled. Both states are set each time because a recycled view may carry the other one.
        if (dayOffset < 0 || dayOffset >= this.month.daysInMonth) {
            textView.setVisibility(8);
            textView.setEnabled(false);
        } else {
            int i2 = dayOffset + 1;
            textView.setTag(this.month);
            // Formats the day number in the configured locale, so the digits follow the device
            // settings.
            textView.setText(String.format(textView.getResources().getConfiguration().locale, "%d", Integer.valueOf(i2)));
            textView.setVisibility(0);
            textView.setEnabled(true);
        }
        Long item = getItem(i);
        if (item != null) {
            item.longValue();
            if (textView != null) {
                textView.getContext();
                CalendarUtils.todayCalendar().getTimeInMillis();
                throw null;
            }
        }
        return textView;
    }
}
