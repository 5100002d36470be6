/*
 * Provider type that extends BaseProvider with access to a SourceValue.
 */
package unnamed;

public interface ValueProvider extends BaseProvider {
    SourceValue getSource();
}
