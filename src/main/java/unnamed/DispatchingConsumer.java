/*
 * Result sink whose constructor keeps only the kind; the channel token and the int are not stored.
 * Every kind does the same thing: it casts the message to SessionToken and calls getClass. A
 * message of another type therefore throws ClassCastException, and a null one throws
 * NullPointerException.
 */
package unnamed;

public final class DispatchingConsumer
    implements ResultSink {
    public final int kind;

    public DispatchingConsumer(ChannelToken channelToken, int n, int fixedKind){
        kind = fixedKind;
    }

    @Override
    public final void accept(Object message) {
        switch (this.kind) {
            case 0:
                ((SessionToken) message).getClass();
                return;
            case 1:
                ((SessionToken) message).getClass();
                return;
            case 2:
                ((SessionToken) message).getClass();
                return;
            case 3:
                ((SessionToken) message).getClass();
                return;
            default:
                ((SessionToken) message).getClass();
        }
    }
}
