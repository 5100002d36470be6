/*
 * A final BaseCallback with no members of its own, relying only on what the interface supplies.
 */
package unnamed;

public final class PlaceholderCallback implements BaseCallback {}
