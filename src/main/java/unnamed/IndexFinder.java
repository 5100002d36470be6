/*
 * Returns an index found in text, searching from startOffset.
 */
package unnamed;

public interface IndexFinder {

    int indexOf(CharSequence text, int startOffset);

}
