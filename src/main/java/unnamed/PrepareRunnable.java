/*
 * Runs a deferred reset of a PitchView's pitch tracking and skips it when the view's generation
 * has moved past the token captured at creation. It clears the view's per-run pitch fields and
 * resets the shared PitchTap.detector under that detector's lock. With data present it then pauses
 * and schedules a frame; without data it unpauses and sets the guide fade deadline.
 */
package unnamed;

import android.os.SystemClock;

// Resets the pitch state if the generation still matches; with data it resumes drawing,
// otherwise it sets the guide fade time.
public final class PrepareRunnable implements Runnable {
    public final PitchView owner;
    public final int token;
    public final byte[] data;
    public final boolean delayed;

    public PrepareRunnable(final PitchView owner, final int token, final byte[] data, final boolean delayed) {
        this.owner = owner;
        this.token = token;
        this.data = data;
        this.delayed = delayed;
    }

    @Override
    public final void run() {

        final PitchView view = this.owner;
        // A newer generation means this reset is stale, and running it would wipe state that
        // belongs to the newer run.
        if ((this.token) != view.generation) {
            return;
        }
        view.lastPitch = -1.0D;
        view.octaveJumpPending = false;
        view.pitchState = new GuideChannel(null);
        view.capturePending = false;
        view.captureFailed = false;
        PitchDetector detector = PitchTap.detector;
        // Locking on the detector keeps reset from overlapping any other code that synchronizes on
        // the same object.
        synchronized(detector) {

            detector.reset();
        }

        if(this.data == null) {
            view.paused = false;
            long fadeUntil;
            if(this.delayed) {
                // On the uptime clock the fade ends 4000 ms from now; for example, uptime 10000
                // gives 14000. Without delay the deadline is 0.
                fadeUntil = SystemClock.uptimeMillis() + 4000L;
            } else {
                fadeUntil = 0L;
            }

            view.guideFadeUntil = fadeUntil;
        } else {
            view.guideFadeUntil = 0L;
            view.paused = true;
            view.scheduleFrame();
        }
    }
}
