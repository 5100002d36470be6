package unnamed;

/** A task that DispatchRunnable2 kind 8 runs. */
public interface ManagedTask {
    void execute();
}
