/*
 * Computes sunrise and sunset in epoch milliseconds for a given instant and position, and records
 * whether that instant falls between them. calculate works in days counted from BASE_MS, finds the
 * solar transit and the hour angle at which the sun reaches a fixed elevation, and converts both
 * results back to milliseconds.
 */
package unnamed;

public final class SunTimes {
    private static final long BASE_MS = 946728000000L;
    private static final float MILLIS_PER_JULIAN_DAY = 8.64E7f;
    public long sunrise;
    public long sunset;
    public int state;
    public static final SunTimes DEFAULT = new SunTimes(-3, -9223372036854775807L, -1L);
    public static SunTimes cached;

    public SunTimes(int state, long sunrise, long sunset) {
        this.state = state;
        this.sunrise = sunrise;
        this.sunset = sunset;
    }

    public void calculate(long time, double latitude, double longitude) {
        // Days since BASE_MS as a float, so for example time = BASE_MS + 86,400,000 gives 1.0.
        float daysSinceBase = (time - BASE_MS) / MILLIS_PER_JULIAN_DAY;
        float meanAnomaly = 0.01720197f * daysSinceBase + 6.24006f;
        double anomaly = meanAnomaly;
        double center1 = Math.sin(anomaly) * 0.03341960161924362 + anomaly;
        double center2 = Math.sin(2.0f * meanAnomaly) * 0.00034906598739326 + center1;
        double solarLongitude = Math.sin(meanAnomaly * 3.0f) * 5.236000106378924e-06 + center2 + 1.796593063 + 3.141592653589793;
        double longitudeDeviation = -longitude / 360.0;
        // Rounds to the whole day nearest the instant, shifted by longitude, so the transit falls
        // on that day. A longitude of 90 gives a deviation of -0.25 day.
        double transitBase = Math.round(daysSinceBase - 0.0009f - longitudeDeviation) + 0.0009f + longitudeDeviation;
        double transitWithAnomaly = Math.sin(anomaly) * 0.0053 + transitBase;
        double solarTransit = Math.sin(2.0 * solarLongitude) * -0.0069 + transitWithAnomaly;
        double sinSolarLongitude = Math.sin(solarLongitude);
        double declination = Math.asin(Math.sin(0.4092797040939331) * sinSolarLongitude);
        double latitudeRadians = 0.01745329238474369 * latitude;
        double sinElevation = Math.sin(-0.10471975803375244);
        double sinLatitude = Math.sin(latitudeRadians);
        double numerator = sinElevation - Math.sin(declination) * sinLatitude;
        double cosLatitude = Math.cos(latitudeRadians);
        double cosHourAngle = numerator / (Math.cos(declination) * cosLatitude);
        // At or above 1 no hour angle reaches the elevation, so there are no times (both -1) and
        // state is 1, the same value used below for instants outside sunrise to sunset. At or
        // below -1 the elevation is always exceeded and state is 0.
        if (cosHourAngle >= 1.0d) {
            this.state = 1;
            this.sunrise = -1L;
            this.sunset = -1L;
        } else if (cosHourAngle <= -1.0d) {
            this.state = 0;
            this.sunrise = -1L;
            this.sunset = -1L;
        } else {
            // Hour angle at the horizon, as a fraction of a day.
            double hourAngle = (float) (Math.acos(cosHourAngle) / 6.283185307179586d);
            this.sunrise = Math.round((solarTransit - hourAngle) * 8.64E7d) + BASE_MS;
            this.sunset = Math.round((solarTransit + hourAngle) * 8.64E7d) + BASE_MS;
            if (this.sunrise < time && this.sunset > time) {
                this.state = 0;
            } else {
                this.state = 1;
            }
        }
    }

    public SunTimes() {
    }
}
