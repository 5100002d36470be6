/*
 * Callback with one method that receives an Item.
 */
package unnamed;

public interface MeasurementListener {

  public void onMeasurement(Item Data);
}
