/*
 * Reports why an update check found nothing to install by passing one fixed message to
 * UpdateCallback.showUpdateError, which closes the progress dialog and shows the message unless
 * the check is silent.
 */
package unnamed;

/** Reports a manifest that holds no usable update: 0 empty, 1 no appUpdate, 2 invalid entry. */
public final class StatusRunnable implements Runnable {
    public final UpdateCallback callback;
    public final int kind;

    public StatusRunnable(UpdateCallback callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                callback.showUpdateError("The update manifest is empty.");
                return;
            case 1:
                callback.showUpdateError("The update manifest has no app update entry.");
                return;
            // Any kind other than 0 or 1 lands here.
            default:
                callback.showUpdateError("The app update entry has no valid version code or APK URL.");
                return;
        }
    }
}
