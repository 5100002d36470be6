package unnamed;

import java.util.Locale;

/** Shows the result of the tones from low to high (step 5) on the main thread. */
public final class SweepResultTask implements Runnable {
    public final CalibrationTask2 task;
    public final boolean someMissed;

    public SweepResultTask(CalibrationTask2 task, boolean someMissed) {
        this.task = task;
        this.someMissed = someMissed;
    }

    @Override
    public final void run() {
        MicCalibrationWizard wizard = task.host;
        // Accuracy is the share of the seven tones heard at least half the time.
        int heard = 0;
        for (float[] tone : wizard.toneResults) {
            if (tone[1] >= 0.5f) heard++;
        }
        int cents = wizard.pitchCorrectionCents;
        MicCalibrationWizard.showPlaybackResult(wizard, 5, null, heard / 7f, "the tones",
                MicCalibrationWizard.formatTones(wizard.toneResults)
                        + (someMissed ? "\nSome tones were hard to hear; the others set the correction." : "")
                        + (cents == 0 ? "\nNo pitch correction needed."
                        : String.format(Locale.US, "\nMivoTro will correct by %+d cents.", cents)));
    }
}
