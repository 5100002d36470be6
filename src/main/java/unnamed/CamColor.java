/*
 * Converts colors between packed ARGB and appearance values under a ViewingConditions model.
 * fromArgb runs the forward path: ActivityContract.toLinear per channel, the rgbToXyz and
 * xyzToCone matrices, per-channel scaling and compression, then opponent axes from which hue,
 * chroma, lightness and the two Cartesian fields follow. fromJch fills the same fields from given
 * lightness, chroma and hue. toArgb undoes the forward steps through coneToXyz and
 * ColorUtils.fromXyz. Both factories use DEFAULT_CONDITIONS, so a round trip only lines up when
 * toArgb is given those same conditions.
 */
package unnamed;

import android.graphics.Color;

public final class CamColor {
    /**
     * fromArgb yields a hue in [0, 360), while fromJch stores whatever hue it is given. brightness
     * holds 1.7·J/(0.007·J + 1), which maps J = 100 to 170 / 1.7 = 100.
     */
    public final float hue, chroma, lightness, brightness, labA, labB;

    public CamColor(float hue, float chroma, float lightness, float brightness, float labA, float labB) {
        this.hue = hue;
        this.chroma = chroma;
        this.lightness = lightness;
        this.brightness = brightness;
        this.labA = labA;
        this.labB = labB;
    }

    // Converts an ARGB color to appearance values under the default viewing conditions.
    public static CamColor fromArgb(int color) {
        var viewingConditions = ViewingConditions.DEFAULT_CONDITIONS;
        float red = ActivityContract.toLinear(Color.red(color));
        float green = ActivityContract.toLinear(Color.green(color));
        float blue = ActivityContract.toLinear(Color.blue(color));
        float x = ActivityContract.rgbToXyz[0][0] * red + ActivityContract.rgbToXyz[0][1] * green + ActivityContract.rgbToXyz[0][2] * blue;
        float y = ActivityContract.rgbToXyz[1][0] * red + ActivityContract.rgbToXyz[1][1] * green + ActivityContract.rgbToXyz[1][2] * blue;
        float z = ActivityContract.rgbToXyz[2][0] * red + ActivityContract.rgbToXyz[2][1] * green + ActivityContract.rgbToXyz[2][2] * blue;
        float rF = ActivityContract.xyzToCone[0][0] * x + ActivityContract.xyzToCone[0][1] * y + ActivityContract.xyzToCone[0][2] * z;
        float gF = ActivityContract.xyzToCone[1][0] * x + ActivityContract.xyzToCone[1][1] * y + ActivityContract.xyzToCone[1][2] * z;
        float bF = ActivityContract.xyzToCone[2][0] * x + ActivityContract.xyzToCone[2][1] * y + ActivityContract.xyzToCone[2][2] * z;
        rF *= viewingConditions.rgbFactors[0];
        gF *= viewingConditions.rgbFactors[1];
        bF *= viewingConditions.rgbFactors[2];
        // Compression works on the magnitude so that a negative channel doesn't make pow return
        // NaN, and the next lines restore the sign. The result 400·x/(x + 27.13) stays under 400,
        // which is the bound toArgb inverts.
        float rAF = (float) Math.pow(Math.abs(rF) * viewingConditions.luminanceFactor / 100.0, 0.42);
        float gAF = (float) Math.pow(Math.abs(gF) * viewingConditions.luminanceFactor / 100.0, 0.42);
        float bAF = (float) Math.pow(Math.abs(bF) * viewingConditions.luminanceFactor / 100.0, 0.42);
        rF = Math.signum(rF) * 400.0f * rAF / (rAF + 27.13f);
        gF = Math.signum(gF) * 400.0f * gAF / (gAF + 27.13f);
        bF = Math.signum(bF) * 400.0f * bAF / (bAF + 27.13f);
        float a = (float) (gF * -12.0 + rF * 11.0 + bF) / 11.0f;
        float b = (float) (rF + gF - bF * 2.0) / 9.0f;
        float u = (20.0f * rF + 20.0f * gF + 21.0f * bF) / 20.0f;
        float p2 = (40.0f * rF + 20.0f * gF + bF) / 20.0f;
        // atan2 gives degrees in [−180, 180], so a negative angle gets 360 added, e.g. a = 0, b =
        // −1 gives −90, which becomes 270.
        float h = 180.0f * (float) Math.atan2(b, a) / (float) Math.PI;
        if (h < 0.0f) h += 360.0f;
        else if (h >= 360.0f) h -= 360.0f;
        float hueRadians = (float) Math.PI * h / 180.0f;
        // J comes out as 100 when p2·backgroundInduction equals achromaticResponse, since the base
        // of the power is then 1.
        float j = 100.0f * (float) Math.pow(p2 * viewingConditions.backgroundInduction / viewingConditions.achromaticResponse, viewingConditions.zExponent * viewingConditions.impactFactor);
        Math.sqrt(j / 100.0f);
        float aw4 = viewingConditions.achromaticResponse + 4.0f;
        // Hues below 20.14 are shifted up by 360 before the cosine, e.g. h = 10 uses 370.
        float t = (float) (Math.cos((h < 20.14 ? 360.0f + h : h) * Math.PI / 180.0 + 2.0) + 3.8) * 0.25f * 3846.1538f * viewingConditions.chromaticInduction * viewingConditions.discounting * (float) Math.sqrt(b * b + a * a) / (u + 0.305f);
        float alpha = (float) Math.pow(1.64 - Math.pow(0.29, viewingConditions.adaptingLuminance), 0.73) * (float) Math.pow(t, 0.9);
        float c = alpha * (float) Math.sqrt(j / 100.0);
        float m = viewingConditions.luminanceFactorRoot * c;
        Math.sqrt(alpha * viewingConditions.impactFactor / aw4);
        // When m = 0 the log is log(1) = 0, so a neutral color gets labA = labB = 0.
        float mstar = 43.85965f * (float) Math.log(0.0228f * m + 1.0f);
        float cosh = (float) Math.cos(hueRadians);
        float sinh = (float) Math.sin(hueRadians);
        float x2 = mstar * cosh;
        float y2 = mstar * sinh;
        return new CamColor(h, c, j, 1.7f * j / (0.007f * j + 1.0f), x2, y2);
    }

    /**
     * Keeps the given values unchanged and derives labA/labB with the same m, log and cos/sin
     * steps that end fromArgb.
     */
    public static CamColor fromJch(float lightness, float chroma, float hue) {
        var viewingConditions = ViewingConditions.DEFAULT_CONDITIONS;
        double lightnessFraction = lightness / 100.0;
        Math.sqrt(lightnessFraction);
        float aw4 = viewingConditions.achromaticResponse + 4.0f;
        float m = chroma * viewingConditions.luminanceFactorRoot;
        Math.sqrt(chroma / (float) Math.sqrt(lightnessFraction) * viewingConditions.impactFactor / aw4);
        m = 43.85965f * (float) Math.log(0.0228 * m + 1.0);
        var args = 3.1415927f * hue / 180.0f;
        float cosh = (float) Math.cos(args);
        float sinh = (float) Math.sin(args);
        float x2 = m * cosh;
        float y2 = m * sinh;
        return new CamColor(hue, chroma, lightness, 1.7f * lightness / (0.007f * lightness + 1.0f), x2, y2);
    }

    public final int toArgb(ViewingConditions viewingConditions) {
        // C / sqrt(J/100) undoes the sqrt factor that fromArgb applies to chroma. Zero chroma or
        // zero lightness gives 0 instead of dividing by sqrt(0).
        float initialGuess = chroma == 0.0 || lightness == 0.0 ? 0.0f : chroma / (float) Math.sqrt(lightness / 100.0);
        // Divides out the adapting-luminance term and raises the result to 1/0.9, inverting the
        // pow(t, 0.9) step in fromArgb.
        initialGuess = (float) Math.pow(initialGuess / Math.pow(1.64 - Math.pow(0.29, viewingConditions.adaptingLuminance), 0.73), 1.0 / 0.9);
        float t = initialGuess;
        float p1;
        float p2;
        final float h = hue * (float) Math.PI / 180.0f;
        p1 = 0.25f * (float) (Math.cos(2.0 + h) + 3.8);
        float p3 = p1 * 3846.1538f * viewingConditions.chromaticInduction * viewingConditions.discounting;
        float p4 = viewingConditions.achromaticResponse * (float) Math.pow(lightness / 100.0, (1.0 / viewingConditions.impactFactor) / viewingConditions.zExponent);
        float hSin = (float) Math.sin(h), hCos = (float) Math.cos(h);
        p2 = p4 / viewingConditions.backgroundInduction;
        // With t = 0, gamma is 0, so a = b = 0 and all three channels equal 460·p2/1403, which
        // gives a neutral color.
        float gamma = ((p2 + 0.305f) * 23.0f * t) / ((23.0f * p3) + (11.0f * t * hCos) + (108.0f * t * hSin));
        float a = gamma * hCos;
        float b = gamma * hSin;
        float rF = (460.0f * p2 + 451.0f * a + 288.0f * b) / 1403.0f;
        float gF = (460.0f * p2 - 891.0f * a - 261.0f * b) / 1403.0f;
        float bF = (460.0f * p2 - 220.0f * a - 6300.0f * b) / 1403.0f;
        // Inverts 400·x/(x + 27.13). A magnitude above 400 makes the base negative, and max clamps
        // it to 0 before pow.
        float rCBase = (float) (Math.max(0, (27.13 * Math.abs(rF)) / (400.0 - Math.abs(rF))));
        float gCBase = (float) (Math.max(0, (27.13 * Math.abs(gF)) / (400.0 - Math.abs(gF))));
        float bCBase = (float) (Math.max(0, (27.13 * Math.abs(bF)) / (400.0 - Math.abs(bF))));
        rF = Math.signum(rF) * (100.0f / viewingConditions.luminanceFactor) * (float) Math.pow(rCBase, 1.0 / 0.42);
        gF = Math.signum(gF) * (100.0f / viewingConditions.luminanceFactor) * (float) Math.pow(gCBase, 1.0 / 0.42);
        bF = Math.signum(bF) * (100.0f / viewingConditions.luminanceFactor) * (float) Math.pow(bCBase, 1.0 / 0.42);
        rF /= viewingConditions.rgbFactors[0];
        gF /= viewingConditions.rgbFactors[1];
        bF /= viewingConditions.rgbFactors[2];
        float x = ActivityContract.coneToXyz[0][0] * rF + ActivityContract.coneToXyz[0][1] * gF + ActivityContract.coneToXyz[0][2] * bF;
        float y = ActivityContract.coneToXyz[1][0] * rF + ActivityContract.coneToXyz[1][1] * gF + ActivityContract.coneToXyz[1][2] * bF;
        float z = ActivityContract.coneToXyz[2][0] * rF + ActivityContract.coneToXyz[2][1] * gF + ActivityContract.coneToXyz[2][2] * bF;
        return ColorUtils.fromXyz(x, y, z);
    }
}
