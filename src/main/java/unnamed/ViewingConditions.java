/*
 * Holds precomputed color-appearance viewing parameters and builds one shared default set at class
 * load from the white point, RGB matrix and background luminance in ActivityContract. The static
 * block derives per-channel adaptation factors, a luminance-level factor, induction and exponent
 * terms, and an achromatic white response. It passes them to the constructor by position, and the
 * constructor only stores them.
 */
package unnamed;

public final class ViewingConditions {
    public static final ViewingConditions DEFAULT_CONDITIONS;

    public final float achromaticResponse;
    public final float adaptingLuminance;
    public final float backgroundInduction;
    public final float chromaticInduction;
    public final float discounting;
    public final float impactFactor;
    public final float luminanceFactor;
    public final float luminanceFactorRoot;
    public final float[] rgbFactors;
    public final float zExponent;

    static {
        float[] whitePoint = ActivityContract.whitePoint;

        double adaptingLuminance = (ActivityContract.backgroundLuminance() * 63.66197723675813) / 100;
        float[][] rgbMatrix = ActivityContract.rgbMatrix;
        float rTemp = (float) adaptingLuminance;

        // Each channel response is one row of rgbMatrix multiplied by the white point.
        float x = (whitePoint[0] * rgbMatrix[0][0]);
        float y = (whitePoint[1] * rgbMatrix[0][1]);
        float z = (whitePoint[2] * rgbMatrix[0][2]);

        float rResponse = x + y + z;
        float gResponse = whitePoint[0] * rgbMatrix[1][0] + whitePoint[1] * rgbMatrix[1][1] + whitePoint[2] * rgbMatrix[1][2];
        float bResponse = whitePoint[0] * rgbMatrix[2][0] + whitePoint[1] * rgbMatrix[2][1] + whitePoint[2] * rgbMatrix[2][2];

        float impactFactor;

        // The comparison is between constants and is always true, so impactFactor is always 0.69.
        if (1.0f >= 0.9) {
            impactFactor = 0.69f;
        } else {
            impactFactor = 0.655f;
        }

        float discounting;

        double exponent = ((-rTemp) - 42.0f) / 92.0f;
        // Adaptation degree from rTemp, clamped to [0, 1] below. Example: rTemp 0 gives
        // exp(-42/92) ≈ 0.633, times 0.2777778 ≈ 0.176, so discounting ≈ 0.824.
        discounting = 1.0f * (1.0f - ((float)Math.exp(exponent) * 0.2777778f));

        if (discounting > 1.0) {
            discounting = 1.0f;
        } else if (discounting < 0) {
            discounting = 0;
        }

        // Each factor blends full correction 100/response with no correction 1 by discounting;
        // with discounting 1 and a response of 100 the factor is 1.
        float[] rgbFactors = {100.0f / rResponse * discounting + 1.0f - discounting, 
        100.0f / gResponse * discounting + 1.0f - discounting, 
        100.0f / bResponse * discounting + 1.0f - discounting};
      
        // Example: rTemp 0 makes k and k4 equal 1 and k4F 0, so luminanceFactor is 0.
        float k = 1.0f / ((5.0f * rTemp) + 1.0f);
        float k4 = k * k * k * k;
        float k4F = 1.0f - k4;
        
        float luminanceFactor = (k4 * rTemp) + (0.1f * k4F * k4F * (float)Math.cbrt(rTemp * 5.0));
        
        // Background-to-white Y ratio. Example: a ratio of 0.2 gives zExponent ≈ 1.927 and an
        // induction factor 0.725 / 0.2^0.2 ≈ 1.0.
        float backgroundInduction = ActivityContract.backgroundLuminance() / whitePoint[1];
        float zExponent = 1.48f + (float)Math.sqrt(backgroundInduction);
        float achromaticResponse = 0.725f / (float)Math.pow(backgroundInduction, 0.2);
        
        // Adapted responses raised to 0.42, then compressed by 400x/(x + 27.13), which maps 0 to 0
        // and approaches 400 as x grows.
        float[] rgbResponseFactors = {
            (float)Math.pow((luminanceFactor * rgbFactors[0] * rResponse) / 100.0, 
            0.42),
            (float)Math.pow((luminanceFactor * rgbFactors[1] * gResponse) / 100.0, 
            0.42),
            (float)Math.pow((luminanceFactor * rgbFactors[2] * bResponse) / 100.0, 
            0.42)
        };

        for (int i = 0; i < 3; ++i) {
            float backgroundResponse = rgbResponseFactors[i];
            rgbResponseFactors[i] = (400.0f * backgroundResponse) / (backgroundResponse + 27.13f);
        }

        float x2 = rgbResponseFactors[0];
        float y2 = rgbResponseFactors[1];
        float z2 = rgbResponseFactors[2];
        // Weighted sum 2R + G + 0.05B of the compressed responses, scaled by the induction factor.
        float achromaticResponseAdjusted = (2.0f * x2 + y2 + 0.05f * z2) * achromaticResponse;

        // Arguments are positional: the first slot gets the background ratio, the third and fourth
        // both get the 0.725-based induction factor, and the sixth is fixed at 1.
        DEFAULT_CONDITIONS = new ViewingConditions(backgroundInduction, 
        achromaticResponseAdjusted, achromaticResponse, achromaticResponse, 
        impactFactor, 1.0f, 
        rgbFactors, luminanceFactor, 
        (float)Math.pow(luminanceFactor, 0.25), zExponent);
    }

    /**
     * Stores each argument as given; the rgbFactors array is kept by reference.
     */
    public ViewingConditions(float adaptingLuminance, float achromaticResponse, float backgroundInduction, 
    float chromaticInduction, float impactFactor, float discounting, 
    float[] rgbFactors, float luminanceFactor, float luminanceFactorRoot, float zExponent) {
        this.adaptingLuminance = adaptingLuminance;
        this.achromaticResponse = achromaticResponse;
        this.backgroundInduction = backgroundInduction;
        this.chromaticInduction = chromaticInduction;
        this.impactFactor = impactFactor;
        this.discounting = discounting;

        this.rgbFactors = rgbFactors;
        this.luminanceFactor = luminanceFactor;
        this.luminanceFactorRoot = luminanceFactorRoot;
        this.zExponent = zExponent;
    }
}
