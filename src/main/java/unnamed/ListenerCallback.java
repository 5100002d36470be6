package unnamed;

/** Callback type that EmptyCallback2 implements. */
public interface ListenerCallback {
}
