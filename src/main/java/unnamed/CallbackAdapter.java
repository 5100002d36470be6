/*
 * One class implements many small callback interfaces, and the kind given at construction picks
 * the branch in methods that switch on it. Most methods return a fixed value or this, and only
 * apply_2 and d look at their argument. The two constructors store the kind the same way.
 */
package unnamed;

import android.net.Uri;

import java.util.List;
import java.util.Map;

public final class CallbackAdapter implements me0, fi, xm0, b80, fh0, zr1, r00, bv1, cv1 {
    public final int kind;

    public CallbackAdapter(int i) {
        this.kind = i;
    }

    @Override
    public int a() {
        switch (this.kind) {
            case 17:
                return 0;
            default:
                return 0;
        }
    }

    @Override
    public Object apply_2(Object obj) {
        // Kind 0 always gives true, and kind 2 gives true when the list holds Boolean.TRUE, so
        // [false, true] gives true. Kinds 3 and 6 read a static field and return false or null.
        // Kind 1 and any other kind wrap the argument, cast to n30, in a new yy.
        switch (this.kind) {
            case 0:
                return Boolean.TRUE;
            case 2:
                return Boolean.valueOf(((List) obj).contains(Boolean.TRUE));
            case 3:
                int ignoredState = hi.b;
                return Boolean.FALSE;
            case 6:
                ImageCaptureDefaults ignoredDefaults = nh0.t;
                return null;
            default:
                return new yy((n30) obj);
        }
    }

    @Override
    public void b(int i) {
        switch (this.kind) {
            case 18:
                return;
            default:
                return;
        }
    }

    /**
     * Returns the same instance whatever the key, so calls to c and e can be chained.
     */
    @Override
    public b80 c(zn1 key) {
        return this;
    }

    /**
     * Every kind casts the argument to SessionToken and calls getClass, so a null argument throws
     * NullPointerException and a wrong type throws ClassCastException.
     */
    @Override
    public void d(Object obj) {
        switch (this.kind) {
            case 0:
                ((SessionToken) obj).getClass();
                return;
            case 1:
                ((SessionToken) obj).getClass();
                return;
            case 2:
                ((SessionToken) obj).getClass();
                return;
            case 3:
                ((SessionToken) obj).getClass();
                return;
            case 4:
                ((SessionToken) obj).getClass();
                return;
            default:
                ((SessionToken) obj).getClass();
                return;
        }
    }

    @Override
    public b80 e(boolean flag) {
        return this;
    }

    /**
     * Always throws, whatever the flag.
     */
    @Override
    public void f(boolean isNativeCrash) {
        throw new RuntimeException("Stardenburdenhardenbart! (User triggered crash)");
    }

    /**
     * Builds a new one-element array on each call.
     */
    public y70[] g() {
        return new y70[]{new i42()};
    }

    /**
     * The uri and map are ignored.
     */
    @Override
    public y70[] h(Uri uri, Map map) {
        return g();
    }

    /**
     * The ChannelToken argument is not stored.
     */
    public CallbackAdapter(ChannelToken j, int i) {
        this.kind = i;
    }
}
