package unnamed;

public final class LifecycleStateTracker {
    public LifecycleState currentState;
    public LifecycleEventListener observer;

    public final void handleLifecycleEvent(LifecycleHost owner, LifecycleEvent event) {
        LifecycleState targetState = event.getTargetState();

        // Hold the lower of the current and target state while the observer is notified.
        LifecycleState _state2 = this.currentState;
        // currentState must be set before the first event arrives.
        FutureUtil.requireNonNull(_state2, "state1");
        this.currentState = targetState.compareTo(_state2) < 0 ? targetState : _state2;

        // If the observer throws, currentState stays at the lower state and is not set to the
        // target.
        this.observer.dispatchEvent(owner, event);
        this.currentState = targetState;
    }
}
