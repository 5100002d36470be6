/*
 * Declares a single accessor, getMenuModel, which returns an iu value.
 */
package unnamed;

public interface ModelProvider {
    iu getMenuModel();
}
