/*
 * A gi0 that already holds its result: get returns it at once, and SUCCESS is a shared instance
 * whose result is null.
 */
package unnamed;

public final class ImmediateSuccessFuture extends gi0 {
    public static final ImmediateSuccessFuture SUCCESS = new ImmediateSuccessFuture(null);

    public final Object result;

    public ImmediateSuccessFuture(Object obj) {
        this.result = obj;
    }

    @Override
    public final Object get() {
        return this.result;
    }

    @Override
    public final String toString() {
        // With a result of 5, for example, the suffix is [status=SUCCESS, result=[5]].
        return super.toString() + "[status=SUCCESS, result=[" + this.result + "]]";
    }
}
