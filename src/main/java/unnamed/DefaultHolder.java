/*
 * Concrete final subclass that adds nothing to BaseHolder.
 */
package unnamed;

public final class DefaultHolder extends BaseHolder {

}
