/*
 * Resolver for CallbackToFutureAdapter that stores the completer in the shared AtomicReference, so
 * that code holding the reference can complete the future later. It returns a debug tag built from
 * the suffix: mode 0 appends -cancellation, mode 1 appends -status and any other mode appends
 * -Surface.
 */
package unnamed;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import java.util.concurrent.atomic.AtomicReference;

public final class SuffixedNameSupplier implements CallbackToFutureAdapter.Resolver {
    public final int mode;
    public final AtomicReference reference;
    public final String suffix;

    public SuffixedNameSupplier(AtomicReference reference, String suffix, int mode) {
        this.mode = mode;
        this.reference = reference;
        this.suffix = suffix;
    }

    @Override
    public final Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        int mode = this.mode;
        String name = this.suffix;
        AtomicReference reference = this.reference;
        switch (mode) {
            case 0:
                // In every mode the completer is stored before the tag is returned, so it is
                // already set by the time getFuture hands back the future. For example, suffix x
                // with mode 1 gives x-status.
                reference.set(completer);
                return name + "-cancellation";
            case 1:
                reference.set(completer);
                return name + "-status";
            default:
                reference.set(completer);
                name = name + "-Surface";
                return name;
        }
    }
}
