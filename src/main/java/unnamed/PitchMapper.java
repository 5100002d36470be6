/*
 * Computes a value for a ColorWheel request from a set of functions, keeping it in a required
 * ratio to a linked mapper's value. evaluate starts from valueFn and moves it toward cutoffFn or
 * limitFn by the magnitude of the request's hue. It then derives lower and upper ratio bounds from
 * the mapper returned by linkedFn and hands everything to adjustSetting. adjustSetting clamps the
 * ratio, re-solves the value with solveInverse when clamping changed it, and keeps it at least 15
 * from the mapper found through thresholdFn.
 */
package unnamed;

import java.util.HashMap;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class PitchMapper
{


    public final Function lowerBound;
    public final Function upperBound;
    public final Function valueFn;
    public final Function scaleFn;
    public final Function linkedFn;
    public final Function cutoffFn;
    public final Function limitFn;
    public final Function thresholdFn;
    public final HashMap cache = new HashMap();

    /**
     * Arguments are stored crosswise: limitFn goes to linkedFn, thresholdFn to limitFn, and linked
     * to thresholdFn. scale is kept as scaleFn, so ContractHandler must be a Function.
     */
    public PitchMapper(Function lower, Function upper, Function valueFn, ContractHandler scale,
                       Function limitFn, Function cutoffFn, Function thresholdFn, Function linked)
    {
        this.lowerBound = lower;
        this.upperBound = upper;
        this.valueFn = valueFn;
        this.scaleFn = scale;
        this.linkedFn = limitFn;
        this.cutoffFn = cutoffFn;
        this.limitFn = thresholdFn;
        this.thresholdFn = linked;
    }

    /**
     * Finds a value whose ratio to frequency meets lower_threshold by trying a higher and a lower
     * candidate. Each candidate maps frequency with labLuminancePercent and scales it as (Y+5)·t−5
     * or (Y+5)/t−5. It then checks that the result stays within 0..100 and that its ratio is not
     * short by more than 0.04, and maps back with a ±0.4 margin. With Y 20 and t 3, the candidates
     * are 70 and about 3.33 before mapping back.
     */
    public static double solveInverse(double frequency, double lower_threshold)
    {
        double highestPercentage = -1;
        if (frequency < 0 || frequency > 100)
        {

        } else
        {

            double frequencyPercent = LabMath.labLuminancePercent(frequency);
            double newPercentageFrequency = (frequencyPercent + 5.0) * lower_threshold - 5.0;
            if (newPercentageFrequency < 0 || newPercentageFrequency > 100)
            {

            } else
            {

                double discrepancy = Math.abs(ContrastMath.handlePositif0_100(newPercentageFrequency, frequencyPercent)
                        - lower_threshold);
                if (ContrastMath.handlePositif0_100(newPercentageFrequency, frequencyPercent) < lower_threshold && discrepancy > 0.04)
                {

                } else
                {
                    highestPercentage = LabMath.labTransform(newPercentageFrequency / (double) 100) * 116.0 - 16.0 + (0.1 * 4.0);
                    if (highestPercentage < 0 || highestPercentage > 100)
                    {
                        highestPercentage = -1;
                    }
                }
            }
        }
        // With no valid higher candidate, the answer defaults to 100. A missing lower candidate
        // becomes 0 just below.
        if (highestPercentage < 0)
        {
            highestPercentage = 100;
        }
        double lowestPercentage = -1;
        if (frequency < 0 || frequency > 100)
        {

        } else
        {

            double frequencyPercent = LabMath.labLuminancePercent(frequency);
            double newPercentageFrequency = (frequencyPercent + 5.0) / lower_threshold - 5.0;
            if (newPercentageFrequency < 0 || newPercentageFrequency > 100)
            {

            } else
            {
                double discrepancy = Math.abs(ContrastMath.handlePositif0_100(frequencyPercent, newPercentageFrequency) - lower_threshold);
                if (ContrastMath.handlePositif0_100(frequencyPercent, newPercentageFrequency) < lower_threshold && discrepancy > 0.04)
                {

                } else
                {
                    lowestPercentage = LabMath.labTransform(newPercentageFrequency / (double) 100) * 116.0 - 16.0 - (0.1 * 4.0);
                    if (lowestPercentage < 0 || lowestPercentage > 100)
                    {
                        lowestPercentage = -1;
                    }
                }
            }
        }
        lowestPercentage = Math.max(0, lowestPercentage);
        double div = ContrastMath.ratioOfTones(highestPercentage, frequency);
        double lowDiv = ContrastMath.ratioOfTones(lowestPercentage, frequency);
        // Rounded inputs up to 60 prefer the higher candidate. They drop it only when it misses
        // the threshold, the lower one gives a strictly larger ratio, and the two are not both
        // short and within 0.1 of each other. Larger inputs take the lower candidate when it meets
        // the threshold or does at least as well.
        if (Math.round(frequency) <= 60)
        {
            boolean bothBigger = Math.abs(div - lowDiv) < 0.1 && div < lower_threshold && lowDiv < lower_threshold;
            if (div >= lower_threshold || div >= lowDiv || bothBigger)
                return highestPercentage;
            else
                return lowestPercentage;
        } else
        {
            if (lowDiv >= lower_threshold || lowDiv >= div)
                return lowestPercentage;
            else
                return highestPercentage;
        }
    }

    /**
     * Returns notes(request) unchanged when there is no scale mapper. Otherwise it asks
     * frequencyPercent for a target from the source-to-scale ratio and the value linked gives for
     * the scale mapper. It clamps the target's ratio between wheel's result (default 1) and
     * audioPlayer's result (default 21). It re-solves with solveInverse only when clamping changed
     * the ratio. Despite its name, max is the lower clamp.
     */
    public static double adjustSetting(ColorWheel request, Function notes, ValueSource linked, BiFunction frequencyPercent, Function scale, Function state,
                                       DefaultValue wheel, Function audioPlayer)
    {
        double sourceNotePercent = (Double) notes.apply(request);
        PitchMapper scaleFnPitch = null;
        if (scale == null) scaleFnPitch = null;
        else
            scaleFnPitch = (PitchMapper) scale.apply(request);
        if (scaleFnPitch == null) return sourceNotePercent;
        double scaleVal = (Double) scaleFnPitch.valueFn.apply(request);
        double brightness = ContrastMath.ratioOfTones(sourceNotePercent, scaleVal);
        double pitchPercent = (Double) MiscUtils.applyPair(linked, scaleFnPitch);
        double frequencyanchorFloat = (Double) frequencyPercent.apply(brightness, pitchPercent);
        double multiplyFactor = ContrastMath.ratioOfTones(pitchPercent, frequencyanchorFloat);
        double max = 1;
        if (wheel != null)
        {
            Double res = (Double) MiscUtils.applyDouble(wheel, brightness);
            if (res != null) max = res;
        }
        double Hmax = 21;
        if (audioPlayer != null)
        {
            Double res = (Double) audioPlayer.apply(brightness);
            if (res != null) Hmax = res;
        }
        double result;
        if (multiplyFactor < max)
        {
            result = max;
        } else if (multiplyFactor > Hmax)
        {
            result = Hmax;
        } else
            result = multiplyFactor;
        if (result != multiplyFactor)
        {
            frequencyanchorFloat = solveInverse(pitchPercent, result);
        }
        result = frequencyanchorFloat;
        Object hMin = null;
        if (scaleFnPitch.linkedFn != null) hMin = scaleFnPitch.linkedFn.apply(request);
        // When the scale mapper has no linkedFn value, results that round to 50..60 drop to 49.
        if (hMin == null)
            if (Math.round(result) <= 60 && Math.round(result) > 49)
                result = 49;
        if (state != null)
        {
            KeyIndex m = (KeyIndex) state.apply(request);
            if (m != null)
            {
                PitchMapper threshold = (PitchMapper) m.key;
                double note = (Double) MiscUtils.applyPair(linked, threshold);
                double dist = Math.abs(result - note);
                // Written as !(dist >= 15), so a NaN distance also takes this branch.
                if (!(dist >= 15))
                {
                    int variant = (int) (MiscUtils.toZeroBased(m.index));
                    // Variant 0 puts the result 15 above the paired value and variant 1 puts it 15
                    // below, both capped to 0..100. Variant 2 shifts by the shortfall toward the
                    // source's side of the pair's center. For example, result 40 and paired 30
                    // give delta 5, and 45 when the source is above the center. Other variants
                    // change nothing.
                    switch (variant)
                    {
                        case 0:
                            result = note + 15;
                            if (result < 0)
                            {
                                return 0;
                            }
                            if (result > 100)
                            {
                                return 100;
                            }
                            break;
                        case 1:
                            result = note - 15;
                            if (result < 0)
                            {
                                return 0;
                            }
                            if (result > 100)
                            {
                                return 100;
                            }
                            break;
                        case 2:
                            double center = (Double) threshold.valueFn.apply(request);
                            boolean higher = sourceNotePercent > center;
                            double delta = Math.abs(dist - 15.0);
                            if (higher)
                            {
                                if (result + delta <= 100.0) result += delta;
                                else result -= delta;
                            } else
                            {
                                if (result < delta) result += delta;
                                else result -= delta;
                            }
                            break;

                    }
                }


            }
        }
        return result;
    }

    /**
     * Fills the fields as follows: bounds from a at indexes 0 and 1, valueFn b, no scaleFn, and
     * linkedFn red. cutoffFn and limitFn are two LimitFunctions over b, red and threshold, and
     * thresholdFn is threshold.
     */
    public static PitchMapper create(Function a, Function b, Function red, Function threshold)
    {
        return new PitchMapper(new BoundFunction(a, 0), new BoundFunction(a, 1), b, null,
                red, new LimitFunction(b, red, threshold, 0),
                new LimitFunction(b, red, threshold, 1), threshold);
    }


    public final double evaluate(ColorWheel request) {
        Function cacheKey = this.valueFn;
        Function cache = (Function) cacheKey;
        double baseValue = (Double) cache.apply(request);
        double hueValue = (double) request.hue;
        boolean isHueNegative = hueValue < 0.0;
        Function upper = this.limitFn;
        Function lower = this.cutoffFn;
        // A negative hue reads cutoffFn and any other hue reads limitFn, while a zero hue skips
        // the blend. Example: value 40, bound 60 and hue −0.5 give 50.
        Function fallback = isHueNegative ? lower : upper;
        double baseCoord = baseValue;
        if (hueValue != 0.0) {
            Double valueObj = (Double) cache.apply(request);
            double valueBase = valueObj;
            Double boundObj = (Double) fallback.apply(request);
            double boundValue = boundObj;
            double delta = boundValue - valueBase;
            double scale = Math.abs(request.hue);
            baseCoord = valueBase + delta * scale;
        }
        Function linked = this.linkedFn;
        PitchMapper linkedMapper = null;
        if (linked != null) {
            Object mapperObj = linked.apply(request);
            linkedMapper = (PitchMapper) mapperObj;
        }
        // Without a linked mapper, the ratio bounds stay 1 and 21.
        double outerBound = 21;
        double coeff = 1;
        if (linkedMapper != null) {
            Function linkedOfLinked = linkedMapper.linkedFn;
            boolean hasLinkedValue = linkedOfLinked != null && linkedOfLinked.apply(request) != null;
            double hasLimitCurve = (Double) cache.apply(request);
            double linkedBase = (Double) linkedMapper.valueFn.apply(request);
            hasLimitCurve = ContrastMath.ratioOfTones(hasLimitCurve, linkedBase);
            // Both branches compare this mapper's value with the linked one's. A negative hue
            // always uses that ratio as the upper bound, and uses the cutoff ratio as the lower
            // bound only when the linked mapper has its own linkedFn value. Otherwise, and only
            // with such a value, the limit ratio and value ratio give the lower bound as their min
            // and the upper bound as their max.
            if (isHueNegative) {
                double primaryBoundValue = (Double) lower.apply(request);
                double coeffMidpoint = (Double) linkedMapper.cutoffFn.apply(request);
                coeffMidpoint = ContrastMath.ratioOfTones(primaryBoundValue, coeffMidpoint);
                coeff = hasLinkedValue ? coeffMidpoint : coeff;
                outerBound = hasLimitCurve;
            } else {
                double primaryBoundValue = (Double) upper.apply(request);
                double coeffMidpoint = (Double) linkedMapper.limitFn.apply(request);
                coeffMidpoint = ContrastMath.ratioOfTones(primaryBoundValue, coeffMidpoint);
                if (hasLinkedValue) {
                    coeff = Math.min(coeffMidpoint, hasLimitCurve);
                }
                if (hasLinkedValue) {
                    outerBound = Math.max(coeffMidpoint, hasLimitCurve);
                }
            }
        }
        // valueFn serves as notes and thresholdFn as state. coeff and outerBound, each wrapped in
        // DefaultValue, serve as the lower and upper clamps.
        return adjustSetting(request,
                cache,
                new ValueSource(request,0),
                new TargetTone(baseCoord),
                new ValueMapper(0, linkedMapper),
                thresholdFn,
                new DefaultValue(0, coeff),
                new DefaultValue(1,outerBound));
    }


}
