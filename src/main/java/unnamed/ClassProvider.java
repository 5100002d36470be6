/*
 * Declares a single method that returns a Class object.
 */
package unnamed;

public interface ClassProvider {

    Class<?> getType();

}
