/*
 * Exposes one shared DefaultsImpl instance, created once when the interface is initialized.
 */
package unnamed;

public interface Defaults {
    DefaultsImpl defaultInstance = new DefaultsImpl();
}
