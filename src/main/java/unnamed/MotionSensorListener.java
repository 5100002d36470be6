/*
 * Receives timestamped float samples through onSample and a stop notification through onStop.
 */
package unnamed;

public interface MotionSensorListener {

  void onSample(long timestamp, float[] values);

  void onStop();
}
