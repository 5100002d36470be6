/*
 * Callback that receives an int value through two separate notifications.
 */
package unnamed;

public interface IntValueListener {
    void onIntValueChanged(int newValue);

    void onIntValueUpdated(int updatedValue);
}
