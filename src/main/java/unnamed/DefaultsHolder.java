/*
 * Exposes one shared DefaultInstance, created once when the interface is initialized.
 */
package unnamed;

public interface DefaultsHolder {
    public static final DefaultInstance INSTANCE = new DefaultInstance();
}
