/*
 * Applies one of several actions, chosen by kind, to a SessionToken received as a result.
 */
package unnamed;

public final class OffsetConsumer implements ResultSink {

    public final int kind;
    public final OffsetStep step;

    public OffsetConsumer(ChannelToken channelToken, OffsetStep offsetStep, int i) {
        this.kind = i;
        this.step = offsetStep;
    }

    @Override
    public final void accept(Object obj) {
        switch (kind) {
            // Kinds 0 to 2 only cast and touch the argument, which throws on null or on anything
            // that is not a SessionToken.
            case 0:
                ((SessionToken) obj).getClass();
                return;
            case 1:
                ((SessionToken) obj).getClass();
                return;
            case 2:
                ((SessionToken) obj).getClass();
                return;
            default:
                // The argument must be an OffsetPoint. Example: point (10, 5) with step dx 3 and
                // dy -2 becomes (13, 3).
                OffsetPoint pointFComponent = (OffsetPoint) ((SessionToken) obj);
                pointFComponent.x += this.step.dx;
                pointFComponent.y += this.step.dy;
                return;
        }
    }
}
