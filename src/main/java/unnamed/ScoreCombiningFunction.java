/*
 * Turns two Double arguments into a PitchMapper.solveInverse call on the second one. When lookup
 * maps source to a PitchMapper whose linkedFn also returns non-null for source, the second
 * parameter is fixed at 7.0. Otherwise it is the first argument with a floor of 7.0.
 */
package unnamed;

import java.util.function.BiFunction;
import java.util.function.Function;

public final class ScoreCombiningFunction implements BiFunction {
    public final Function lookup;
    public final ColorWheel source;

    public ScoreCombiningFunction(final Function lookup, final ColorWheel source) {
        this.lookup = lookup;
        this.source = source;
    }

    @Override
    public final Object apply(final Object first, final Object second) {
        final Function func = this.lookup;
        final ColorWheel thatInstance = this.source;
        final Double firstValue = (Double) first;
        final Double secondValue = (Double) second;
        double eTime;
        // Each check in this condition calls lookup again, so all of them rely on lookup giving
        // the same result for source. In the fallback, a first value of 5.0 gives 7.0 and 9.5
        // stays 9.5.
        if (func != null && (PitchMapper) func.apply(thatInstance) != null && ((PitchMapper) func.apply(thatInstance)).linkedFn != null && ((PitchMapper) func.apply(thatInstance)).linkedFn.apply(thatInstance) != null) {
            return PitchMapper.solveInverse(secondValue.doubleValue(), 7.0);
        } else {
            return PitchMapper.solveInverse(secondValue.doubleValue(), Math.max(7.0, firstValue.doubleValue()));
        }
    }
}
