/*
 * A single-method callback that maps one object value to another.
 */
package unnamed;

public interface ValueTransform {
    Object apply(Object value);
}
