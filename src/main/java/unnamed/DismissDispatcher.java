package unnamed;

import android.content.DialogInterface;
import android.os.SystemClock;

/**
 * Thin OnDismissListener: forwards dismissal to a captured, type-erased target.
 * [kind] selects the target type — 0 ⇒ MicLevelMonitor (stop polling + stop
 * monitor), else ⇒ MicCalibrationWizard (cancel + restore state).
 */
public final class DismissDispatcher implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;

    public DismissDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (kind) {
            case 0 -> {
                MicLevelMonitor monitor = (MicLevelMonitor) target;
                // Stops the scheduled updater before stopping the monitor.
                monitor.handler.removeCallbacks(monitor.updater);
                monitor.stop();
            }
            default -> {
                MicCalibrationWizard wizard = (MicCalibrationWizard) target;
                wizard.cancelled = true;
                Thread worker = wizard.worker;
                if (worker != null) {
                    worker.interrupt();
                }
                wizard.worker = null;

                // rawSink is cleared both before and after setMonitorMuted(false), so it ends up
                // null whatever toggling does.
                PitchTap.rawSink = null;
                wizard.setMonitorMuted(false);
                PitchTap.rawSink = null;
                PitchTap.calibrating = false;
                // Sets the detector threshold back to its value from before the wizard and reloads the
                // stored settings.
                PitchDetector.silenceThresholdDb = wizard.originalSilenceThresholdDb;
                PitchSettings.loadSettings(wizard.activity);

                if (wizard.ownCaptureStarted) {
                    PitchView pitchView = wizard.preferences;
                    // Own capture keeps running if the pitch view heard voice within the last 600
                    // ms.
                    boolean stillInGrace =
                            pitchView != null && SystemClock.uptimeMillis() - pitchView.lastVoiceTime < 600L;
                    if (!stillInGrace) {
                        PitchTap.stopOwnCapture();
                    }
                }

                PitchView pitchView = wizard.preferences;
                if (pitchView != null) {
                    pitchView.refreshSettings(true);
                }
            }
        }
    }
}
