/*
 * Holds one shared ActivityInitializer, built with 21 when the interface initializes.
 */
package unnamed;

public interface ConstantHolder {
   ActivityInitializer defaultConfig = new ActivityInitializer(21);
}
