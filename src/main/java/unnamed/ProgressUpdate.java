package unnamed;

/**
 * Posts a determinate download progress (percent and "x MB / y MB" text) on the main thread:
 * kind 7 to the app update dialog (DownloadCallback), other kinds to the prebuilt download dialog
 * (DownloadState).
 */
public final class ProgressUpdate implements Runnable {
    public final Object listener;
    public final int percent;
    public final String text;
    public final int kind;

    public ProgressUpdate(Object listener, int percent, String text, int kind) {
        this.listener = listener;
        this.percent = percent;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 7:
                ((DownloadCallback) listener).onResult(percent, text, false);
                return;
            default:
                DownloadState state = (DownloadState) listener;
                state.progressBar.setIndeterminate(false);
                state.progressBar.setProgress(percent);
                state.statusView.setText(text);
                return;
        }
    }
}
