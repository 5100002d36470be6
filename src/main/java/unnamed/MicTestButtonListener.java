package unnamed;

import android.view.View;

/**
 * Buttons of the calibration wizard: kind 1 closes the wizard (target is the wizard), kind 2 runs
 * the target Runnable.
 */
public final class MicTestButtonListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public MicTestButtonListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        if (kind == 1) {
            // The dismiss listener stops the worker and restores the detector.
            ((MicCalibrationWizard) target).dialog.dismiss();
        } else {
            ((Runnable) target).run();
        }
    }
}
