/*
 * Latches a cancelled flag and runs the registered CancelCallback on cancel, or right away when a
 * callback is registered after cancellation. Callbacks run outside the lock, and running with
 * wait/notifyAll makes setListener wait until an in-progress cancel callback finishes.
 */
package unnamed;

public final class ListenerGate {
    public boolean cancelled = false;
    public CancelCallback listener;
    public boolean running;

    // mark as cancelled, fire listener callback if set (synchronized)
    public final void cancel() {
        CancelCallback callback;
        synchronized (this) {
            // Only the first cancel does anything; later calls return here.
            if (cancelled) {
                return;
            }
            cancelled = true;
            running = true;
            callback = listener;
        }
        if (callback != null) {
            try {
                callback.onCancel();
            } finally {
                synchronized (this) {
                    running = false;
                    notifyAll();
                }
            }
        } else {
            synchronized (this) {
                running = false;
                notifyAll();
            }
        }
    }

    // register callback listener, fire immediately if cancelled (synchronized)
    public final void setListener(CancelCallback callback) {
        synchronized (this) {
            while (running) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    // keep waiting
                }
            }
            // Registering the same callback again does not fire it a second time.
            if (listener == callback) {
                return;
            }
            listener = callback;
            if (!cancelled || callback == null) {
                return;
            }
        }
        callback.onCancel();
    }
}
