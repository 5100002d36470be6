/*
 * Abstract type implementing vs0 without adding any members.
 */
package unnamed;

public abstract class BaseSource implements vs0 {
}
