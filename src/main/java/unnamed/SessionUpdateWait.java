/*
 * Pairs an update id with a session object. When described, it sends the session a request to wait
 * for that id and returns a label.
 */
package unnamed;

public final class SessionUpdateWait implements Describable, ResultSink {
    public final Object session;
    public final long updateId;

    public SessionUpdateWait(long updateId, Object session) {
        this.session = session;
        this.updateId = updateId;
    }

    @Override
    public final String describe(CallContext callContext) {
        ((SessionManager) this.session).a(new SessionUpdateRequest(this.updateId, callContext));
        return "waitForSessionUpdateId:" + updateId;
    }

    @Override
    public final void accept(Object obj) {
        ((SessionToken) obj).getClass();
    }
}
