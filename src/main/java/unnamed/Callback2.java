package unnamed;

/** Callback that a BufferSink is given. */
public interface Callback2 {
}
