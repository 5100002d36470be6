package unnamed;

public final class CallbackHolder implements Detachable {
    public final DialogHost owner;

    public CallbackHolder(DialogHost detachable) {
        this.owner = detachable;
    }

    /**
     * There is no other effect. A null owner throws NullPointerException here, not in the
     * constructor.
     */
    @Override
    public final void detach() {
        // Only checks that the owner is not null.
        this.owner.getClass();
    }
}
