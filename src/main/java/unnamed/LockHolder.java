/*
 * Holds one static object shared as a monitor for synchronized blocks.
 */
package unnamed;

public abstract class LockHolder {
   public static final Object lock = new Object();
}
