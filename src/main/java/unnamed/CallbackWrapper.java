/*
 * Two wa0 constructors; the two-argument one passes evErrorFields to super and drops extra.
 */
package unnamed;

public final class CallbackWrapper extends wa0 {
    public CallbackWrapper(uj evErrorFields, bh extra) {
        super(evErrorFields);
    }

    public CallbackWrapper(Object wrapper) {
        super(wrapper);
    }
}
