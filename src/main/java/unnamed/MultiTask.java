/*
 * Runnable that carries three untyped arguments and a kind selecting the action to run. Kind 0
 * delivers a font, and kind 1 hands a value to a Consumer. Kind 2 runs a Callable and posts its
 * result back as a kind-1 task. Kind 3 drives an app-bar fling frame by frame. Kind 4 repositions
 * a badge. Any other kind reports a calibrated note to the mic calibration wizard.
 */
package unnamed;

import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.Consumer;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.badge.BadgeDrawable;

import java.util.Locale;
import java.util.concurrent.Callable;

public final class MultiTask implements Runnable
{
	public final Object arg1;
	public final Object arg2;
	public final Object arg3;
	public final int kind;

	public MultiTask(Object first, Object second, Object third, int kind)
	{
		this.kind = kind;
		this.arg1 = first;
		this.arg2 = second;
		this.arg3 = third;
	}

	@Override
	public final void run()
	{
		Object first = arg1;
		Object third = arg3;
		Object second = arg2;

		switch(kind)
		{
		case 0:
			ResourcesCompat.FontCallback coroutineListener = ((ResourcesCompat.FontCallback) second);
			Typeface typeface = ((Typeface) third);
			// A null font callback is skipped, so the font is simply dropped.
			if (coroutineListener != null)
				coroutineListener.onFontRetrieved(typeface);
			break;
		case 1:
			Consumer callback = ((Consumer) second);
			callback.accept(third);
			break;
		case 2:
			Object result = null;

			try
			{
				// Any exception from the Callable is swallowed, so the consumer then receives
				// null.
				result = ((Callable) second).call();
			}
			catch (Exception exception)
			{
			}

			Consumer resultCallback = ((Consumer) third);
			((Handler) first).post(new MultiTask(this, resultCallback, result, 1));
			break;
		case 3:
			View view = ((View) (third));
			if (view != null)
			{
				AppBarLayout.Behavior headerBehavior = ((AppBarLayout.Behavior) first);
				OverScroller scroller = ((OverScroller) second);
				if (scroller != null)
				{
					// While the scroller is still moving, the header offset follows it and the
					// task reposts itself for the next animation frame.
					if (scroller.computeScrollOffset())
					{
						int currentY = scroller.getCurrY();
						headerBehavior.setTopAndBottomOffset(currentY);
						ViewCompat.postOnAnimation(view, this);
					}
					else
					{
						AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) headerBehavior;
						AppBarLayout appBar = (AppBarLayout) view;
						if (appBar.isLiftOnScroll())
						{
							// When the fling ends, a lift-on-scroll bar is lifted only if its
							// offset is negative.
							appBar.setLifted(behavior.getTopAndBottomOffset() < 0);
						}
					}
				}
			}
			break;
		case 4:
			BadgeDrawable attacher = ((BadgeDrawable) first);
			attacher.updateBadgeCoordinates((View) second, (FrameLayout) third);
			break;
		default:
			NoteReading keyboardListener = (NoteReading) second;
			// Equal-tempered pitch relative to note 69 at 440 Hz. Note 81 gives 2^(12/12) × 440 =
			// 880 Hz, and note 57 gives 220 Hz.
			double pow = Math.pow(2.0d, (keyboardListener.note - 69.0F) / 12.0d) * 440.0d;

			Locale locale = Locale.US;
			Object[] args = new Object[5];
			args[0] = NoteNames.noteName(keyboardListener.note);
			args[1] = Double.valueOf(pow);
			args[2] = Float.valueOf(100.0f * keyboardListener.followRatio);
			String empty = "";
			// The octave clause appears only above a 2% octave-off ratio; 0.1 becomes ", 10% read
			// an octave off".
			args[3] = keyboardListener.octaveOffRatio > 0.02f ? String.format(locale, ", %.0f%% read an octave off", Float.valueOf(100.0f * keyboardListener.octaveOffRatio)) : empty;
			args[4] = keyboardListener.levelDb;

			String format = String.format(locale, "%s (%.0f Hz). Followed %.0f%% of the time%s. Level %.0f dBFS.", args);
			// A reading counts as confident only with at least 85% follow, at most 5% octave-off,
			// and no extra message in the third argument.
			boolean confident = keyboardListener.followRatio >= 0.85f && keyboardListener.octaveOffRatio <= 0.05f && ((String) third) == null;
			String hint = empty;

			if (!confident)
			{
				RetryStep retryStep = ((RetryStep) first);
				int phase = retryStep.phase;
				// Hints apply only to unconfident readings in phase 6 or phase 9.
				if (phase == 6)
				{
					hint = " The new settings will listen longer and more sensitively for low notes.";
				}
				else if (phase == 9)
				{
					hint = " The sensitivity will be set to catch this.";
				}
			}

			int color = confident ? -16711800 : -26624;

			RetryStep retryStep = ((RetryStep) first);
			MicCalibrationWizard wizard = retryStep.wizard;
			StringBuilder builder = new StringBuilder();
			int stepDuration = retryStep.phase;
			// Phase 6 gets the "Lowest" prefix, phase 7 gets "Highest", and every other phase gets
			// "Soft note".
			builder.append(stepDuration == 6 ? "Lowest: " : stepDuration == 7 ? "Highest: " : "Soft note: ");
			builder.append(format);
			builder.append(hint);
			builder.append((String) third != null ? (String) third : empty);
			wizard.setStatus(color, builder.toString());

			MicCalibrationWizard nextWizard = retryStep.wizard;
			// NEXT moves on from the current phase, and AGAIN wraps a kind-9 CalibrationTask that
			// carries this task.
			nextWizard.setButtons("NEXT", nextWizard.nextStepAction(stepDuration), "AGAIN", nextWizard.wrapTask(new CalibrationTask(9, this)), null, null);
			break;
		}
	}
}
