/*
 * Turns a Double threshold and target into a double. The result starts as fallbackFunction applied
 * to input. It is then replaced by PitchMapper.solveInverse(target, r), where r is 4.5 at
 * thresholds of 7.0 or more and 3.0 from 3.0 up to 7.0. Below 3.0, r is the threshold itself, but
 * only when gainFunction yields a PitchMapper whose linkedFn returns non-null for input.
 */
package unnamed;

import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Uses fixed ratios when the threshold is at least 7.0 or 3.0, the threshold itself when the
 * linked function yields a value, and the fallback function's result otherwise.
 */
public final class ThresholdBiFunction implements BiFunction {
    public final Function fallbackFunction;
    public final ColorWheel input;
    public final Function gainFunction;

    public ThresholdBiFunction(Function fallbackFunction,
                        ColorWheel input,
                        Function gainFunction) {
        this.fallbackFunction = fallbackFunction;
        this.input = input;
        this.gainFunction = gainFunction;
    }

    @Override
    public final Object apply(Object thr, Object val) {
        Double threshold = (Double) thr;
        Double target = (Double) val;

        // The fallback is computed on every call, even when a branch below overrides it.
        double result = (Double) this.fallbackFunction.apply(this.input);

        if (threshold >= 7.0) {
            result = PitchMapper.solveInverse(target, 4.5);
        } else if (threshold >= 3.0) {
            result = PitchMapper.solveInverse(target, 3.0);
        } else if (gainFunction != null && gainFunction.apply(input) != null
                && ((PitchMapper) gainFunction.apply(input)).linkedFn != null
                && ((PitchMapper) gainFunction.apply(input)).linkedFn.apply(input) != null) {
            result = PitchMapper.solveInverse(target, threshold);
        }
        return result;
    }
}
