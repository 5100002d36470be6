package unnamed;

import android.os.IBinder;

public final class BinderProxy implements BinderInterface {
    public IBinder binder;

    @Override
    public final IBinder asBinder() {
        // Null until the binder field is assigned.
        return this.binder;
    }
}
