package unnamed;

/** Something holding a resource that DispatchRunnable2 kind 9 releases. */
public interface Releasable {
    void release();
}
