/*
 * A Bundleable with no fields or methods of its own.
 */
package unnamed;

public final class EmptyComponent implements Bundleable {
}
