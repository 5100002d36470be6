/*
 * Every kind takes the same path in d: the argument is cast to Listener and getClass is called, so
 * null throws NullPointerException and any other type throws ClassCastException. The constructor
 * keeps only kind.
 */
package unnamed;

public final class KindConsumer implements im0 {
    public final int kind;

    public KindConsumer(ColumnSource columnSource, int segmentSize, int kind) {
        this.kind = kind;
    }

    @Override
    public final void d(Object obj) {
        switch (kind) {
            case 0:
                ((Listener) obj).getClass();
                break;
            case 1:
                ((Listener) obj).getClass();
                break;
            case 2:
                ((Listener) obj).getClass();
                break;
            case 3:
                ((Listener) obj).getClass();
                break;
            default:
                ((Listener) obj).getClass();
                break;
        }
    }
}
