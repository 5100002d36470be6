package unnamed;

/** Callback type that NoopCallback and PlaceholderCallback implement. */
public interface BaseCallback {
}
