/*
 * Merges ViewHost, StateHost and EventHost into one type, adding no members.
 */
package unnamed;

public interface HostInterface extends ViewHost, StateHost, EventHost {
}
