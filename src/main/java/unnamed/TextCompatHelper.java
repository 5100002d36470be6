/*
 * Static pass-throughs to platform text APIs for PrecomputedText, ICU digit strings and TextView
 * metrics.
 */
package unnamed;

import android.icu.text.DecimalFormatSymbols;
import android.text.PrecomputedText;
import android.widget.TextView;

public abstract class TextCompatHelper {
	public static CharSequence asCharSequence(PrecomputedText precomputedText) {
		// Returns the same object unchanged, typed as a CharSequence.
		return precomputedText;
	}

	public static String[] getDigitStrings(DecimalFormatSymbols decimalFormatSymbols) {
		return decimalFormatSymbols.getDigitStrings();
	}

	public static PrecomputedText.Params getTextMetricsParams(TextView textView) {
		return textView.getTextMetricsParams();
	}

	public static void setFirstBaselineToTopHeight(TextView textView, int i) {
		textView.setFirstBaselineToTopHeight(i);
	}
}
