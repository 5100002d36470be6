/*
 * A base for an ordered list of windows, each covering a run of periods. Subclasses supply counts,
 * lookups by index and uid, and fill caller-given WindowEntry and TimelineWindow objects.
 * Navigation in the base class depends on a repeat mode: 0 stops at the ends, 1 stays on the same
 * window, and 2 wraps around. Equality and hashing compare every window, every period and the
 * mode-0 window order.
 */
package unnamed;

import android.util.Pair;

public abstract class Timeline3 {
	public static final EmptyTimeline EMPTY = new EmptyTimeline();

	static {
		MediaUtil.toRadixString(0);
		MediaUtil.toRadixString(1);
		MediaUtil.toRadixString(2);
	}

	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Timeline3)) {
			return false;
		}
		Timeline3 timeline3 = (Timeline3) obj;
		// Comparing counts first avoids filling entries when the sizes differ.
		if (timeline3.getWindowCount() != getWindowCount() || timeline3.getPeriodCount() != getPeriodCount()) {
			return false;
		}
		WindowEntry window = new WindowEntry();
		TimelineWindow timelineWindow = new TimelineWindow();
		WindowEntry window2 = new WindowEntry();
		TimelineWindow timelineWindow2 = new TimelineWindow();
		// The scratch entries are reused on every pass, because getWindow and getPeriod fill the
		// object they are given.
		for (int i = 0; i < getWindowCount(); i++) {
			if (!getWindow(i, window, 0L).equals(timeline3.getWindow(i, window2, 0L))) {
				return false;
			}
		}
		for (int i2 = 0; i2 < getPeriodCount(); i2++) {
			if (!getPeriod(i2, timelineWindow, true).equals(timeline3.getPeriod(i2, timelineWindow2, true))) {
				return false;
			}
		}
		int firstWindowIndex = getFirstWindowIndex(true);
		if (firstWindowIndex != timeline3.getFirstWindowIndex(true)) {
			return false;
		}
		int lastWindowIndex = getLastWindowIndex(true);
		if (lastWindowIndex != timeline3.getLastWindowIndex(true)) {
			return false;
		}
		// Walks both timelines in mode-0 order from the first window to the last. An empty
		// timeline has -1 for both ends, so the walk is skipped.
		while (firstWindowIndex != lastWindowIndex) {
			int nextWindowIndexForRepeatMode = getNextWindowIndexForRepeatMode(firstWindowIndex, 0, true);
			if (nextWindowIndexForRepeatMode != timeline3.getNextWindowIndexForRepeatMode(firstWindowIndex, 0, true)) {
				return false;
			}
			firstWindowIndex = nextWindowIndexForRepeatMode;
		}
		return true;
	}

	public int getFirstWindowIndex(boolean z) {
		if (isEmpty()) {
			return -1;
		}
		return 0;
	}

	public int getLastWindowIndex(boolean z) {
		if (isEmpty()) {
			return -1;
		}
		return getWindowCount() - 1;
	}

	/**
	 * Returns i + 1 inside a window. At a window's last period it jumps to the first period of the
	 * next window under the repeat mode, or returns -1 when there is none. For example, in mode 2
	 * the last period of the last window leads to period 0.
	 */
	public final int getNextPeriodIndex(int i, TimelineWindow timelineWindow, WindowEntry window, int i2, boolean z) {
		int i3 = getPeriod(i, timelineWindow, false).windowIndex;
		if (getWindow(i3, window, 0L).lastPeriodIndex == i) {
			int nextWindowIndexForRepeatMode = getNextWindowIndexForRepeatMode(i3, i2, z);
			if (nextWindowIndexForRepeatMode == -1) {
				return -1;
			}
			return getWindow(nextWindowIndexForRepeatMode, window, 0L).firstPeriodIndex;
		}
		return i + 1;
	}

	/**
	 * For 3 windows, from index 2: mode 0 gives -1, mode 1 gives 2, and mode 2 gives 0. Any other
	 * mode throws IllegalStateException.
	 */
	public int getNextWindowIndexForRepeatMode(int i, int i2, boolean z) {
		if (i2 != 0) {
			if (i2 != 1) {
				if (i2 == 2) {
					return i == getLastWindowIndex(z) ? getFirstWindowIndex(z) : i + 1;
				}
				throw new IllegalStateException();
			}
			return i;
		}
		return i == getLastWindowIndex(z) ? -1 : i + 1;
	}

	/**
	 * Requires i to be in window range. A j equal to the sentinel means the window's default
	 * position, and null is returned when that is also unset.
	 */
	public final Pair getPeriodPosition(WindowEntry window, TimelineWindow timelineWindow, int i, long j, long j2) {
		Assertions.k(i, getWindowCount());
		getWindow(i, window, j2);
		if (j == -9223372036854775807L) {
			j = window.defaultPositionUs;
			if (j == -9223372036854775807L) {
				return null;
			}
		}
		int i2 = window.firstPeriodIndex;
		getPeriod(i2, timelineWindow, false);
		// Advances to the last period whose start is at or before j, and stops early on an exact
		// match. For example, with periods starting at 0, 100 and 200 and j = 150, it settles on
		// the period starting at 100.
		while (i2 < window.lastPeriodIndex && timelineWindow.positionInWindowUs != j) {
			int i3 = i2 + 1;
			if (getPeriod(i3, timelineWindow, false).positionInWindowUs > j) {
				break;
			}
			i2 = i3;
		}
		getPeriod(i2, timelineWindow, true);
		long j3 = j - timelineWindow.positionInWindowUs;
		long j4 = timelineWindow.durationUs;
		if (j4 != -9223372036854775807L) {
			// The offset is clamped to durationUs - 1 when the duration is known, and then floored
			// at 0. So 150 in a period of known duration 30 starting at 100 gives 29.
			j3 = Math.min(j3, j4 - 1);
		}
		Object uid = timelineWindow.uid;
		uid.getClass();
		return Pair.create(uid, Long.valueOf(Math.max(0L, j3)));
	}

	/**
	 * Mirrors the next-index rule. From the first window, mode 0 gives -1 and mode 2 wraps to the
	 * last window.
	 */
	public int getPreviousWindowIndexForRepeatMode(int i, int i2, boolean z) {
		if (i2 != 0) {
			if (i2 != 1) {
				if (i2 == 2) {
					return i == getFirstWindowIndex(z) ? getLastWindowIndex(z) : i - 1;
				}
				throw new IllegalStateException();
			}
			return i;
		}
		return i == getFirstWindowIndex(z) ? -1 : i - 1;
	}

	public final boolean isEmpty() {
		return getWindowCount() == 0;
	}

	public final int hashCode() {
		WindowEntry window = new WindowEntry();
		TimelineWindow timelineWindow = new TimelineWindow();
		// The seed 217 is 7 * 31. Window hashes, the period count, period hashes and the mode-0
		// window order are then folded in with factor 31, matching what equals compares.
		int windowCount = getWindowCount() + 217;
		for (int i = 0; i < getWindowCount(); i++) {
			windowCount = (windowCount * 31) + getWindow(i, window, 0L).hashCode();
		}
		int periodCount = (windowCount * 31) + getPeriodCount();
		for (int i2 = 0; i2 < getPeriodCount(); i2++) {
			periodCount = (periodCount * 31) + getPeriod(i2, timelineWindow, true).hashCode();
		}
		// The loop ends because mode 0 returns -1 after the last window. An empty timeline starts
		// at -1 and adds nothing.
		for (int firstWindowIndex = getFirstWindowIndex(true); firstWindowIndex != -1; firstWindowIndex = getNextWindowIndexForRepeatMode(firstWindowIndex, 0, true)) {
			periodCount = (periodCount * 31) + firstWindowIndex;
		}
		return periodCount;
	}

	public final Pair getPeriodPositionUs(WindowEntry window, TimelineWindow timelineWindow, int i, long j) {
		Pair periodPosition = getPeriodPosition(window, timelineWindow, i, j, 0L);
		// Unlike getPeriodPosition, this throws NullPointerException when the position resolves to
		// null.
		periodPosition.getClass();
		return periodPosition;
	}

	public final TimelineWindow getPeriodByIndex(int i, TimelineWindow timelineWindow) {
		return getPeriod(i, timelineWindow, false);
	}

	public TimelineWindow getPeriodByUid(Object obj, TimelineWindow timelineWindow) {
		// Looks the period up by uid, then fills the entry with its uid included.
		return getPeriod(getIndexOfPeriod(obj), timelineWindow, true);
	}

	public final void getWindowByIndex(int i, WindowEntry window) {
		getWindow(i, window, 0L);
	}

	public abstract int getIndexOfPeriod(Object obj);

	public abstract TimelineWindow getPeriod(int i, TimelineWindow timelineWindow, boolean z);

	public abstract int getPeriodCount();

	public abstract Object getUidOfPeriod(int i);

	public abstract WindowEntry getWindow(int i, WindowEntry window, long j);

	public abstract int getWindowCount();
}
