/*
 * Joins a collection's elements into a StringBuilder with a fixed separator between them,
 * appending CharSequence elements as they are and any other element by its toString.
 */
package unnamed;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;

public final class CollectionJoiner {
    public final String separator;

    /**
     * When type is 1, getClass acts as a null check and throws NullPointerException for a null
     * separator; any other type stores it unchecked.
     */
    public CollectionJoiner(String separator, int type) {
        if (type != 1) {
            this.separator = separator;
        } else {
            separator.getClass();
            this.separator = separator;
        }
    }

    /**
     * An empty collection appends nothing; elements a and b with separator ", " append "a, b". A
     * null element throws NullPointerException after earlier elements are already written.
     */
    public final void appendJoined(StringBuilder builder, Collection objects) {
        Iterator iterator = objects.iterator();

        try {
            if (iterator.hasNext()) {
                Object object = iterator.next();
                Objects.requireNonNull(object);
                ((Appendable) builder).append(object instanceof CharSequence ? (CharSequence)object : object.toString());

                while (iterator.hasNext()) {
                    ((Appendable) builder).append((CharSequence) this.separator);
                    Object next = iterator.next();
                    Objects.requireNonNull(next);
                    ((Appendable) builder).append(next instanceof CharSequence ? (CharSequence)next : next.toString());
                }
            }
        } catch (IOException exception) {
            // StringBuilder never throws IOException through Appendable, so reaching here signals
            // an impossible state.
            throw new AssertionError(exception);
        }
    }
}
