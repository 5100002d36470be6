package unnamed;

/**
 * Runs on the main thread; kind selects the owner's type: 0 the PitchView frame tick, 3 a room
 * check that read too little (CalibrationRunnable), 6 a held note that was too short
 * (CalibrationRunnable), 9 AGAIN after a note reading (MultiTask), 11 a slide or check with too
 * little voice (FollowStep), 13 AGAIN after the hum (CaptureTask).
 */
public final class CalibrationTask implements Runnable {
    public final int kind;
    public final Object owner;

    public CalibrationTask(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((PitchView) owner).tick();
                return;
            case 3: {
                MicCalibrationWizard wizard = ((CalibrationRunnable) owner).owner;
                wizard.setStatus(0xFFFF1744, "MivoTro heard almost nothing from the microphone. Check that it is on and "
                        + "connected, then try again.");
                wizard.setButtons("TRY AGAIN", wizard.wrapTask(new CalibrationRunnable(wizard, 9)),
                        "BACK", wizard.stepAction(0), null, null);
                return;
            }
            case 6: {
                MicCalibrationWizard wizard = ((CalibrationRunnable) owner).owner;
                wizard.setStatus(0xFFFF9800, "Not enough voice was heard. Sing a little louder or closer to the "
                        + "microphone, on one steady note, then try again.");
                wizard.setButtons("TRY AGAIN", wizard.wrapTask(new CalibrationRunnable(wizard, 10)),
                        "BACK", wizard.stepAction(wizard.backStep(2)), null, null);
                return;
            }
            case 9: {
                RetryStep step = (RetryStep) ((MultiTask) owner).arg1;
                MicCalibrationWizard.startNote(step.wizard, step.phase);
                return;
            }
            case 11: {
                FollowStep step = (FollowStep) owner;
                MicCalibrationWizard wizard = step.calibration;
                wizard.setStatus(0xFFFF9800, "Too little singing was heard to judge. Sing a little louder, "
                        + "for the whole 8 seconds, then try again.");
                wizard.setButtons("TRY AGAIN", wizard.wrapTask(new CalibrationRunnable(wizard, step.medianMode ? 6 : 4)),
                        "SKIP", wizard.nextStepAction(step.kind), null, null);
                return;
            }
            default: {
                CalibrationTask2 hum = (CalibrationTask2) ((CaptureTask) owner).target;
                hum.host.playHum(hum.volume);
                return;
            }
        }
    }
}
