package unnamed;

import java.util.Locale;

/** Shows the measured click delay of the timing check (step 4) on the main thread. */
public final class ClickResultTask implements Runnable {
    public final CalibrationTask2 task;
    public final float delayMs;
    public final int clicksHeard;

    public ClickResultTask(CalibrationTask2 task, float delayMs, int clicksHeard) {
        this.task = task;
        this.delayMs = delayMs;
        this.clicksHeard = clicksHeard;
    }

    @Override
    public final void run() {
        MicCalibrationWizard wizard = task.host;
        // Eight clicks a round: hearing all of them counts as full accuracy.
        float accuracy = Math.min(1f, clicksHeard / 8f);
        MicCalibrationWizard.showPlaybackResult(wizard, 4, null, accuracy, "the clicks", String.format(Locale.US,
                "Sound takes %.0f ms from the speakers to the microphone (\u00B1%d ms, %d clicks heard). "
                        + "The timing offset will be %d ms.",
                delayMs, wizard.timingJitter, clicksHeard, wizard.computeOffset()));
    }
}
