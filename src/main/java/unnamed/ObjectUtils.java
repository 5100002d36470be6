/*
 * Static wrappers over java.util.Objects giving null-tolerant equality and content hashing over a
 * varargs array.
 */
package unnamed;

import java.util.Objects;

public abstract class ObjectUtils {
  public static boolean equal(Object a, Object b) {
    return Objects.equals(a, b);
  }

  public static int hash(Object... objects) {
    return Objects.hash(objects);
  }
}
