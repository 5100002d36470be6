/*
 * Value object for the settings that shape text layout: a TextPaint, a text direction, a line
 * break strategy and a hyphenation frequency. It is built from those parts or copied from platform
 * PrecomputedText.Params. equals and hashCode read the paint's individual attributes rather than
 * its identity, so two different TextPaint instances with matching size, scale, skew, spacing,
 * flags, locales and typeface compare equal. Where APIs differ, locale lists are used from API 24
 * and a single locale below.
 */
package unnamed;

import android.os.Build;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;

public final class TextLayoutParams {

    public final int breakStrategy;

    public final int hyphenationFrequency;

    public final TextDirectionHeuristic textDir;

    public final TextPaint textPaint;

    public TextLayoutParams(TextPaint textPaint, TextDirectionHeuristic textDirectionHeuristic, int breakStrategy, int hyphenationFrequency) {
        // On API 29 and above the same settings also go through a platform params builder; the
        // built object is not stored.
        if (Build.VERSION.SDK_INT >= 29) {
            TextParamsHelper.build(TextParamsHelper.newParamsBuilder(textPaint).setBreakStrategy(breakStrategy).setHyphenationFrequency(hyphenationFrequency).setTextDirection(textDirectionHeuristic));
        }
        this.textPaint = textPaint;
        this.textDir = textDirectionHeuristic;
        this.breakStrategy = breakStrategy;
        this.hyphenationFrequency = hyphenationFrequency;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TextLayoutParams)) {
            return false;
        }
        TextLayoutParams textLayoutParams = (TextLayoutParams) obj;
        int sdkInt = Build.VERSION.SDK_INT;
        // The integer fields are compared first, before any paint attribute is read.
        if (this.breakStrategy != textLayoutParams.breakStrategy || this.hyphenationFrequency != textLayoutParams.hyphenationFrequency) {
            return false;
        }
        TextPaint textPaint = this.textPaint;
        // Font feature settings may be null, and TextUtils.equals treats two nulls as equal.
        if (textPaint.getTextSize() != textLayoutParams.textPaint.getTextSize() || textPaint.getTextScaleX() != textLayoutParams.textPaint.getTextScaleX() || textPaint.getTextSkewX() != textLayoutParams.textPaint.getTextSkewX() || textPaint.getLetterSpacing() != textLayoutParams.textPaint.getLetterSpacing() || !TextUtils.equals(textPaint.getFontFeatureSettings(), textLayoutParams.textPaint.getFontFeatureSettings()) || textPaint.getFlags() != textLayoutParams.textPaint.getFlags()) {
            return false;
        }
        // From API 24 whole locale lists are compared through PlatformHelper.localesEqual; older
        // releases compare the single text locale.
        if (sdkInt >= 24) {
            if (!PlatformHelper.localesEqual(textLayoutParams.textPaint.getTextLocales(), textPaint.getTextLocales())) {
                return false;
            }
        } else if (!textPaint.getTextLocale().equals(textLayoutParams.textPaint.getTextLocale())) {
            return false;
        }
        // Typefaces match when both are null or when equals says so.
        if (textPaint.getTypeface() == null) {
            if (textLayoutParams.textPaint.getTypeface() != null) {
                return false;
            }
        } else if (!textPaint.getTypeface().equals(textLayoutParams.textPaint.getTypeface())) {
            return false;
        }
        // Direction heuristics are compared by identity, not equals.
        return this.textDir == textLayoutParams.textDir;
    }

    @Override
    public final int hashCode() {
        int sdkInt = Build.VERSION.SDK_INT;
        int hyphenationFrequency = this.hyphenationFrequency;
        int breakStrategy = this.breakStrategy;
        TextDirectionHeuristic textDirectionHeuristic = this.textDir;
        TextPaint textPaint = this.textPaint;
        // Hashes the paint attributes together with the direction and both integers, picking the
        // locale list or the single locale by API level as equals does.
        if (sdkInt >= 24) {
            return ObjectUtils.hash(Float.valueOf(textPaint.getTextSize()), Float.valueOf(textPaint.getTextScaleX()), Float.valueOf(textPaint.getTextSkewX()), Float.valueOf(textPaint.getLetterSpacing()), Integer.valueOf(textPaint.getFlags()), textPaint.getTextLocales(), textPaint.getTypeface(), Boolean.valueOf(textPaint.isElegantTextHeight()), textDirectionHeuristic, Integer.valueOf(breakStrategy), Integer.valueOf(hyphenationFrequency));
        }
        return ObjectUtils.hash(Float.valueOf(textPaint.getTextSize()), Float.valueOf(textPaint.getTextScaleX()), Float.valueOf(textPaint.getTextSkewX()), Float.valueOf(textPaint.getLetterSpacing()), Integer.valueOf(textPaint.getFlags()), textPaint.getTextLocale(), textPaint.getTypeface(), Boolean.valueOf(textPaint.isElegantTextHeight()), textDirectionHeuristic, Integer.valueOf(breakStrategy), Integer.valueOf(hyphenationFrequency));
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("{");
        TextPaint textPaint = this.textPaint;
        sb.append("textSize=" + textPaint.getTextSize());
        sb.append(", textScaleX=" + textPaint.getTextScaleX());
        sb.append(", textSkewX=" + textPaint.getTextSkewX());
        int sdkInt = Build.VERSION.SDK_INT;
        sb.append(", letterSpacing=" + textPaint.getLetterSpacing());
        sb.append(", elegantTextHeight=" + textPaint.isElegantTextHeight());
        if (sdkInt >= 24) {
            sb.append(", textLocale=" + textPaint.getTextLocales());
        } else {
            sb.append(", textLocale=" + textPaint.getTextLocale());
        }
        sb.append(", typeface=" + textPaint.getTypeface());
        // Font variation settings appear only from API 26.
        if (sdkInt >= 26) {
            sb.append(", variationSettings=" + textPaint.getFontVariationSettings());
        }
        sb.append(", textDir=" + this.textDir);
        sb.append(", breakStrategy=" + this.breakStrategy);
        sb.append(", hyphenationFrequency=" + this.hyphenationFrequency);
        sb.append("}");
        return sb.toString();
    }

    /**
     * Copies the four values straight from the platform params.
     */
    public TextLayoutParams(PrecomputedText.Params params) {
        this.textPaint = params.getTextPaint();
        this.textDir = params.getTextDirection();
        this.breakStrategy = params.getBreakStrategy();
        this.hyphenationFrequency = params.getHyphenationFrequency();
    }
}
