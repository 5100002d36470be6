/*
 * A BaseCallback with no members of its own, left open for subclassing.
 */
package unnamed;

public class NoopCallback implements BaseCallback {}
