/*
 * Drives the per-frame karaoke lyric display for one of two player activities, picked by mode: 0
 * reads PlayerActivity's fields and any other value reads PlayerActivityATV's. scheduleFrame posts
 * this callback to the Choreographer, and doFrame hands off to the matching update method. Each
 * update keeps the video close to the audio stream's position and handles the end of a song by
 * showing a score or moving through the queue. Otherwise it estimates the playback position, picks
 * the active lyric line, fills up to four display slots with line indices and highlight states,
 * and pushes them to the karaoke view. It broadcasts the layout only when it changes, drives the
 * countdown and interlude overlays, and then reposts itself, so the loop keeps running only while
 * lyrics are loaded and the song has not ended.
 */
package unnamed;

import android.content.res.Configuration;
import android.util.Log;
import android.view.Choreographer;
import android.view.View;

import com.mivotro.android.PlayerActivity;
import com.mivotro.android.PlayerActivityATV;
import com.un4seen.bass.BASS;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds no per-frame state of its own; every index, anchor and cache it advances lives on the
 * target activity, so those fields must be reset there when a new song starts.
 */
public final class PlaybackFrameCallback implements Choreographer.FrameCallback {

    /** Time after a line's end before it counts as finished. */
    private static final double FADE_DELAY_MS = 600.0;
    /** Time after the last line's end before the lyrics are cleared. */
    private static final double FADE_OUT_DURATION_MS = 500.0;

    /**
     * Cast on every frame to PlayerActivity when mode is 0 and to PlayerActivityATV otherwise, so
     * it must be an instance of the class that matches mode or the cast throws ClassCastException.
     */
    public final BaseActivity2 target;
    /**
     * Only 0 is tested; every other value, including negatives, selects the PlayerActivityATV
     * path.
     */
    public final int            mode;

    public PlaybackFrameCallback(BaseActivity2 activity, int mode) {
        this.mode   = mode;
        this.target = activity;
    }

    /**
     * Posts nothing when the matching controller is null, so no frame runs; call this after the
     * controller has been created. Each post delivers a single doFrame call, and the update
     * methods repost only on their normal lyric path.
     */
    public void scheduleFrame() {
        switch (mode) {
            case 0:
                if (((PlayerActivity) target).playbackController != null)
                    Choreographer.getInstance().postFrameCallback(this);
                break;
            default:
                if (((PlayerActivityATV) target).midiController != null)
                    Choreographer.getInstance().postFrameCallback(this);
                break;
        }
    }

    /**
     * frameTimeNanos is ignored; the update methods take the position from the controller and
     * extrapolate it with System.nanoTime instead.
     */
    @Override
    public void doFrame(long frameTimeNanos) {
        switch (mode) {
            case 0:  updatePlayback(); break;
            default: updatePlaybackATV(); break;
        }
    }

    /**
     * Runs one frame for PlayerActivity and returns at once if the controller has gone, which also
     * ends the frame loop because nothing is reposted.
     */
    private void updatePlayback() {
        PlayerActivity a = (PlayerActivity) target;

        if (a.playbackController == null) return;

        // Video sync runs only while playing: the mp3 stream's byte position is converted to
        // seconds and scaled to ms, so a 2.5 s position gives 2500. With no mp3 stream or engine,
        // slideshowMs stays 0 and seekIfDrifted receives 0.
        if (a.videoPlayer != null && !a.playbackController.isPaused()) {
            double slideshowMs = 0;
            BassMidiEngine engine = (BassMidiEngine) a.playbackController.engine;
            if (engine != null && engine.mp3Stream != 0) {
                long bytePos = BASS.BASS_ChannelGetPosition(engine.mp3Stream, 0);
                slideshowMs = BASS.BASS_ChannelBytes2Seconds(engine.mp3Stream, bytePos) * 1000.0;
            }
            a.videoPlayer.seekIfDrifted(slideshowMs);
        }
        // Resetting both anchors to -1 stops the next song from extrapolating from this song's
        // last position, since the extrapolation step skips itself while startTime is -1.
        if (a.playbackController.isEnded()) {
            a.startPosition = -1.0;
            a.startTime = -1L;
            int facing = CameraFacingResolver.facingOf(a);
            // A score is shown only when facing is not 1 and the toast is not already up; if the
            // toast is already visible, the code falls through to the queue handling below instead
            // of scoring again.
            if (facing != 1 && a.toastView != null && a.toastView.getVisibility() != View.VISIBLE) {
                int cameraIndex = CameraFacingResolver.cameraIndexOf(a);
                // A facing value of 2 uses scoreAlt and every other value uses score, both keyed
                // by the camera index.
                int score = (facing == 2)
                        ? ScoreCalculator.scoreAlt(cameraIndex)
                        : ScoreCalculator.score(cameraIndex);
                // Stops both BASS channels, then releases the MIDI engine and drops the reference,
                // so a later frame cannot reuse it.
                if (a.playbackController != null) {
                    BassMidiEngine engine = (BassMidiEngine) a.playbackController.engine;
                    if (engine != null) {
                        if (engine.mp3Stream != 0) BASS.BASS_ChannelStop(engine.mp3Stream);
                        if (engine.midiStream != 0) BASS.BASS_ChannelStop(engine.midiStream);
                    }
                }
                if (a.midiEngine != null) {
                    a.midiEngine.releaseAll();
                    a.midiEngine = null;
                }
                // Hides the lyric views, countdown meter, overlay and rating view so the score
                // toast appears over a cleared screen.
                if (a.karaokeView != null)     a.karaokeView.setVisibility(View.INVISIBLE);
                if (a.meterView != null)  a.meterView.setCountdown(false, 0, 0, null, null);
                if (a.overlayView != null)  a.overlayView.setShowing(false);
                if (a.ratingView != null)   a.ratingView.setVisible(false);
                a.toastView.showScore(score);
                // Sends {"type":"score_update","score":n} to connected clients; any failure is
                // logged and swallowed, so the score stays on screen whether or not the broadcast
                // works.
                if (a.broadcastServer != null) {
                    try {
                        JSONObject d = new JSONObject();
                        d.put("type", "score_update");
                        d.put("score", score);
                        a.broadcastServer.broadcastState(d);
                    } catch (Exception ex) {
                        Log.e("PlayerActivity", "Error broadcasting score", ex);
                    }
                }
                // Returns without reposting, so the frame loop stops here until scheduleFrame is
                // called again.
                return;
            }
            // Puts the finished song back into the queue: a value of 1 inserts it at the front so
            // it plays again next, 2 appends it to the end, and any other value drops it. The
            // front insert holds the queue's lock while writing to its raw item list.
            if (a.pendingSong != null) {
                if (a.volumeLevel == 1) {
                    QueueItem item = new QueueItem(0, a.pendingSong);
                    synchronized (a.songQueue) {
                        ((List) a.songQueue.items).add(0, item);
                    }
                } else if (a.volumeLevel == 2) {
                    a.songQueue.enqueue(a.pendingSong);
                }
            }
            // A non-empty queue starts the next song. Otherwise, if a library view exists,
            // playback stops and the library is shown; if neither holds, nothing happens and the
            // loop still ends.
            if (a.songQueue != null && !a.songQueue.isEmpty()) {
                a.playNextQueued();
            } else if (a.libraryView != null) {
                a.stopPlayback();
                a.setControlsVisible(false);
                a.libraryView.setLibrary(a.songLibrary);
                a.libraryView.show();
            }
            return;
        }
        List<LyricLine> lines = a.sessionList;
        List<MidiTrack> countdowns = a.lineList;
        // With no lyrics loaded, this callback is not reposted; an ActivityRunnable is posted 100
        // ms later on the UI handler instead.
        if (lines == null || lines.isEmpty()) {
            a.uiHandler.postDelayed(new ActivityRunnable(6, this), 100L);
        } else {
            double posMs = a.playbackController.getPosition();
            long nowMs = System.nanoTime() / 1_000_000L;

            // Extrapolate the position between player updates while playing
            if (a.playbackController.isPaused()) {
                a.startPosition = posMs;
                a.startTime = nowMs;
            } else {
                // The anchor moves only when the reported position changes. For example, with the
                // report stuck at 5000 ms, 16 ms since the anchor and a tempo factor of 1.0, posMs
                // becomes 5016. While paused the anchor follows every frame, so resuming does not
                // add the paused time.
                if (posMs != a.startPosition) {
                    a.startPosition = posMs;
                    a.startTime = nowMs;
                }
                if (a.startTime != -1) {
                    posMs += MidiController.tempoFactor(a.tempoShift) * (nowMs - a.startTime);
                }
            }
            double countdownTarget = lines.get(0).startMs;
            if (countdowns != null && !countdowns.isEmpty() && countdowns.get(0).lineIndex == 0)
                countdownTarget = countdowns.get(0).cueTime();

            if (a.ratingView.visible && posMs >= countdownTarget) {
                a.ratingView.setVisible(false);
                a.karaokeView.setVisibility(View.VISIBLE);
                a.updateOverlay();
            }
            // Moves listIndex forward to the last line whose start has passed; this loop never
            // moves it back. With starts 0, 4000 and 9000 and posMs 9500, it ends at 2.
            while (a.listIndex + 1 < lines.size()
                    && posMs >= lines.get(a.listIndex + 1).startMs)
                a.listIndex++;

            LyricLine currentLine = lines.get(a.listIndex);
            // The countdown tied to the following line, or null when that line has none; it
            // decides both the interlude window and an early switch of the active line.
            MidiTrack  nextSpan   = a.findLyricLine(a.listIndex + 1);
            double lastWordTime    = currentLine.endMs + FADE_DELAY_MS;
            // An interlude runs from FADE_DELAY_MS after the current line's time until the next
            // line's countdown cue. During it, no lines are shown. Example: with endMs 10000, it
            // starts at 10600.
            boolean isInterlude    = nextSpan != null && posMs >= lastWordTime && posMs < nextSpan.cueTime();

            // The next line becomes active at its countdown cue, before its own start, so the
            // display turns over while the countdown runs.
            int activeIdx = a.listIndex;
            if (nextSpan != null && posMs >= nextSpan.cueTime()) activeIdx = a.listIndex + 1;
            LyricLine activeLine = lines.get(activeIdx);
            // The four-line layout is used only in portrait with the four-line setting on; every
            // other case uses the two-slot layout.
            boolean fourLine = a.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT
                    && LyricSettings.isLyricFourLinePortrait(a);
            // Runs once per change of active line. When a previous line was active and the new
            // line has no countdown, the layout rotates: two-line toggles firstPlay and sets
            // playIndex to 1 or 0, and four-line advances playIndex mod 4 (3 becomes 0). A line
            // with a countdown, or the first change after -1, resets to firstPlay true and slot 0.
            if (activeIdx != a.lastSongCode) {
                if (a.lastSongCode != -1 && a.findLyricLine(activeIdx) == null) {
                    boolean wasOnTop = a.firstPlay;
                    a.firstPlay = !wasOnTop;
                    a.playIndex = fourLine ? (a.playIndex + 1) % 4 : (wasOnTop ? 1 : 0);
                } else {
                    a.firstPlay = true;
                    a.playIndex = 0;
                }
                a.lastSongCode = activeIdx;
            }
            // Line index and highlight state (0 upcoming, 1 pending, 2 sung) per display slot
            int[] slots  = {-1, -1, -1, -1};
            int[] states = { 0,  0,  0,  0};

            if (!isInterlude) {
                // With two or more words, the line counts as started at the second word's start;
                // with one word, at its midpoint; with no words, always. For example, a single
                // word from 1000 to 1400 starts at 1200.
                boolean activeStarted = activeLine.words.size() > 1
                        ? posMs >= activeLine.words.get(1).startMs
                        : (activeLine.words.isEmpty()
                                || posMs >= activeLine.words.get(0).startMs
                                          + (activeLine.words.get(0).endMs
                                             - activeLine.words.get(0).startMs) / 2.0);
                // A line that has its own countdown counts as underway as soon as it is active,
                // because its countdown already introduced it.
                boolean activeSubtransitioning = a.findLyricLine(activeIdx) != null;
                boolean activeEvent = activeStarted || activeSubtransitioning;
                int nextIdx = activeIdx + 1;
                MidiTrack nextCue = a.findLyricLine(nextIdx);
                // True while the next line's countdown cue is still ahead; the two-slot layout
                // then leaves the other slot empty rather than showing that line early.
                boolean isPreInterlude = nextCue != null && posMs < nextCue.cueTime();
                boolean forceHighlightLine = isPreInterlude && posMs < activeLine.endMs + FADE_DELAY_MS;
                // The previous line stays on screen, marked sung, until the active line has
                // started, or while a pending countdown follows and the active line is still
                // within its fade delay.
                boolean showPrevious = activeIdx > 0 && (!activeEvent || forceHighlightLine);

                // The active line takes slot playIndex. The slot before it (+3) shows the previous
                // line or the line three ahead, and slots +1 and +2 show the next two lines. Lines
                // whose countdown cue is still ahead are held back. For example, playIndex 1 uses
                // slot 0 for leaving, 2 for next and 3 for future.
                if (fourLine) {
                    slots[a.playIndex] = activeIdx;
                    states[a.playIndex] = posMs >= activeLine.endMs ? 2 : 1;
                    int leaving = (a.playIndex + 3) % 4;
                    if (showPrevious) {
                        slots[leaving] = activeIdx - 1;
                        states[leaving] = 2;
                    } else if (a.findLyricLine(activeIdx + 3) == null
                            || posMs >= a.findLyricLine(activeIdx + 3).cueTime()) {
                        slots[leaving] = activeIdx + 3;
                        states[leaving] = 0;
                    }
                    int next = (a.playIndex + 1) % 4;
                    if (a.findLyricLine(activeIdx + 1) == null
                            || posMs >= a.findLyricLine(activeIdx + 1).cueTime()) {
                        slots[next] = activeIdx + 1;
                        states[next] = 0;
                    }
                    int future = (a.playIndex + 2) % 4;
                    if (a.findLyricLine(activeIdx + 2) == null
                            || posMs >= a.findLyricLine(activeIdx + 2).cueTime()) {
                        slots[future] = activeIdx + 2;
                        states[future] = 0;
                    }
                } else {
                    // firstPlay decides whether the active line sits in slot 0 or slot 1. The
                    // other slot shows the previous line as sung, stays empty before a pending
                    // countdown, or previews the next line.
                    int firstIdx, firstState, secondIdx, secondState;
                    if (a.firstPlay) {
                        firstIdx   = activeIdx;
                        firstState = posMs >= activeLine.endMs ? 2 : 1;
                        if (showPrevious) {
                            secondIdx   = activeIdx - 1;
                            secondState = 2;
                        } else if (isPreInterlude) {
                            secondIdx   = -1;
                            secondState = 0;
                        } else {
                            secondIdx   = activeIdx + 1;
                            secondState = 0;
                        }
                    } else {
                        secondState = posMs >= activeLine.endMs ? 2 : 1;
                        if (showPrevious) {
                            firstIdx   = activeIdx - 1;
                            firstState = 2;
                            secondIdx  = activeIdx;
                        } else if (isPreInterlude) {
                            firstIdx   = -1;
                            firstState = 0;
                            secondIdx  = activeIdx;
                        } else {
                            firstIdx   = activeIdx + 1;
                            firstState = 0;
                            secondIdx  = activeIdx;
                        }
                    }
                    slots[0] = firstIdx; states[0] = firstState;
                    slots[1] = secondIdx; states[1] = secondState;
                }
            }
            // Slot indices outside the lyric list, such as activeIdx + 3 near the end or -1,
            // become null. Any slot holding a line after the active one is forced back to
            // upcoming.
            LyricLine[] displayLines = new LyricLine[4];
            for (int i = 0; i < 4; i++) {
                if (slots[i] >= 0 && slots[i] < lines.size()) {
                    displayLines[i] = lines.get(slots[i]);
                    if (slots[i] > activeIdx) states[i] = 0;
                } else {
                    displayLines[i] = null;
                }
            }
            // Once the last line is active, every slot is cleared 500 ms after its end; a last
            // line ending at 120000 is cleared from 120500.
            boolean isAtEndOfLyrics = activeIdx >= lines.size() - 1;
            LyricLine lastLyric = lines.get(lines.size() - 1);
            if (isAtEndOfLyrics && posMs >= lastLyric.endMs + FADE_OUT_DURATION_MS) {
                for (int i = 0; i < 4; i++) {
                    displayLines[i] = null;
                    states[i]       = 0;
                }
            }
            a.karaokeView.setLines(displayLines);
            a.karaokeView.setStates(states);
            a.karaokeView.setPlaybackMs(posMs);
            final int currentRotationState = a.playIndex;
            // The layout is broadcast only when it differs from the cached copy, and the cache is
            // replaced right after sending, so an unchanged layout goes out once rather than every
            // frame.
            if (a.broadcastServer != null) {
                MidiController controller = a.playbackController;
                if (controller != null) {
                    int trackIdx = controller.getPosition();
                    float vol    = (float) controller.getSpeed();
                    if (fourLine) {
                        // In four-line mode the key is the four slot indices plus the rotation
                        // value, so a rotation alone counts as a change.
                        int[] current = new int[5];
                        System.arraycopy(slots, 0, current, 0, 4);
                        current[4] = currentRotationState;
                        if (!Arrays.equals(current, (int[]) a.textCache.lastFull)) {
                            a.textCache.lastFull = current;
                            a.broadcastServer.broadcast(AppUtils.packParams10(
                                    slots, currentRotationState, trackIdx, vol));
                        }
                    } else {
                        int currentLeft  = slots[0];
                        int currentRight = slots[1];
                        // In the two-slot layout playIndex is 0 exactly when firstPlay is true, so
                        // currentSub picks the slot that holds the active line.
                        int currentSub   = currentRotationState == 0 ? currentLeft : currentRight;
                        int[] current = {currentLeft, currentRight, currentSub};
                        if (!Arrays.equals(current, (int[]) a.textCache.lastSimple)) {
                            a.textCache.lastSimple = current;
                            a.broadcastServer.broadcast(AppUtils.packParams7(
                                    currentLeft, currentRight, currentSub, trackIdx, vol));
                        }
                    }
                }
            }
            // lyricIndex skips every countdown whose end (startTime plus duration) has passed and,
            // like listIndex, only moves forward.
            if (countdowns != null && !countdowns.isEmpty()) {
                while (a.lyricIndex < countdowns.size()) {
                    MidiTrack sp = countdowns.get(a.lyricIndex);
                    if (posMs >= sp.startTime + sp.duration()) a.lyricIndex++;
                    else break;
                }
                // After the last countdown, the overlay and meter are hidden and clients receive
                // an empty subtitle with the interlude off.
                if (a.lyricIndex >= countdowns.size()) {
                    if (a.overlayView != null) a.overlayView.setShowing(false);
                    if (a.meterView != null) a.meterView.setCountdown(false, 0, 0, null, null);
                    a.broadcastSubtitle("");
                    a.broadcastInterlude(false);
                } else {
                    // The current countdown runs in phases: before cueTime the interlude overlay
                    // may show, from cueTime to startTime a number counts down, and from startTime
                    // until the end "GO" is shown with a progress fraction.
                    MidiTrack sp      = countdowns.get(a.lyricIndex);
                    double    dur     = sp.duration();
                    boolean   isFirst = a.lyricIndex == 0 && sp.lineIndex == 0;
                    if (posMs < sp.cueTime()) {
                        if (a.meterView != null) a.meterView.setCountdown(false, 0, 0, null, null);
                        a.broadcastSubtitle("");
                        // The previous line counts as finished for the first countdown, for a line
                        // index of 0 or less, for an out-of-range index, or once the fade delay
                        // after that line's end has passed.
                        boolean prevEnded = isFirst || sp.lineIndex <= 0 || sp.lineIndex - 1 >= lines.size()
                                           || posMs >= lines.get(sp.lineIndex - 1).endMs + FADE_DELAY_MS;
                        boolean searchUiActive = (a.searchView != null && a.searchView.isShowing())
                                || (a.infoBar != null && a.infoBar.isActive());
                        // The interlude overlay is shown only for a countdown other than the very
                        // first, after the previous line has finished, while the rating view is
                        // hidden and no search view or info bar is active.
                        boolean show = !isFirst && prevEnded && !a.ratingView.visible && !searchUiActive;
                        if (a.overlayView != null) a.overlayView.setShowing(show);
                        a.broadcastInterlude(show);
                    } else if (posMs < sp.startTime) {
                        if (a.overlayView != null) a.overlayView.setShowing(false);
                        a.broadcastInterlude(false);
                        // The meter receives the countdown number and fraction from the countdown,
                        // plus its own line and the following one, each null when past the end of
                        // the list; the same number goes out as the subtitle.
                        int countdown = sp.countdownAt(posMs);
                        double fraction = sp.fractionAt(posMs);
                        LyricLine prev = (lines != null && sp.lineIndex < lines.size())
                                ? lines.get(sp.lineIndex) : null;
                        LyricLine next = (lines != null && sp.lineIndex + 1 < lines.size())
                                ? lines.get(sp.lineIndex + 1) : null;
                        if (a.meterView != null) {
                            a.meterView.setCountdown(true, countdown, fraction, prev, next);
                        }
                        a.broadcastSubtitle(String.valueOf(countdown));
                    } else if (posMs < sp.startTime + dur) {
                        if (a.overlayView != null) a.overlayView.setShowing(false);
                        a.broadcastInterlude(false);
                        if (a.meterView != null) {
                            // Gives the progress through the GO phase; Math.max keeps a zero
                            // duration from dividing by zero. With startTime 10000, duration 500
                            // and posMs 10250, frac is 0.5.
                            double frac = (posMs - sp.startTime) / Math.max(1.0, dur);
                            LyricLine prev = (lines != null && sp.lineIndex < lines.size())
                                    ? lines.get(sp.lineIndex) : null;
                            LyricLine next = (lines != null && sp.lineIndex + 1 < lines.size())
                                    ? lines.get(sp.lineIndex + 1) : null;
                            a.meterView.setCountdown(true, 0, frac, prev, next);
                        }
                        a.broadcastSubtitle("GO");
                    } else {
                        if (a.overlayView != null) a.overlayView.setShowing(false);
                        if (a.meterView != null) a.meterView.setCountdown(false, 0, 0, null, null);
                        a.broadcastSubtitle("");
                        a.broadcastInterlude(false);
                    }
                }
            } else {
                if (a.overlayView != null) a.overlayView.setShowing(false);
                if (a.meterView != null) a.meterView.setCountdown(false, 0, 0, null, null);
                a.broadcastSubtitle("");
                a.broadcastInterlude(false);
            }
            // This is the only repost on the PlayerActivity path, so the next frame runs only
            // after a full lyric update.
            Choreographer.getInstance().postFrameCallback(this);
        }
    }

    /**
     * Runs one frame for PlayerActivityATV and follows updatePlayback step by step on that
     * activity's fields; the comments below note where the two differ.
     */
    private void updatePlaybackATV() {
        PlayerActivityATV a = (PlayerActivityATV) target;

        if (a.midiController == null) return;
        // Video sync works as on the other path: the mp3 stream position in ms, or 0 when there is
        // no stream.
        if (a.videoView != null && !a.midiController.isPaused()) {
            double slideshowMs = 0;
            BassMidiEngine engine = (BassMidiEngine) a.midiController.engine;
            if (engine != null && engine.mp3Stream != 0) {
                long bytePos = BASS.BASS_ChannelGetPosition(engine.mp3Stream, 0);
                slideshowMs = BASS.BASS_ChannelBytes2Seconds(engine.mp3Stream, bytePos) * 1000.0;
            }
            a.videoView.seekIfDrifted(slideshowMs);
        }
        // Unlike the other path, the position anchors are not reset here at the end of a song.
        if (a.midiController.isEnded()) {
            int facing = CameraFacingResolver.facingOf(a);
            // With facing 1 or no status view, the song goes back into the queue and the queue
            // advances; otherwise a score is shown. The status view's visibility is not checked
            // first.
            if (facing == 1 || a.statusView == null) {
                if (a.currentSong != null) {
                    // queueMode 1 puts the current song at the front under the queue's lock, 2
                    // appends it, and any other value leaves the queue as it is.
                    if (a.queueMode == 1) {
                        QueueItem item = new QueueItem(0, a.currentSong);
                        synchronized (a.songQueue) {
                            ((List) a.songQueue.items).add(0, item);
                        }
                    } else if (a.queueMode == 2) {
                        a.songQueue.enqueue(a.currentSong);
                    }
                }
                // A null or empty queue returns to the library; otherwise the next queued song
                // plays.
                if (a.songQueue == null || a.songQueue.isEmpty()) {
                    a.resetToLibrary();
                } else {
                    a.playNextInQueue();
                }
            } else {
                int cameraIndex = CameraFacingResolver.cameraIndexOf(a);
                // facing 2 selects scoreAlt, as on the other path; stopAll runs before the score
                // is shown.
                int score = (facing == 2)
                        ? ScoreCalculator.scoreAlt(cameraIndex)
                        : ScoreCalculator.score(cameraIndex);
                a.stopAll();
                a.statusView.showScore(score);
                // Sends the same score_update JSON through the server manager and logs any failure
                // without rethrowing.
                if (a.serverManager != null) {
                    try {
                        JSONObject d = new JSONObject();
                        d.put("type", "score_update");
                        d.put("score", score);
                        a.serverManager.broadcastState(d);
                    } catch (Exception ex) {
                        Log.e("PlayerActivityATV", "Error broadcasting score", ex);
                    }
                }
            }
            // Returns without reposting, so the ATV frame loop ends with the song.
            return;
        }
        List<LyricLine> lines = a.queueIds;
        List<MidiTrack> countdowns = a.tracks;
        if (lines == null || lines.isEmpty()) {
            // With no lyrics loaded, an ActivityRunnable tagged 7 is posted 100 ms later and this
            // callback is not reposted.
            a.uiHandler.postDelayed(new ActivityRunnable(7, this), 100L);
        } else {
            double posMs = a.midiController.getPosition();
            long nowMs = System.nanoTime() / 1_000_000L;
            // Extrapolate the position between player updates while playing
            if (a.midiController.isPaused()) {
                // The anchor works the same way: paused frames keep it current, and while playing,
                // posMs grows by the tempo factor times the ms since the position last changed.
                a.lastPositionSeconds = posMs;
                a.lastFrameTime = nowMs;
            } else {
                if (posMs != a.lastPositionSeconds) {
                    a.lastPositionSeconds = posMs;
                    a.lastFrameTime = nowMs;
                }
                if (a.lastFrameTime != -1)
                    posMs += MidiController.tempoFactor(a.tempoOffset) * (nowMs - a.lastFrameTime);
            }
            double countdownTarget = lines.get(0).startMs;
            if (countdowns != null && !countdowns.isEmpty() && countdowns.get(0).lineIndex == 0)
                countdownTarget = countdowns.get(0).cueTime();
            // The overlay view is dismissed at the same first line or first cue target, but no
            // overlay refresh follows here.
            if (a.overlayView.visible && posMs >= countdownTarget) {
                a.overlayView.setVisible(false);
                a.karaokeView.setVisibility(View.VISIBLE);
            }
            // playCount is this path's forward-only line pointer, moved to the last line whose
            // start has passed.
            while (a.playCount + 1 < lines.size()
                    && posMs >= lines.get(a.playCount + 1).startMs)
                a.playCount++;
            LyricLine currentLine = lines.get(a.playCount);
            MidiTrack nextSpan   = a.findTrackByChannel(a.playCount + 1);
            double lastWordTime   = currentLine.endMs + FADE_DELAY_MS;
            boolean isInterlude   = nextSpan != null
                    && posMs >= lastWordTime && posMs < nextSpan.cueTime();
            // As on the other path, the next line becomes active once its countdown cue is
            // reached.
            int activeIdx = a.playCount;
            if (nextSpan != null && posMs >= nextSpan.cueTime())
                activeIdx = a.playCount + 1;
            LyricLine activeLine = lines.get(activeIdx);
            boolean fourLine = a.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT
                    && LyricSettings.isLyricFourLinePortrait(a);
            // The same rotation rule, using autoPlay as the top/bottom toggle and queuePosition as
            // the slot index.
            if (activeIdx != a.activeTrack) {
                if (a.activeTrack != -1 && a.findTrackByChannel(activeIdx) == null) {
                    boolean wasOnTop = a.autoPlay;
                    a.autoPlay = !wasOnTop;
                    a.queuePosition = fourLine ? (a.queuePosition + 1) % 4 : (wasOnTop ? 1 : 0);
                } else {
                    a.autoPlay = true;
                    a.queuePosition = 0;
                }
                a.activeTrack = activeIdx;
            }
            // Line index and highlight state (0 upcoming, 1 pending, 2 sung) per display slot
            int[] slots  = {-1, -1, -1, -1};
            int[] states = { 0,  0,  0,  0};

            if (!isInterlude) {
                // The same start test: the second word's start, a single word's midpoint, or
                // always for a line with no words.
                boolean activeStarted = activeLine.words.size() > 1
                        ? posMs >= activeLine.words.get(1).startMs
                        : (activeLine.words.isEmpty()
                        || posMs >= activeLine.words.get(0).startMs
                                  + (activeLine.words.get(0).endMs
                                     - activeLine.words.get(0).startMs) / 2.0);
                boolean activeSubtransitioning = a.findTrackByChannel(activeIdx) != null;
                boolean activeEvent = activeStarted || activeSubtransitioning;
                int nextIdx = activeIdx + 1;
                MidiTrack nextCue = a.findTrackByChannel(nextIdx);
                boolean isPreInterlude = nextCue != null && posMs < nextCue.cueTime();
                boolean forceHighlightLine = isPreInterlude && posMs < activeLine.endMs + FADE_DELAY_MS;
                boolean showPrevious = activeIdx > 0 && (!activeEvent || forceHighlightLine);

                // The four-line fill matches the other path, with queuePosition as the anchor
                // slot.
                if (fourLine) {
                    slots[a.queuePosition] = activeIdx;
                    states[a.queuePosition] = posMs >= activeLine.endMs ? 2 : 1;
                    int leaving = (a.queuePosition + 3) % 4;
                    if (showPrevious) {
                        slots[leaving] = activeIdx - 1;
                        states[leaving] = 2;
                    } else if (a.findTrackByChannel(activeIdx + 3) == null
                            || posMs >= a.findTrackByChannel(activeIdx + 3).cueTime()) {
                        slots[leaving] = activeIdx + 3;
                        states[leaving] = 0;
                    }
                    int next = (a.queuePosition + 1) % 4;
                    if (a.findTrackByChannel(activeIdx + 1) == null
                            || posMs >= a.findTrackByChannel(activeIdx + 1).cueTime()) {
                        slots[next] = activeIdx + 1;
                        states[next] = 0;
                    }
                    int future = (a.queuePosition + 2) % 4;
                    if (a.findTrackByChannel(activeIdx + 2) == null
                            || posMs >= a.findTrackByChannel(activeIdx + 2).cueTime()) {
                        slots[future] = activeIdx + 2;
                        states[future] = 0;
                    }
                } else {
                    // autoPlay true puts the active line in slot 0 and false in slot 1, with the
                    // same previous, empty or next choice for the other slot.
                    int firstIdx, firstState, secondIdx, secondState;
                    if (a.autoPlay) {
                        firstIdx   = activeIdx;
                        firstState = posMs >= activeLine.endMs ? 2 : 1;
                        if (showPrevious) {
                            secondIdx   = activeIdx - 1;
                            secondState = 2;
                        } else if (isPreInterlude) {
                            secondIdx   = -1;
                            secondState = 0;
                        } else {
                            secondIdx   = activeIdx + 1;
                            secondState = 0;
                        }
                    } else {
                        secondIdx   = activeIdx;
                        secondState = posMs >= activeLine.endMs ? 2 : 1;
                        if (showPrevious) {
                            firstIdx   = activeIdx - 1;
                            firstState = 2;
                        } else if (isPreInterlude) {
                            firstIdx   = -1;
                            firstState = 0;
                        } else {
                            firstIdx   = activeIdx + 1;
                            firstState = 0;
                        }
                    }
                    slots[0] = firstIdx;  states[0] = firstState;
                    slots[1] = secondIdx; states[1] = secondState;
                }
            }
            // Out-of-range slots become null, and lines after the active one are forced to
            // upcoming.
            LyricLine[] displayLines = new LyricLine[4];
            for (int i = 0; i < 4; i++) {
                if (slots[i] >= 0 && slots[i] < lines.size()) {
                    displayLines[i] = lines.get(slots[i]);
                    if (slots[i] > activeIdx) states[i] = 0;
                } else {
                    displayLines[i] = null;
                }
            }
            // Clears every slot 500 ms after the last line's end once it is active.
            boolean isAtEndOfLyrics = activeIdx >= lines.size() - 1;
            LyricLine lastLyric = lines.get(lines.size() - 1);
            if (isAtEndOfLyrics && posMs >= lastLyric.endMs + FADE_OUT_DURATION_MS) {
                for (int i = 0; i < 4; i++) {
                    displayLines[i] = null;
                    states[i]       = 0;
                }
            }
            a.karaokeView.setLines(displayLines);
            a.karaokeView.setStates(states);
            a.karaokeView.setPlaybackMs(posMs);
            final int currentRotationState = a.queuePosition;
            // Broadcasts through the server manager only when the slots and rotation differ from
            // lyricsState's cached arrays.
            if (a.serverManager != null) {
                MidiController controller = a.midiController;
                if (controller != null) {
                    int trackIdx = controller.getPosition();
                    float vol    = (float) controller.getSpeed();
                    if (fourLine) {
                        int[] current = new int[5];
                        System.arraycopy(slots, 0, current, 0, 4);
                        current[4] = currentRotationState;
                        if (!Arrays.equals(current, (int[]) a.lyricsState.lastFull)) {
                            a.lyricsState.lastFull = current;
                            a.serverManager.broadcast(AppUtils.packParams10(
                                    slots, currentRotationState, trackIdx, vol));
                        }
                    } else {
                        int currentLeft  = slots[0];
                        int currentRight = slots[1];
                        int currentSub   = currentRotationState == 0 ? currentLeft : currentRight;
                        int[] current = {currentLeft, currentRight, currentSub};
                        if (!Arrays.equals(current, (int[]) a.lyricsState.lastSimple)) {
                            a.lyricsState.lastSimple = current;
                            a.serverManager.broadcast(AppUtils.packParams7(
                                    currentLeft, currentRight, currentSub, trackIdx, vol));
                        }
                    }
                }
            }
            if (countdowns != null && !countdowns.isEmpty()) {
                // trackOffset skips countdowns that have fully ended and only moves forward.
                while (a.trackOffset < countdowns.size()) {
                    MidiTrack sp = countdowns.get(a.trackOffset);
                    if (posMs >= sp.startTime + sp.duration()) a.trackOffset++;
                    else break;
                }
                if (a.trackOffset >= countdowns.size()) {
                    if (a.scrimView != null) a.scrimView.setShowing(false);
                    if (a.visualizerView != null) a.visualizerView.setCountdown(false, 0, 0, null, null);
                    a.broadcastMessage("");
                    a.broadcastInterlude(false);
                } else {
                    MidiTrack sp      = countdowns.get(a.trackOffset);
                    double    dur     = sp.duration();
                    if (posMs < sp.cueTime()) {
                        // The previous line counts as finished for line index 0, or when the
                        // previous index is in range and its fade delay has passed; an
                        // out-of-range previous index counts as not finished here.
                        boolean prevEnded = sp.lineIndex == 0
                                || (sp.lineIndex - 1 < lines.size()
                                    && posMs >= lines.get(sp.lineIndex - 1).endMs + FADE_DELAY_MS);
                        boolean searchUiActive = (a.songListView != null && a.songListView.isShowing())
                                || (a.lyricsBar != null && a.lyricsBar.isActive());
                        boolean show = sp.lineIndex > 0 && prevEnded && !a.overlayView.visible && !searchUiActive;
                        if (a.scrimView != null) a.scrimView.setShowing(show);
                        if (a.visualizerView != null) a.visualizerView.setCountdown(false, 0, 0, null, null);
                        a.broadcastMessage("");
                        a.broadcastInterlude(show);
                    } else if (posMs < sp.startTime) {
                        if (a.scrimView != null) a.scrimView.setShowing(false);
                        a.broadcastInterlude(false);
                        if (a.visualizerView != null) {
                            LyricLine prev = (lines != null && sp.lineIndex < lines.size())
                                    ? lines.get(sp.lineIndex) : null;
                            LyricLine next = (lines != null && sp.lineIndex + 1 < lines.size())
                                    ? lines.get(sp.lineIndex + 1) : null;
                            // Calls countdownAt for the meter and again for the message, so both
                            // see the same posMs.
                            a.visualizerView.setCountdown(true, sp.countdownAt(posMs), sp.fractionAt(posMs), prev, next);
                        }
                        a.broadcastMessage(String.valueOf(sp.countdownAt(posMs)));
                    } else if (posMs < sp.startTime + dur) {
                        if (a.scrimView != null) a.scrimView.setShowing(false);
                        a.broadcastInterlude(false);
                        if (a.visualizerView != null) {
                            // GO-phase progress over the countdown's duration, guarded against
                            // zero; with startTime 10000, duration 500 and posMs 10250, frac is
                            // 0.5.
                            double frac = (posMs - sp.startTime) / Math.max(1.0, dur);
                            LyricLine prev = (lines != null && sp.lineIndex < lines.size())
                                    ? lines.get(sp.lineIndex) : null;
                            LyricLine next = (lines != null && sp.lineIndex + 1 < lines.size())
                                    ? lines.get(sp.lineIndex + 1) : null;
                            a.visualizerView.setCountdown(true, 0, frac, prev, next);
                        }
                        a.broadcastMessage("GO");
                    } else {
                        if (a.scrimView != null) a.scrimView.setShowing(false);
                        if (a.visualizerView != null) a.visualizerView.setCountdown(false, 0, 0, null, null);
                        a.broadcastMessage("");
                        a.broadcastInterlude(false);
                    }
                }
            } else {
                // Without countdowns only the broadcasts are cleared; the scrim and visualizer are
                // left as they are.
                a.broadcastMessage("");
                a.broadcastInterlude(false);
            }
            // The only repost on the ATV path, reached after a full lyric update.
            Choreographer.getInstance().postFrameCallback(this);
        }
    }
}
