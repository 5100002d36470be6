/*
 * A ResourceLoader whose load returns null for every request.
 */
package unnamed;

public final class EmptyProvider implements ResourceLoader {
    @Override
    public final LoadedResource load(LoadRequest request, int sdRoot) {
        return null;
    }
}
