/*
 * Each click stops the monitor if it is active and starts it otherwise, then refreshes its UI,
 * whichever branch ran.
 */
package unnamed;

import android.view.View;

/**
 * Start/Stop button of the Test Microphone dialog.
 */
public final class MicMonitorClickListener implements View.OnClickListener {
    public final int kind;
    public final MicLevelMonitor monitor;

    public MicMonitorClickListener(int kind, MicLevelMonitor monitor) {
        this.kind = kind;
        this.monitor = monitor;
    }

    @Override
    public final void onClick(View view) {
        if (monitor.active) {
            monitor.stop();
        } else {
            monitor.start();
        }
        monitor.refreshUi();
    }
}
