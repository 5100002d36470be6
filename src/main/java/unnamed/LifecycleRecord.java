/*
 * Holds per-owner lifecycle counters, a priority and the previous and current state. The
 * two-argument constructor starts both states at RESUMED, while the empty one leaves the counters
 * at zero and the references null.
 */
package unnamed;

public final class LifecycleRecord {
    public int createCount;
    public int destroyCount;
    public int startCount;
    public int stopCount;
    public int priority;
    public HostedComponent owner;
    public LifecycleState previousState;
    public LifecycleState currentState;

    public LifecycleRecord(int priority, HostedComponent owner) {
        this.priority = priority;
        this.owner = owner;
        this.currentState = this.previousState = LifecycleState.RESUMED;
    }

    public LifecycleRecord() {
    }
}
