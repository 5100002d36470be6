package unnamed;

/** Marker type that EmptyMarker implements. */
public interface Marker {
}
