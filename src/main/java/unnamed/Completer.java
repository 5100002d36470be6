/*
 * Completes a future held through futureHolder with either a value or an exception, and the
 * underlying compare-and-set lets only one of them through. After a successful completion the
 * completer drops its tag, future and cancellation references. If the object is garbage collected
 * before completion, finalize fails the future with an exception naming the tag. When set was
 * never called, finalize also resolves cancellationFuture with null.
 */
package unnamed;

public final class Completer {
    public CancellationFuture cancellationFuture;
    public CompleterFuture futureHolder;
    /**
     * Set by both set and setException even when their completion attempt fails, so finalize then
     * leaves cancellationFuture alone.
     */
    public boolean setCalled;
    public Object tag;

    public Completer() {
    }

    @Override // java.lang.Object
    public final void finalize() {
        CompleterFuture completerFuture = this.futureHolder;
        if (completerFuture != null) {
            DelegateFuture delegate = completerFuture.delegate;
            if (!delegate.isDone()) {
                delegate.setException(new CompleterException("The completer object was garbage collected - this future would otherwise never complete. The tag was: " + this.tag, 1));
            }
        }
        if (this.setCalled) {
            return;
        }
        CancellationFuture pending = this.cancellationFuture;
        if (pending != null) {
            pending.set(null);
        }
    }

    public final boolean set(Object obj) {
        boolean z = true;
        this.setCalled = true;
        CompleterFuture completerFuture = this.futureHolder;
        if (completerFuture != null) {
            DelegateFuture delegate = completerFuture.delegate;
            // A null result is stored as the NULL_VALUE marker, because the compare-and-set below
            // treats a null slot as not yet completed.
            Object value = obj == null ? ResolvableFutureBase.NULL_VALUE : obj;
            // The swap succeeds only if no value has been stored yet; a second call returns false
            // and keeps the references.
            if (ResolvableFutureBase.ATOMIC_HELPER.compareAndSetValue(delegate, null, value)) {
                ResolvableFutureBase.complete(delegate);
            } else {
                z = false;
            }
        } else {
            z = false;
        }
        // Drop references once the future has been completed.
        if (z) {
            this.tag = null;
            this.futureHolder = null;
            this.cancellationFuture = null;
        }
        return z;
    }

    public final boolean setException(Throwable throwable) {
        boolean z = true;
        this.setCalled = true;
        CompleterFuture completerFuture = this.futureHolder;
        // Returns false when an earlier successful completion already cleared the holder, or when
        // the delegate refuses the exception.
        if (completerFuture == null || !completerFuture.delegate.setException(throwable)) {
            z = false;
        }
        if (z) {
            this.tag = null;
            this.futureHolder = null;
            this.cancellationFuture = null;
        }
        return z;
    }
}
