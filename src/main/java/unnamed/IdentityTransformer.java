/*
 * Transformer that returns its input unchanged.
 */
package unnamed;

public final class IdentityTransformer implements Transformer {
    @Override
    public final ContentInfoCompat transform(ContentInfoCompat input) {
        return input;
    }
}
