/*
 * Routes a result to one of three handlers, chosen by the kind given at construction. Each kind
 * casts the stored target to the type it expects.
 */
package unnamed;

public final class ResultCallback implements ResultListener {
    public final Object target;
    public final int kind;

    public ResultCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onResult(Object result) {
        int kind = this.kind;
        Object base = this.target;
        DownloadCallback hold;
        switch (kind) {
            case 0:
                hold = (DownloadCallback) base;
                // Kind 0 passes the result to throwIfNotNull before calling complete on the
                // download callback.
                ConversionUtils.throwIfNotNull(result);
                hold.complete();
                throw null;
            case 1:
                hold = (DownloadCallback) base;
                ResultValue value = (ResultValue) result;
                hold.getClass();
                FileSaveCallback.prepare();
                // Kind 1 casts the result but checks the callback's own stored result rather than
                // the one passed in.
                ConversionUtils.throwIfNotNull(hold.result);
                return;
            default:
                // Any other kind treats the target as a PendingRequest and the result as a
                // Payload. The getClass calls fail fast with NullPointerException when either is
                // null.
                PendingRequest request = (PendingRequest) base;
                Payload payload = (Payload) result;
                request.getClass();
                payload.getClass();
                throw null;
        }
    }
}
