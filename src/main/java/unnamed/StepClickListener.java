package unnamed;

import android.view.View;

/**
 * Wizard clicks: kind 0 selects calibration level value on the first page, kind 1 shows step
 * value.
 */
public final class StepClickListener implements View.OnClickListener {
    public final int value;
    public final int kind;
    public final MicCalibrationWizard wizard;

    public StepClickListener(int value, int kind, MicCalibrationWizard wizard) {
        this.value = value;
        this.kind = kind;
        this.wizard = wizard;
    }

    @Override
    public final void onClick(View view) {
        if (kind == 0) {
            wizard.calibrationLevel = value;
            wizard.styleStepList();
            wizard.setHint();
        } else {
            wizard.showStep(value);
        }
    }
}
