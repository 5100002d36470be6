/*
 * V gives completer to the owner, which must be a jh, inside a gh with the session update id, and
 * returns a label naming that id; d ignores its argument.
 */
package unnamed;

public final class SessionUpdateWaiter implements rg, im0 {
    public final Object owner;
    public final long sessionUpdateId;

    public SessionUpdateWaiter(long sessionUpdateId, Object owner) {
        this.owner = owner;
        this.sessionUpdateId = sessionUpdateId;
    }

    @Override
    public final String V(qg completer) {
        // An owner that is not a jh makes this cast throw ClassCastException.
        jh host = (jh) this.owner;
        long id = this.sessionUpdateId;
        host.a(new gh(id, completer));
        return "waitForSessionUpdateId:" + id;
    }

    @Override
    public final void d(Object o) {
    }
}
