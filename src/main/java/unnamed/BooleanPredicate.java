/*
 * Single test that decides whether a given object satisfies some condition.
 */
package unnamed;

public interface BooleanPredicate {
   boolean apply(Object value);
}
