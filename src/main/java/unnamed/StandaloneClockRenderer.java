/*
 * Time source that forwards to `rendererClock` when one is set and otherwise uses its own
 * `StandaloneMediaClock`. `getFormat` and `setFormat` choose by whether `rendererClock` is null.
 * `isReady` and `getDurationUs` instead choose by `usingStandalone`, which starts true. Whenever
 * `usingStandalone` is false, `rendererClock` must be non-null or those two methods throw.
 */
package unnamed;

public final class StandaloneClockRenderer implements SampleTimeSource {

    public final StandaloneMediaClock standaloneClock;

    public boolean usingStandalone;

    public SampleTimeSource rendererClock;

    public final PlaybackTarget owner;

    public ClockSource clockSource;

    public boolean started;

    public StandaloneClockRenderer(PlaybackTarget owner, Allocator allocator) {
        this.owner = owner;
        this.standaloneClock = new StandaloneMediaClock(allocator);
        this.usingStandalone = true;
    }

    @Override
    public PlaybackSpeed getFormat() {
        SampleTimeSource rendererClock = this.rendererClock;
        if (rendererClock != null) {
            return rendererClock.getFormat();
        } else {
            return this.standaloneClock.playbackSpeed;
        }
    }

    @Override
    public boolean isReady() {
        if (usingStandalone) {
            // The standalone branch reports not ready on every call; the `getClass` call only
            // null-checks the clock.
            this.standaloneClock.getClass();
            return false;
        } else {
            SampleTimeSource rendererClock = this.rendererClock;
            // Null check: clearing `usingStandalone` without setting `rendererClock` throws
            // `NullPointerException` here.
            rendererClock.getClass();
            return rendererClock.isReady();
        }
    }

    @Override
    public void setFormat(PlaybackSpeed playbackParameters2) {
        SampleTimeSource rendererClock = this.rendererClock;
        if (rendererClock != null) {
            rendererClock.setFormat(playbackParameters2);
            // Reads back the speed the renderer clock reports after the change and copies that,
            // not the requested value, into the standalone clock so it mirrors the renderer clock.
            PlaybackSpeed playbackParameters = this.rendererClock.getFormat();
            StandaloneMediaClock defaultMediaClock = this.standaloneClock;
            defaultMediaClock.setFormat(playbackParameters);
            return;
        }
        this.standaloneClock.setFormat(playbackParameters2);
    }

    @Override
    public final long getDurationUs() {
        if (usingStandalone) {
            return this.standaloneClock.getDurationUs();
        } else {
            SampleTimeSource rendererClock = this.rendererClock;
            rendererClock.getClass();
            return rendererClock.getDurationUs();
        }
    }
}
