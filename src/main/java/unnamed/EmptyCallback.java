/*
 * Declares a final ci0 implementation with no members of its own.
 */
package unnamed;

public final class EmptyCallback implements ci0 {
}
