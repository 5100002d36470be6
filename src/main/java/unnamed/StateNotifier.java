/*
 * Pushes one value from an x21 to the d31 passed in, with kind choosing which value and which
 * method.
 */
package unnamed;

public final class StateNotifier implements xm0 {
    public final int kind;

    public final x21 source;

    public StateNotifier(x21 source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final void d(Object result) {

        int kind = this.kind;
        x21 source = this.source;
        // Values are read from source at call time, not at construction. 0 sends m to a, 1 sends
        // k() to N, 2 sends n to M, 3 and 4 send f to r and z, and 5 sends i.d to J. 6 calls n and
        // then A with g, 7 calls G with e and l, and any other kind calls e with e.
        switch (kind) {
            case 0:
                x21 state1 = source;
                ((d31) result).a(state1.m);
                return;

            case 1:
                x21 state2 = source;
                ((d31) result).N(state2.k());
                return;

            case 2:
                x21 state3 = source;
                ((d31) result).M(state3.n);
                return;

            case 3:
                x21 state4 = source;
                ((d31) result).r(state4.f);
                return;

            case 4:
                x21 state5 = source;
                ((d31) result).z(state5.f);
                return;

            case 5:
                x21 state6 = source;
                ((d31) result).J(state6.i.d);
                return;

            case 6:
                x21 state7 = source;
                d31 d = (d31) result;
                boolean loading = state7.g;
                d.n();
                d.A(state7.g);
                return;

            case 7:
                x21 state8 = source;
                d31 d2 = (d31) result;
                boolean ready = state8.l;
                d2.G(state8.e, ready);
                return;

            default:
                d31 d3 = (d31) result;
                d3.e(source.e);
                return;
        }
    }
}
