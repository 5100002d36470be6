package unnamed;

/** Utility class for float/double and integer number operations. */
public abstract class NumberUtils {

    public static final int DEFAULT = 0;

    static {
        Math.log(2);
    }

    /** Returns true if the value is finite and has no fractional part. */
    public static boolean isWholeNumber(double value) {
        // NaN and infinities report MAX_EXPONENT + 1, so they are never whole.
        if (Math.getExponent(value) > Double.MAX_EXPONENT) { return false; }
        // Zero must return here, because its zero significand would fail the test below.
        if (value == 0) { return true; }
        if (!(Math.getExponent(value) <= Double.MAX_EXPONENT)) { throw new IllegalArgumentException("not a normal value"); }

        int exponent = Math.getExponent(value);
        long bits = Double.doubleToRawLongBits(value) & 0xFFFFFFFFFFFFFL;
        // subnormal values have no implicit leading bit
        long significand = exponent == Double.MIN_EXPONENT - 1 ? bits << 1 : bits | 0x10000000000000L;
        // Counts the fraction bits still in use. 6.0 (exponent 2) needs 1, so it is whole; 1.5
        // (exponent 0) needs 1, so it is not.
        int totalExponent = 52 - Long.numberOfTrailingZeros(significand);
        return totalExponent <= Math.getExponent(value);
    }
}
