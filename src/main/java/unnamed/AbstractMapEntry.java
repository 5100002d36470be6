/*
 * Gives Map.Entry subclasses standard equality, hashing and "key=value" text, so they compare
 * equal to any Map.Entry whose key and value match by Objects.equals.
 */
package unnamed;

import java.util.Map;
import java.util.Objects;

public abstract class AbstractMapEntry implements Map.Entry {
   @Override
   public final boolean equals(Object object) {
      if (!(object instanceof Map.Entry)) {
         return false;
      } else {
         Map.Entry that = (Map.Entry)object;
         return Objects.equals(this.getKey(), that.getKey()) && Objects.equals(this.getValue(), that.getValue());
      }
   }

   @Override
   public final int hashCode() {
      Object k = this.getKey();
      Object v = this.getValue();
      // XOR of key and value hashes, with null counted as 0, the rule Map.Entry defines so these
      // entries hash like java.util map entries.
      return (k == null ? 0 : k.hashCode()) ^ (v == null ? 0 : v.hashCode());
   }

   @Override
   public final String toString() {
      return this.getKey() + "=" + this.getValue();
   }
}
