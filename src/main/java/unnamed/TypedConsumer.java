/*
 * Consumer whose accept casts each element to Listener and calls getClass on it. A null element
 * therefore throws NullPointerException, and a non-Listener throws ClassCastException. Every
 * branch of the switch on kind does the same check.
 */
package unnamed;

public final class TypedConsumer implements Consumer {
    public final int kind;
    
    public TypedConsumer(ColumnSource col, boolean flag, int value, int kind) {
        this.kind = kind;
    }

    // Every kind only requires the element to be a non-null Listener.
    @Override
    public final void accept(Object element) {
        switch (kind) {
            case 0:
                Listener listener = (Listener) element;
                listener.getClass();
                break;
            case 1:
                Listener listener2 = (Listener) element;
                listener2.getClass();
                break;
            default:
                Listener listener3 = (Listener) element;
                listener3.getClass();
                break;
        }

    }
    
}
