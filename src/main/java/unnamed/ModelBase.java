/*
 * Subclass of BaseSettings that always passes 26 to the superclass constructor.
 */
package unnamed;

public class ModelBase extends BaseSettings {
    public ModelBase() {
        super(26);
    }
}
