/*
 * Abstract Guava CharMatcher base whose toString returns a fixed description; matching is left to
 * subclasses.
 */
package unnamed;

import com.google.common.base.CharMatcher;

public abstract class NoneMatcher extends CharMatcher {
    public final String description = "CharMatcher.none()";

    public NoneMatcher() {
    }

    // return description string "CharMatcher.none()"
    @Override
    public final String toString() {
        return this.description;
    }
}
