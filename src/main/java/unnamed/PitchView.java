/*
 * Draws a strip that scrolls a song's notes past a fixed playhead, plots the singer's detected
 * pitch against them, grades each note as its time passes, and shows a score HUD, a "no guide"
 * pill and a fading settings toast. A Choreographer frame callback drives tick(), which calls
 * updatePitch() to read the player position and the detected MIDI pitch. updatePitch() then
 * updates the shared GuideChannel (per-note timings, verdicts, score and a 900-slot ring of recent
 * samples) and moves the view away from overlapping sibling views. onDraw() reads that same state.
 * refreshSettings() runs in the constructor and is re-read at most once per second, and reset()
 * clears the per-run state and restarts the frame loop.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.Log;
import android.view.Choreographer;
import android.view.View;
import android.view.ViewGroup;

import com.mivotro.android.PlayerActivity;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The view registers itself with Choreographer, and doFrame only forwards to tick(). When nothing
 * animates, tick() switches to posting frameRunner with a delay instead.
 */
public final class PitchView extends View implements Choreographer.FrameCallback {
    public static final int DEFAULT_MODE = 0;
    /**
     * Screen density, used to turn every dp size in layout and drawing into pixels.
     */
    public final float density;
    public final Paint panelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint gridPaint = new Paint();
    public final Paint notePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint pitchLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint scorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint hudPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Off-screen canvas bound to scoreBitmap. The outlined gradient score is drawn into it once
     * and then copied onto the view each frame.
     */
    public final Canvas scoreCanvas = new Canvas();
    public final Paint scoreFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint scoreStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public String scoreText = "";
    public Bitmap scoreBitmap;
    /**
     * scoreText and scoreTextSizeCache record what scoreBitmap currently holds. A mismatch with
     * the new text or rounded size forces a re-render, and -1 makes the first comparison fail.
     */
    public float scoreTextSizeCache = -1.0f;
    public float scorePad;
    public float scoreAscent;
    /**
     * One shared RectF for the panel, notes, pills, toast and bar segments. Each use overwrites
     * it, so it must be set right before each draw call.
     */
    public final RectF scratchRect = new RectF();

    /**
     * Host adapter. While it is null no position is read, and guideReady stays true because
     * nothing can veto it.
     */
    public ActivityCommandHandler pitchSource;
    public boolean attached;
    public boolean paused;
    public boolean demoMode;
    /**
     * Difficulty entry that supplies tolerance, timing window, thresholds and point values for
     * grading and drawing.
     */
    public NoteEntry scale = PitchSettings.getMiddleEntry();
    public boolean strictOctave;
    public int displayMode;
    public boolean showPoints;
    /**
     * Per-run scoring and history state. It starts with a null track, and while the track is null
     * neither singingNow nor isSingingRecently can be true, so nothing is graded and no panel is
     * drawn.
     */
    public GuideChannel pitchState = new GuideChannel(null);
    /**
     * Set when the position jumps back by more than 1500 to a value under 3000. While it is set,
     * grading and targetPitch updates are suspended until the next small forward step rebuilds
     * pitchState.
     */
    public boolean octaveJumpPending;
    public boolean showingPoints;
    /**
     * Previous value from getPosition(); -1 means no reading yet, so the first reading yields no
     * gap.
     */
    public double lastPitch = -1.0;
    /**
     * Uptime of the last small forward position step. The 600 ms, 3000 ms and 4000 ms windows are
     * all measured from it.
     */
    public long lastVoiceTime;
    /**
     * Start of the current run of forward steps, reset after a pause of more than 1 s. Microphone
     * capture is only started once this run is 1.5 s old.
     */
    public long singStartTime;
    public boolean enabled;
    public boolean hasPitch;
    /**
     * Stores the 600 ms musicVoice flag, not the local singingNow computed in updatePitch().
     * tick() uses it to keep per-frame callbacks going.
     */
    public boolean singingNow;
    public boolean capturePending;
    public boolean captureFailed;
    /**
     * guideFadeUntil and guideUntil are uptime deadlines. Before guideUntil the toast shows and
     * frames keep running; before guideFadeUntil the "no melody guide" pill may show.
     */
    public long guideFadeUntil;
    public long guideUntil;
    /**
     * Incremented under the view's monitor by reset().
     */
    public int generation;
    public String guideTitle;
    public String guideValueText;
    /**
     * Fraction from 0 to 1 that lights the toast's 12-segment bar. A negative value hides the bar.
     */
    public float guideOffset;
    /**
     * Playhead time: position minus keyDefault. Both note scrolling and grading are measured
     * against it.
     */
    public double targetPitch;
    /**
     * Full height from the measure spec, not the smaller measured height. Every layout fraction
     * uses it.
     */
    public int viewHeight;
    public boolean wasAnimating;
    /**
     * Semitone shift taken from the host and added to every note key before comparing or drawing.
     */
    public int keyOffset;
    public String scoreString = "";
    public String scoreLabel = "";
    /**
     * Sentinel starting values so the first draw builds the score, label and key strings.
     */
    public int lastScore = Integer.MIN_VALUE;
    public int lastTotal = -1;
    public int lastHitCount = -1;
    /**
     * Current translationY. onDraw translates the canvas back by it, so drawing and obstacle
     * rectangles share the untranslated frame.
     */
    public float topOffset;
    /**
     * Value of getOffsetMs, subtracted from the player position to give targetPitch.
     */
    public int keyDefault;
    public int lastKey = Integer.MIN_VALUE;
    public String keyLabel = "";
    public NoteEntry lastScale;
    public float lastLabelSize = -1.0f;
    public float scoreTextSize;
    public long lastRefreshTime;
    public long lastLayoutTime;
    /**
     * Rectangles of sibling views in the untranslated frame, rebuilt at most every 150 ms while
     * the panel shows.
     */
    public final ArrayList<RectF> obstacles = new ArrayList<>();
    public final int[] windowPos = new int[2];
    public final int[] scratchPos = new int[2];
    /**
     * panelTop is a y value, but panelBottom holds the panel's right-edge x. The smoothed copies
     * chase them by 25% per update, and -1 marks them as not laid out.
     */
    public float panelTop = -1.0f;
    public float panelBottom = -1.0f;
    public float panelTopSmoothed = -1.0f;
    public float panelBottomSmoothed = -1.0f;
    /**
     * Last reserve bottom sent to the interlude view. -1 forces the first send.
     */
    public int lastTop = -1;
    public boolean guideReady = true;
    /**
     * Runnable posted with a delay for slow polling. It is removed whenever a frame callback is
     * scheduled and on detach.
     */
    public final CalibrationTask frameRunner = new CalibrationTask(0, this);
    /**
     * Uptime of the last invalidate, used to cap redraws to about one per 30 ms.
     */
    public long lastRedrawTime;

    public PitchView(Activity context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
        setClickable(false);
        setFocusable(false);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        // Font loading failures are swallowed, and a null typeface falls back to DEFAULT_BOLD
        // below.
        Typeface noto = null;
        try {
            noto = Typeface.createFromAsset(context.getAssets(), "NotoSans-Medium.ttf");
        } catch (Throwable ignored) {}
        Typeface score = null;
        try {
            score = Typeface.createFromAsset(context.getAssets(), "Top_Show.otf");
        } catch (Throwable ignored) {}
        Typeface bold = noto == null ? Typeface.DEFAULT_BOLD : noto;
        labelPaint.setTypeface(bold);
        Typeface scoreFont = score == null ? Typeface.DEFAULT_BOLD : score;
        scorePaint.setTypeface(scoreFont);
        scorePaint.setLetterSpacing(0.1f);
        hudPaint.setTypeface(scoreFont);
        scoreFillPaint.setTypeface(scoreFont);
        scoreFillPaint.setLetterSpacing(0.1f);
        scoreFillPaint.setTextAlign(Paint.Align.CENTER);
        scoreStrokePaint.setTypeface(scoreFont);
        scoreStrokePaint.setLetterSpacing(0.1f);
        scoreStrokePaint.setTextAlign(Paint.Align.CENTER);
        // The stroke paint draws a dark outline behind the gradient fill in the cached score
        // bitmap.
        scoreStrokePaint.setStyle(Paint.Style.STROKE);
        scoreStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        scoreStrokePaint.setColor(0xFF06101C);
        scorePaint.setTextAlign(Paint.Align.CENTER);
        borderPaint.setStyle(Paint.Style.STROKE);
        pitchLinePaint.setStyle(Paint.Style.STROKE);
        pitchLinePaint.setStrokeCap(Paint.Cap.ROUND);
        pitchLinePaint.setStrokeJoin(Paint.Join.ROUND);
        markerPaint.setStrokeCap(Paint.Cap.ROUND);
        // Forced, so the 1 s throttle cannot skip loading settings before the first frame.
        refreshSettings(true);
    }

    /**
     * Replaces the top byte with the low 8 bits of alpha. For example, withAlpha(0x00FFFF, 64)
     * gives 0x4000FFFF, and alpha 256 would wrap to 0.
     */
    public static int withAlpha(int color, int alpha) {
        return (alpha & 0xFF) << 24 | (color & 0x00FFFFFF);
    }

    public void setSource(ActivityCommandHandler source) {
        pitchSource = source;
    }

    /**
     * Clears per-run tracking and capture state and restarts the frame loop; the new GuideChannel
     * has no track, so grading and the panel stay off until a track is present.
     */
    public final void reset() {
        synchronized (this) {
            generation++;
        }
        paused = false;
        pitchState = new GuideChannel(null);
        octaveJumpPending = false;
        lastPitch = -1.0;
        lastVoiceTime = 0;
        singStartTime = 0;
        singingNow = false;
        guideFadeUntil = 0;
        guideUntil = 0;
        PitchTap.active = false;
        PitchTap.stopOwnCapture();
        capturePending = false;
        captureFailed = false;
        // With wasAnimating true, the next tick() sees a change or a stale redraw and invalidates,
        // wiping what was drawn before.
        wasAnimating = true;
        scheduleFrame();
    }

    /**
     * Reads all display and grading settings. Calls without force within 1000 ms of the last read
     * are ignored, which keeps per-frame calls cheap.
     */
    public final void refreshSettings(boolean force) {
        long now = SystemClock.uptimeMillis();
        if (!force && now - lastRefreshTime < 1000) return;
        lastRefreshTime = now;
        Context context = getContext();
        displayMode = PitchSettings.getScoreMode(context);
        // Mode 1 turns the guide off regardless of the enabled preference. Mode 2 is the demo
        // mode, where pitch comes from the notes instead of the microphone.
        enabled = PitchSettings.isGuideEnabled(context) && displayMode != 1;
        keyDefault = PitchSettings.getOffsetMs(context);
        PitchSettings.getTrimCents(context);
        scale = PitchSettings.getEntryAt(PitchSettings.getDifficulty(context));
        showPoints = PitchSettings.getScoreMode(context) == 3 && PitchSettings.getScoreStyle(context) == 1;
        demoMode = displayMode == 2;
        strictOctave = context.getSharedPreferences("score_settings", Context.MODE_PRIVATE).getBoolean("pitch_strict_octave", false);
        // Copied into the current GuideChannel. A state created later picks it up on the next
        // refresh.
        pitchState.strictOctave = strictOctave;
        PitchSettings.loadSettings(context);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // attached must be set before scheduleFrame(), which does nothing while it is false.
        attached = true;
        scheduleFrame();
    }

    @Override
    public final void onDetachedFromWindow() {
        // Clears the bitmap cache (empty text forces a rebuild), removes both the frame callback
        // and the delayed poll, and stops capture.
        attached = false;
        scoreBitmap = null;
        scoreText = "";
        Choreographer.getInstance().removeFrameCallback(this);
        removeCallbacks(frameRunner);
        PitchTap.active = false;
        PitchTap.stopOwnCapture();
        super.onDetachedFromWindow();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int totalHeight = MeasureSpec.getSize(heightMeasureSpec);
        viewHeight = totalHeight;
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int height = (int) (totalHeight * (landscape ? 0.240f : 0.214f) + density * 62);
        setMeasuredDimension(width, Math.min(totalHeight, height));
    }

    /**
     * Removes any pending delayed poll and frame callback before posting, so only one loop runs at
     * a time.
     */
    public final void scheduleFrame() {
        if (!attached) return;
        removeCallbacks(frameRunner);
        Choreographer.getInstance().removeFrameCallback(this);
        Choreographer.getInstance().postFrameCallback(this);
    }

    /**
     * One step of the loop: update state, maybe invalidate, then reschedule itself.
     */
    public final void tick() {
        if (!attached) return;
        // Update errors are logged and swallowed, so one bad frame does not stop the loop from
        // rescheduling.
        try {
            updatePitch();
        } catch (Throwable t) {
            Log.w("PitchView", "tick failed", t);
        }
        long now = SystemClock.uptimeMillis();
        long checkTime = SystemClock.uptimeMillis();
        boolean toastVisible = checkTime < guideUntil;
        boolean voice = isSingingRecently(checkTime);
        boolean fading = enabled && guideReady && !paused && checkTime < guideFadeUntil;
        boolean live = toastVisible || voice;
        boolean animating = live || fading;
        // Redraws when the animating state flips, or every 30 ms or more while animating. After
        // the state turns false, one final redraw clears the panel.
        if ((animating || wasAnimating) && (animating != wasAnimating || now - lastRedrawTime >= 30)) {
            invalidate();
            lastRedrawTime = now;
        }
        wasAnimating = animating;
        // Uses per-frame callbacks while animating or while music moves with the guide on.
        // Otherwise it polls every 100 ms when a position exists, else every 500 ms.
        if (animating || now < guideUntil || enabled && singingNow) {
            Choreographer.getInstance().postFrameCallback(this);
        } else {
            long delay = hasPitch ? 100 : 500;
            postDelayed(frameRunner, delay);
        }
    }

    /**
     * The panel stays up for 4 s after the last forward step, so brief pauses do not make it
     * blink.
     */
    public final boolean isSingingRecently(long now) {
        return enabled && guideReady && pitchState.track != null && now - lastVoiceTime < 4000;
    }

    /**
     * Pulls the right edge left of every obstacle that overlaps the band from 10 dp below panelTop
     * to panelTop+height, whatever the obstacle's horizontal position. For example, an obstacle at
     * left 900 with margin 24 limits right to 876.
     */
    public final float clampToObstacles(float panelTop, float height, float right, float margin) {
        for (RectF rect : obstacles) {
            float rectTop = rect.top;
            if (rect.bottom > panelTop + 10 * density && rectTop < panelTop + height) {
                right = Math.min(right, rect.left - margin);
            }
        }
        return right;
    }

    /**
     * Portrait uses 1.5%. In landscape, a view narrower than 85% of the screen gets 8.5%,
     * otherwise 6.7%; for example, 1900 px wide on a 2400 px screen is under 2040, so 8.5%.
     */
    public final float sideMarginFraction(int width, boolean landscape) {
        if (!landscape) return 0.015f;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        return width < screenWidth * 0.85f ? 0.085f : 0.067f;
    }

    /**
     * Skips itself, hidden, nearly transparent, empty and "pitch_ignore"-tagged children. Children
     * covering 90% of both dimensions are treated as containers and searched up to depth 3 instead
     * of being recorded.
     */
    public final void collectObstacles(ViewGroup group, int depth) {
        int width = getWidth();
        int height = viewHeight;
        for (int index = 0; index < group.getChildCount(); index++) {
            View child = group.getChildAt(index);
            if (child == this) continue;
            if (child.getVisibility() != VISIBLE || child.getAlpha() < 0.05f) continue;
            if (child.getWidth() == 0 || child.getHeight() == 0) continue;
            if ("pitch_ignore".equals(child.getTag())) continue;
            if (child.getWidth() >= width * 0.9f && child.getHeight() >= height * 0.9f) {
                if (child instanceof ViewGroup && depth < 3) collectObstacles((ViewGroup) child, depth + 1);
                continue;
            }
            child.getLocationInWindow(scratchPos);
            // Child position relative to this view's window position, plus topOffset, converts it
            // into the untranslated drawing frame.
            float left = scratchPos[0] - windowPos[0];
            float top = scratchPos[1] - windowPos[1] + topOffset;
            float right = left + child.getWidth();
            float bottom = top + child.getHeight();
            // Only children reaching the right 40% and starting in the top 70% can crowd the
            // panel.
            if (right < width * 0.6f || top > height * 0.7f) continue;
            obstacles.add(new RectF(left, top, right, bottom));
        }
    }

    @Override
    public final void doFrame(long frameTimeNanos) {
        tick();
    }

    /**
     * Reads the position, accrues time per note, grades notes whose time has passed, records the
     * sung-pitch trace, and then lays out the panel.
     */
    public final void updatePitch() {
        refreshSettings(false);
        long now = SystemClock.uptimeMillis();
        ActivityCommandHandler source = pitchSource;
        double pitch = -1.0;
        if (source != null) {
            ActivityCommandHandler adapter = source;
            MidiController audio = adapter.activity.playbackController;
            // pitch stays -1 when there is no player or it is paused.
            if (audio != null && !audio.isPaused()) pitch = audio.getPosition();
            keyOffset = adapter.activity.keyShift;
        }
        // gap is the forward step credited to notes this update. It stays 0 unless the step is
        // small and positive.
        double gap = 0;
        if (pitch >= 0 && lastPitch >= 0) {
            gap = pitch - lastPitch;
            // Only forward steps under 400 count as progress. For example, a step from 10000 to
            // 10016 credits 16, and a return after more than 1 s of no progress starts a new
            // singing run.
            if (gap > 0 && gap < 400) {
                if (now - lastVoiceTime > 1000) singStartTime = now;
                lastVoiceTime = now;
                // First forward step after a jump back: a new GuideChannel over the same track
                // drops all verdicts, times and the trace.
                if (octaveJumpPending) {
                    octaveJumpPending = false;
                    NoteTrack fresh = pitchState.track;
                    if (fresh != null) pitchState = new GuideChannel(fresh);
                }
            } else {
                // A drop of more than 1500 to below 3000 marks a jump. Any other backward or large
                // step just credits nothing.
                if (gap < -1500 && pitch < 3000) octaveJumpPending = true;
                gap = 0;
            }
        }
        if (pitch >= 0) lastPitch = pitch;
        boolean musicVoice = now - lastVoiceTime < 600;
        // Grading needs the guide on, a track, a forward step within 600 ms and no pending jump.
        boolean singingNow = enabled && pitchState.track != null && musicVoice && !octaveJumpPending;
        PitchTap.active = singingNow && !demoMode;
        // Frozen while a jump is pending, so the view keeps the old playhead until forward motion
        // resumes.
        if (!octaveJumpPending && pitch >= 0) targetPitch = pitch - keyDefault;
        if (singingNow) {
            float detectedMidi = Float.NaN;
            // Demo mode stops the microphone and uses the key of the note at the playhead, plus
            // keyOffset, as the sung pitch.
            if (demoMode) {
                if (PitchTap.ownCaptureRunning()) PitchTap.stopOwnCapture();
                capturePending = false;
                NoteTrack track = pitchState.track;
                int noteIndex = track == null ? -1 : track.findFloorIndex(targetPitch);
                if (noteIndex >= 0 && ((double[]) track.values)[noteIndex] > targetPitch) {
                    detectedMidi = ((int[]) track.keys)[noteIndex] + keyOffset;
                }
            } else {
                // Starts capture once only: when none is running or pending, no buffer has arrived
                // for 1.5 s, and the current run is at least 1.5 s old. capturePending stays set
                // until capture is stopped or the view is reset.
                if (!PitchTap.ownCaptureRunning() && !capturePending && System.nanoTime() - PitchTap.lastBuffer >= 1_500_000_000L && singStartTime != 0 && SystemClock.uptimeMillis() - singStartTime >= 1500) {
                    capturePending = true;
                    captureFailed = !PitchTap.startOwnCapture(getContext());
                }
                PitchDetector detector = PitchTap.detector;
                detectedMidi = detector.medianPitch;
                // A median older than 150 ms counts as silence.
                if (System.nanoTime() - detector.lastUpdateNanos > 150_000_000L) detectedMidi = Float.NaN;
                if (!Float.isNaN(detectedMidi)) {
                    float trim = PitchSettings.trimCents;
                    int[] curve = PitchSettings.registerOffsets;
                    float curveCents = 0;
                    if (!Float.isNaN(detectedMidi)) {
                        // register correction interpolated per octave above MIDI 45
                        float position = (detectedMidi - 45f) / 12f;
                        if (position <= 0) curveCents = curve[0];
                        else if (position >= 3) curveCents = curve[3];
                        else {
                            int index = (int) position;
                            curveCents = curve[index] + (curve[index + 1] - curve[index]) * (position - index);
                        }
                    }
                    // Cents become semitones; for example, trim 20 plus curve 30 adds 0.5 to the
                    // MIDI value.
                    detectedMidi += (trim + curveCents) / 100.0f;
                }
            }
            GuideChannel state = pitchState;
            NoteTrack track = state.track;
            // track is non-null here because singingNow required it.
            float middleMidi = (track.minKey + track.maxKey) / 2f + keyOffset;
            double livePitch = targetPitch;
            NoteEntry entry = scale;
            state.scale = entry;
            // A negative score means uninitialised, so it starts from the entry's startPoints.
            if (state.score < 0) state.score = entry.startPoints;
            int floorIndex = -1;
            if (track != null) {
                floorIndex = track.findFloorIndex(livePitch);
                // floorIndex is kept only when the playhead is inside that note, where values
                // holds the note's end; otherwise it is -1.
                if (floorIndex >= 0 && ((double[]) track.values)[floorIndex] <= livePitch) floorIndex = -1;
            }
            boolean singing = !Float.isNaN(detectedMidi);
            float[] hit = state.onTargetMs;
            float[] spoken = state.noteTimeMs;
            float[] gapSum = state.errorSum;
            float[] activeMs = state.voicedMs;
            // Grades every ungraded note from scanFrom up to the playhead whose end has passed and
            // that accrued some time. It runs only on forward steps.
            if (track != null && gap > 0) {
                int first = Math.max(0, state.scanFrom);
                int last = track.findFloorIndex(livePitch);
                for (int index = first; index <= last && index < ((int[]) track.keys).length; index++) {
                    if (state.statuses[index] != 0 || ((double[]) track.values)[index] > livePitch || spoken[index] <= 0) continue;
                    // Notes that accrued less than half their length get status 5 without counting
                    // in judgedCount or the score.
                    if (spoken[index] < (((double[]) track.values)[index] - ((double[]) track.times)[index]) * 0.5) {
                        state.statuses[index] = 5;
                        continue;
                    }
                    // For example, 810 ms on target out of 900 ms accrued gives 0.9. The mean
                    // error is errorSum/voicedMs, or 600 cents when the note was never voiced.
                    double overallOnTarget = hit[index] / spoken[index];
                    double meanGap = activeMs[index] > 0 ? gapSum[index] / activeMs[index] : 600;
                    VerdictThresholds limits = scale.thresholds;
                    int rating = 5;
                    // The ladder runs perfect (1), excellent (2), great (3), clear (4), else 5.
                    // Ratings 1 and 2 also require the mean error to be within a percentage of the
                    // tolerance.
                    if (overallOnTarget >= limits.perfectOnPitchPercent / 100.0 && meanGap <= scale.toleranceCents * limits.perfectMaxErrorPercent / 100.0) rating = 1;
                    else if (overallOnTarget >= limits.excellentOnPitchPercent / 100.0 && meanGap <= scale.toleranceCents * limits.excellentMaxErrorPercent / 100.0) rating = 2;
                    else if (overallOnTarget >= Math.min(0.99, scale.clearFraction + limits.greatAboveClearPercent / 100.0)) rating = 3;
                    else if (overallOnTarget >= scale.clearFraction) rating = 4;
                    state.statuses[index] = (byte) rating;
                    state.judgedCount++;
                    if (rating != 5) state.hitCount++;
                    state.lastDelta = scale.verdictPoints[rating];
                    state.score += state.lastDelta;
                    // A penalty never takes the score below floorPoints, and a score already at or
                    // below it does not drop. For example, 120-50 with floor 100 becomes 100.
                    if (state.lastDelta < 0) state.score = Math.max(Math.min(state.score - state.lastDelta, scale.floorPoints), state.score);
                    state.lastIndex = index;
                    state.lastHitTime = now;
                }
            }
            // Grading later restarts from the note under the playhead rather than from index 0.
            if (floorIndex >= 0) state.scanFrom = floorIndex;
            double penalty = Double.MAX_VALUE;
            int matchIndex = -1;
            if (singing && track != null) {
                // Checks up to four notes backward from the note at playhead+timingMs, stopping at
                // one that ended before playhead-timingMs, and keeps the smallest cent error.
                int upper = track.findFloorIndex(livePitch + scale.timingMs);
                for (int index = upper; index >= 0 && index > upper - 4; index--) {
                    if (((double[]) track.values)[index] < livePitch - scale.timingMs) break;
                    double delta = (detectedMidi - (((int[]) track.keys)[index] + keyOffset)) * 100.0;
                    // Errors go through wrapOctave unless strict octave mode is on and the error
                    // exceeds 1800 cents.
                    if (!state.strictOctave || !(Math.abs(delta) > 1800)) delta = GuideChannel.wrapOctave(delta);
                    double candidate = Math.abs(delta);
                    if (candidate < penalty) {
                        penalty = candidate;
                        matchIndex = index;
                    }
                }
            }
            // Quality is 1 within tolerance and falls linearly to 0 at twice the tolerance. For
            // example, tolerance 50 and error 75 give 0.5.
            boolean onTarget = matchIndex >= 0 && penalty <= scale.toleranceCents;
            double voiceQuality = 0;
            if (matchIndex >= 0) {
                if (onTarget) voiceQuality = 1;
                else if (penalty < 2 * scale.toleranceCents) voiceQuality = 1 - (penalty - scale.toleranceCents) / scale.toleranceCents;
            }
            // Time is credited only while inside a note on a forward step. Voiced time earns
            // singingCredit plus a quality share; for example, 16*(0.3+0.7*0.5) = 10.4.
            if (floorIndex >= 0 && gap > 0) {
                state.totalMs += gap;
                spoken[floorIndex] = (float) (spoken[floorIndex] + gap);
                if (singing) {
                    state.scoreAccum += (gap * (scale.singingCredit + (1 - scale.singingCredit) * voiceQuality));
                    activeMs[floorIndex] = (float) (activeMs[floorIndex] + gap);
                    // Error is capped at 600 cents per step and weighted by step length, matching
                    // the 600 default for notes never voiced.
                    if (matchIndex >= 0) gapSum[floorIndex] += (float) (Math.min(penalty, 600) * gap);
                }
                if (onTarget) hit[floorIndex] = (float) (hit[floorIndex] + gap);
            }
            if (!singing) {
                state.currentTarget = Float.NaN;
                state.currentKind = 0;
            } else {
                // The trace is shifted by whole octaves toward the matched note, or the note under
                // the playhead, or the track middle. For example, detected 47.5 against note 60 is
                // shown at 59.5.
                int anchor = matchIndex >= 0 ? matchIndex : floorIndex;
                float shownMidi = anchor >= 0 ? ((int[]) track.keys)[anchor] + keyOffset : middleMidi;
                int octaves = Math.round((shownMidi - detectedMidi) / 12);
                float targetValue = detectedMidi + octaves * 12;
                int kind = anchor < 0 ? 0 : onTarget ? 1 : 2;
                state.currentTarget = targetValue;
                state.currentKind = kind;
                // Ring buffer of 900 samples keyed by playhead time. writeIndex wraps, and
                // recentCount saturates at 900.
                if (gap > 0) {
                    int slot = state.writeIndex;
                    state.recentTimes[slot] = livePitch;
                    state.recentPitches[slot] = targetValue;
                    state.recentKinds[slot] = (byte) kind;
                    state.writeIndex = (slot + 1) % 900;
                    if (state.recentCount < 900) state.recentCount++;
                }
            }
        } else if (!musicVoice && now - lastVoiceTime > 3000 && !PitchTap.calibrating) {
            PitchTap.stopOwnCapture();
            capturePending = false;
        }
        this.singingNow = musicVoice;
        hasPitch = pitch >= 0;
        ActivityCommandHandler layoutSource = source;
        // guideReady is false in picture-in-picture mode, without a playback controller, or while
        // the rating view is visible.
        boolean attachedInActivity = layoutSource == null;
        if (layoutSource != null) {
            ActivityCommandHandler adapter = layoutSource;
            PlayerActivity host = adapter.activity;
            attachedInActivity = !host.isInPictureInPictureMode() && host.playbackController != null && (host.ratingView == null || !host.ratingView.visible);
        }
        guideReady = attachedInActivity;
        int width = getWidth(), height = viewHeight;
        // No layout before the view has a size.
        if (width == 0 || height == 0) return;
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // These geometry formulas must match onDraw, which draws at the same positions.
        float base = landscape ? Math.max(64 * density, height * 0.10f) : height * 0.113f;
        float panelHeight = height * (landscape ? 0.240f : 0.214f);
        float sideFrac = sideMarginFraction(width, landscape);
        float desiredLeft = sideFrac * width, defaultRight = width - desiredLeft;
        float decayBoundary = height * (landscape ? 0.58f : 0.48f);
        float topEdge, bottomEdge;
        // Obstacle layout is redone at most every 150 ms, or immediately when panelTop is unset.
        if (isSingingRecently(now)) {
            long t = SystemClock.uptimeMillis();
            if (t - lastLayoutTime >= 150 || panelTop < 0) {
                lastLayoutTime = t;
                ArrayList<RectF> found = obstacles;
                found.clear();
                if (getParent() instanceof ViewGroup) {
                    getLocationInWindow(windowPos);
                    collectObstacles((ViewGroup) getParent(), 0);
                }
                float clearance = 8 * density, desiredWidth = defaultRight - desiredLeft;
                float rightEdge = clampToObstacles(base, panelHeight, defaultRight, clearance);
                float coverage = rightEdge - desiredLeft;
                // When obstacles cut the width below 88%, the panel may move below every obstacle
                // that overlaps the right half. The move is taken only if the panel still ends
                // above decayBoundary and gains more than 8% width.
                if (coverage < desiredWidth * 0.88f) {
                    // try moving the panel below controls that cut into its right half
                    float bestTop = base;
                    for (RectF obstacle : found) {
                        if (obstacle.left >= defaultRight || obstacle.right <= desiredWidth * 0.5f + desiredLeft) continue;
                        float candidate = Math.max(bestTop, 10 * density + obstacle.bottom);
                        bestTop = candidate;
                    }
                    if (bestTop + panelHeight <= decayBoundary) {
                        float shiftedEdge = clampToObstacles(bestTop, panelHeight, defaultRight, clearance);
                        float shiftedCoverage = shiftedEdge - desiredLeft;
                        if (shiftedCoverage > coverage * 1.08f) {
                            rightEdge = shiftedEdge;
                            base = bestTop;
                        }
                    }
                }
                panelTop = base;
                // The right edge never goes below 60% of the desired span, even if an obstacle
                // sits there.
                panelBottom = Math.max(desiredWidth * 0.6f + desiredLeft, rightEdge);
                if (panelTopSmoothed < 0) {
                    panelTopSmoothed = panelTop;
                    panelBottomSmoothed = panelBottom;
                }
            }
            // Eases toward the target by 25% per update, for example 100, 125, 143.75 toward 200,
            // and snaps once within 0.5 px.
            panelTopSmoothed += (panelTop - panelTopSmoothed) * 0.25f;
            panelBottomSmoothed += (panelBottom - panelBottomSmoothed) * 0.25f;
            if (Math.abs(panelTop - panelTopSmoothed) < 0.5f) panelTopSmoothed = panelTop;
            if (Math.abs(panelBottom - panelBottomSmoothed) < 0.5f) panelBottomSmoothed = panelBottom;
            topEdge = panelTopSmoothed - 6 * density;
            bottomEdge = panelTopSmoothed + panelHeight + 8 * density;
        } else {
            topEdge = base - 6 * density;
            // bottomEdge 0 means no space needs reserving below the panel.
            bottomEdge = 0;
        }
        if (Math.abs(topEdge - topOffset) > 0.01f) {
            topOffset = topEdge;
            setTranslationY(topOffset);
        }
        // The reserve is sent only on a change of 2 px or more, or on a switch between zero and
        // nonzero, to avoid re-laying out the interlude view every frame.
        int bottom = (bottomEdge > 0 ? (int) bottomEdge + getTop() : 0);
        if (Math.abs(bottom - lastTop) >= 2 || (bottom == 0) != (lastTop == 0)) {
            lastTop = bottom;
            if (pitchSource != null) {
                ActivityCommandHandler adapter = pitchSource;
                InterludeView interludes = adapter.activity.overlayView;
                if (interludes != null) interludes.setReserveTop(bottom > 0 ? Math.max(0, bottom - interludes.getTop()) : 0.0f);
            }
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        int width = getWidth(), height = viewHeight;
        if (width == 0 || height == 0) return;
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        float base = landscape ? Math.max(64 * density, height * 0.10f) : height * 0.113f;
        float panelHeight = height * (landscape ? 0.240f : 0.214f);
        float sideFrac = sideMarginFraction(width, landscape);
        float left = sideFrac * width, right = width - left;
        boolean overlay = isSingingRecently(now);
        boolean demo = enabled && guideReady && !overlay && !paused && now < guideFadeUntil;
        canvas.save();
        // Undoes translationY so panel coordinates computed in updatePitch() line up with the
        // canvas.
        canvas.translate(0, -topOffset);
        float baseline;
        if (overlay) {
            baseline = panelTopSmoothed;
            // decay and holdUntil are the panel's left and right x, mirrored about the centre. For
            // example, width 1000, margin 15 and right edge 800 give 200 to 800.
            float decay = Math.max(left, width - panelBottomSmoothed), holdUntil = width - decay;
            int alpha = 0xE6;
            float alphaFactor = panelHeight, corner = 12 * density;
            scratchRect.set(decay, baseline, holdUntil, baseline + alphaFactor);
            panelPaint.setColor(withAlpha(0xFF1E272E, alpha));
            canvas.drawRoundRect(scratchRect, corner, corner, panelPaint);
            borderPaint.setColor(withAlpha(0x00FFFF, 64));
            borderPaint.setStrokeWidth(Math.max(1, 0.75f * density));
            canvas.drawRoundRect(scratchRect, corner, corner, borderPaint);
            boolean split = displayMode == 3;
            // Score mode 3 splits off a HUD column 16% of the panel width, capped at 1.3 times its
            // height.
            float hudWidth = split ? Math.min((right - decay) * 0.16f, alphaFactor * 1.3f) : 0;
            if (split) {
                float boundary = decay + hudWidth;
                float center = (decay + boundary) / 2f;
                gridPaint.setColor(withAlpha(0x00FFFF, 48));
                gridPaint.setStrokeWidth(Math.max(1, 0.5f * density));
                float boundaryInset = boundary - decay;
                canvas.drawLine(boundary, baseline + 8 * density, boundary, baseline + alphaFactor - 8 * density, gridPaint);
                hudPaint.setTextAlign(Paint.Align.CENTER);
                hudPaint.setColor(0xFFB0C4DE);
                hudPaint.setTextSize(12 * density);
                canvas.drawText(showPoints ? "POINTS" : "SCORE", center, baseline + 18 * density, hudPaint);
                // Points mode shows pitchState.score; otherwise hitScore() shows only after 500 ms
                // accrued, and -1 prints "--".
                int score = showPoints ? pitchState.score : pitchState.totalMs < 500 ? -1 : pitchState.hitScore();
                if (showPoints && score < 0) score = scale.startPoints;
                if (score != lastScore || showPoints != showingPoints) {
                    lastScore = score;
                    showingPoints = showPoints;
                    scoreString = score < 0 ? "--" : showPoints ? String.format(Locale.US, "%,d", score) : String.valueOf(score);
                }
                String text = scoreString;
                Paint hudText = scorePaint;
                hudText.setTextSize(Math.min(alphaFactor * 0.42f, boundaryInset * 0.42f));
                float maxTextWidth = boundaryInset * 0.86f, measured = hudText.measureText(text);
                // Shrinks the text proportionally so it fits 86% of the column.
                if (measured > maxTextWidth) hudText.setTextSize(hudText.getTextSize() * maxTextWidth / measured);
                float centerY = (baseline + 22 * density + baseline + alphaFactor - 14 * density) / 2f;
                // Baseline that centres the glyph box between the title and the label.
                float scoreBaseline = centerY - (hudText.ascent() + hudText.descent()) / 2f;
                if (score < 0) {
                    hudText.setColor(withAlpha(0xFFB0C4DE, 0x80));
                    canvas.drawText(text, center, scoreBaseline, hudText);
                } else {
                    int textSize = Math.round(hudText.getTextSize());
                    if (scoreBitmap == null || textSize != scoreTextSizeCache || !text.equals(scoreText)) {
                        // Outlined gradient text is rendered into a cached bitmap,
                        // redrawn only when the text or its size changes.
                        scoreFillPaint.setTextSize(textSize);
                        scoreStrokePaint.setTextSize(textSize);
                        float strokeWidth = Math.max(1.2f * density, textSize * 0.045f);
                        // The stroke is centred on the glyph edge and the fill covers its inner
                        // half, so doubling it leaves the full strokeWidth visible outside.
                        scoreStrokePaint.setStrokeWidth(strokeWidth * 2f);
                        Paint.FontMetrics fm = scoreFillPaint.getFontMetrics();
                        float pad = (float) Math.ceil(strokeWidth) + 2f;
                        int bmpW = (int) Math.ceil(scoreFillPaint.measureText(text) + pad * 2f);
                        int bmpH = (int) Math.ceil(fm.descent - fm.ascent + pad * 2f);
                        // Rebuild only with a non-empty bitmap size. A same-sized bitmap is erased
                        // and reused instead of reallocated.
                        if (bmpW >= 1 && bmpH >= 1) {
                            if (scoreBitmap == null || scoreBitmap.getWidth() != bmpW || scoreBitmap.getHeight() != bmpH) {
                                scoreBitmap = Bitmap.createBitmap(bmpW, bmpH, Bitmap.Config.ARGB_8888);
                                scoreCanvas.setBitmap(scoreBitmap);
                            } else scoreBitmap.eraseColor(0);
                            float x = bmpW / 2f, y = pad - fm.ascent;
                            scoreStrokePaint.setShader(null);
                            scoreCanvas.drawText(text, x, y, scoreStrokePaint);
                            int[] gradientColors = {0xFFFFFFFF, 0xFF00FFFF, 0xFF0091EA};
                            float[] gradientStops = {0.0f, 0.45f, 1.0f};
                            scoreFillPaint.setShader(new LinearGradient(0, pad, 0, bmpH - pad, gradientColors, gradientStops, Shader.TileMode.CLAMP));
                            scoreCanvas.drawText(text, x, y, scoreFillPaint);
                            scoreText = text;
                            scoreTextSizeCache = textSize;
                            scoreAscent = fm.ascent;
                            scorePad = pad;
                            // Offset so the glyph baseline inside the bitmap, at pad-ascent, lands
                            // on scoreBaseline.
                            canvas.drawBitmap(scoreBitmap, center - scoreBitmap.getWidth() / 2f, scoreBaseline + scoreAscent - scorePad, null);
                        }
                    } else {
                        canvas.drawBitmap(scoreBitmap, center - scoreBitmap.getWidth() / 2f, scoreBaseline + scoreAscent - scorePad, null);
                    }
                }
                float labelSize = 10 * density;
                labelPaint.setTextAlign(Paint.Align.CENTER);
                labelPaint.setTextSize(labelSize);
                labelPaint.setColor(withAlpha(0xFFB0C4DE, 176));
                // The label is rebuilt when the entry or counts change; resetting lastLabelSize
                // forces a refit.
                if (scale != lastScale || pitchState.judgedCount != lastTotal || pitchState.hitCount != lastHitCount) {
                    lastScale = scale;
                    lastTotal = pitchState.judgedCount;
                    lastHitCount = pitchState.hitCount;
                    scoreLabel = lastTotal > 0 ? scale.name + "  " + lastHitCount + "/" + lastTotal : scale.name;
                    lastLabelSize = -1;
                }
                if (lastLabelSize != boundaryInset) {
                    lastLabelSize = boundaryInset;
                    float labelWidth = labelPaint.measureText(scoreLabel), maxWidth = boundaryInset * 0.88f;
                    // Scales the 10 dp size down to fit 88% of the column. For example, a 120 px
                    // label in a 100 px column gets 88/120 of the size.
                    scoreTextSize = labelWidth > maxWidth && labelWidth > 0 ? maxWidth * labelSize / labelWidth : labelSize;
                }
                labelPaint.setTextSize(scoreTextSize);
                canvas.drawText(scoreLabel, center, baseline + alphaFactor - labelSize, labelPaint);
            }
            float pitchLeft = decay + hudWidth + 10 * density, pitchRight = holdUntil - 10 * density;
            float top = baseline + 22 * density, bottom = baseline + alphaFactor - 8 * density;
            float width2 = right - 10 * density - pitchLeft;
            // The plot spans 7000 position units across its width, with the playhead x0 at 22% but
            // at least 40 dp from the right.
            float pixelsPerSecond = width2 / 7000f, x0 = Math.min(pitchLeft + width2 * 0.22f, pitchRight - 40 * density);
            NoteTrack track = pitchState.track;
            // Two semitones of margin around the track range, widened to at least 12 semitones.
            // For example, 60–64 becomes 58–66, then 56–68.
            int minNote = track.minKey + keyOffset - 2, maxNote = track.maxKey + keyOffset + 2;
            if (maxNote - minNote < 12) {
                int center2 = (minNote + maxNote) / 2;
                minNote = center2 - 6;
                maxNote = center2 + 6;
            }
            // One row per semitone with both ends included, so 56–68 gives 13 rows.
            float rowHeight = (bottom - top) / (maxNote - minNote + 1);
            labelPaint.setTextSize(11 * density);
            labelPaint.setTextAlign(Paint.Align.LEFT);
            labelPaint.setColor(0xFFB0C4DE);
            canvas.drawText("PITCH", pitchLeft, baseline + 16 * density, labelPaint);
            String status = null;
            // Microphone status replaces the key label outside demo mode: a failed start, or no
            // buffer for 1.5 s.
            if (!demoMode) {
                if (captureFailed) status = "MICROPHONE UNAVAILABLE";
                else if (System.nanoTime() - PitchTap.lastBuffer > 1_500_000_000L) status = "WAITING FOR MICROPHONE";
            }
            labelPaint.setTextAlign(Paint.Align.RIGHT);
            if (status != null) {
                labelPaint.setColor(captureFailed ? 0xFFFF1744 : 0xFFFF9800);
                canvas.drawText(status, pitchRight, baseline + 16 * density, labelPaint);
            } else if (keyOffset != 0) {
                labelPaint.setColor(withAlpha(0xFFB0C4DE, 176));
                if (lastKey != keyOffset) {
                    lastKey = keyOffset;
                    keyLabel = "KEY " + (keyOffset > 0 ? "+" : "") + keyOffset;
                }
                canvas.drawText(keyLabel, pitchRight, baseline + 16 * density, labelPaint);
            }
            if (!demoMode) {
                float hintY = baseline + 16 * density;
                GuideChannel state = pitchState;
                // Verdict hint shows for 700 ms. It grows up to 1.25 times during the first 120 ms
                // and fades after 500 ms; for example, age 600 gives alpha 127.
                if (state.lastIndex >= 0) {
                    long age = SystemClock.uptimeMillis() - state.lastHitTime;
                    if (age <= 700) {
                        byte status_code = state.statuses[state.lastIndex];
                        String hint = GuideChannel.KIND_LABELS[status_code];
                        if (showPoints) hint = (hint) + (state.lastDelta >= 0 ? "  +" : "  ") + state.lastDelta;
                        float pop = age < 120 ? 1 + 0.25f * (1 - age / 120f) : 1;
                        int hintAlpha = age > 500 ? (int) ((700 - age) * 255 / 200) : 255;
                        hudPaint.setTextAlign(Paint.Align.CENTER);
                        hudPaint.setTextSize(14 * density * pop);
                        hudPaint.setColor(noteColor(status_code, hintAlpha));
                        canvas.drawText(hint, x0, hintY, hudPaint);
                    }
                }
            }
            gridPaint.setStrokeWidth(1);
            // Grid step is at least 25 cents. The start is rounded down to a step multiple, and
            // lines at octaves and semitones are drawn brighter.
            int gridStep = Math.max(25, scale.gridCents), firstCents = minNote * 100 / gridStep * gridStep;
            for (int cents = firstCents; cents <= maxNote * 100; cents += gridStep) {
                if (cents < minNote * 100) continue;
                float y = bottom - (cents / 100.0f - minNote + 0.5f) * rowHeight;
                int lineAlpha = cents % 1200 == 0 ? 52 : cents % 100 == 0 ? 22 : 11;
                gridPaint.setColor(withAlpha(0xFFB0C4DE, lineAlpha));
                canvas.drawLine(pitchLeft, y, pitchRight, y, gridPaint);
            }
            canvas.save();
            // The clip has one row of slack so clamped trace points and lane ends are not cut off.
            canvas.clipRect(pitchLeft, top - rowHeight, pitchRight, bottom + rowHeight);
            double windowStart = targetPitch - (x0 - pitchLeft) / pixelsPerSecond, windowEnd = (pitchRight - x0) / pixelsPerSecond + targetPitch;
            // Lane height is twice the tolerance, in rows, with a 3 dp minimum.
            float noteHeight = Math.max(rowHeight * 2 * scale.toleranceCents / 100.0f, 3 * density), cornerRadius = Math.min(noteHeight / 2, 6 * density);
            boolean thickLane = noteHeight > rowHeight * 1.2f;
            float searchScale = pixelsPerSecond;
            int start = Math.max(0, track.findFloorIndex(windowStart));
            for (int index = start; index < ((int[]) track.keys).length; index++) {
                if (((double[]) track.times)[index] >= windowEnd) break;                 // starts after the visible window
                if (((double[]) track.values)[index] < windowStart) continue;     // ended before the visible window
                float y = bottom - (((int[]) track.keys)[index] + keyOffset - minNote + 0.5f) * rowHeight;
                float left2 = (float) (x0 + (((double[]) track.times)[index] - targetPitch) * searchScale);
                float laneRight = (float) (x0 + (((double[]) track.values)[index] - targetPitch) * searchScale);
                RectF lane = scratchRect;
                lane.set(left2, y - noteHeight / 2, laneRight, y + noteHeight / 2);
                // Finished notes use their verdict colour; future notes are plain.
                if (((double[]) track.values)[index] <= targetPitch) {
                    notePaint.setColor(noteColor(pitchState.statuses[index], 208));
                    canvas.drawRoundRect(lane, cornerRadius, cornerRadius, notePaint);
                } else if (((double[]) track.times)[index] <= targetPitch) {
                    // note in progress: quality fill, remaining part from the playhead, outline
                    boolean hit = pitchState.onTargetMs[index] >= scale.clearFraction * (targetPitch - ((double[]) track.times)[index]);
                    notePaint.setColor(hit ? withAlpha(0xFF00FF88, 208) : withAlpha(0xFF78909C, 144));
                    canvas.drawRoundRect(lane, cornerRadius, cornerRadius, notePaint);
                    notePaint.setColor(0xFFFFFFFF);
                    scratchRect.set(x0, y - noteHeight / 2, laneRight, y + noteHeight / 2);
                    canvas.drawRoundRect(scratchRect, cornerRadius, cornerRadius, notePaint);
                    borderPaint.setColor(0xFF00FFFF);
                    borderPaint.setStrokeWidth(Math.max(1, 0.75f * density));
                    scratchRect.set(left2, y - noteHeight / 2, laneRight, y + noteHeight / 2);
                    canvas.drawRoundRect(scratchRect, cornerRadius, cornerRadius, borderPaint);
                } else {
                    notePaint.setColor(withAlpha(0xFFFFFFFF, 176));
                    canvas.drawRoundRect(lane, cornerRadius, cornerRadius, notePaint);
                }
                // When lanes are taller than 1.2 rows, a centre line marks the exact pitch.
                if (thickLane) {
                    gridPaint.setColor(withAlpha(0xFF1E272E, 153));
                    gridPaint.setStrokeWidth(Math.max(1, 0.75f * density));
                    float laneInset = cornerRadius / 2;
                    canvas.drawLine(left2 + laneInset, y, laneRight - laneInset, y, gridPaint);
                }
            }
            pitchLinePaint.setStrokeWidth(Math.max(3 * density, rowHeight * 0.35f));
            double prevT = 0;
            float prevX = 0, prevY = 0;
            boolean prevValid = false;
            GuideChannel track2 = pitchState;
            // Walks the ring from oldest to newest; for example, writeIndex 5 and count 900 start
            // at slot 5. Points are joined only when under 90 apart and inside the window, so gaps
            // break the line.
            for (int index = track2.recentCount; index >= 1; index--) {
                int slot = (track2.writeIndex - index + 900) % 900;
                double t = track2.recentTimes[slot];
                if (t < windowStart || t > targetPitch + 1) {
                    prevValid = false;
                    continue;
                }
                float x = (float) ((t - targetPitch) * searchScale + x0);
                float y = bottom - (track2.recentPitches[slot] - minNote + 0.5f) * rowHeight;
                if (y < top) y = top;
                else if (y > bottom) y = bottom;
                if (prevValid && t - prevT < 90.0) {
                    byte kind = track2.recentKinds[slot];
                    int color = kind == 1 ? 0xFFFFD600 : kind == 2 ? 0xFFFF9800 : 0xFFB0C4DE;
                    int strokeAlpha = 224;
                    if (kind == 0) strokeAlpha = Math.min(strokeAlpha, 0x99);
                    pitchLinePaint.setColor(withAlpha(color, strokeAlpha));
                    canvas.drawLine(prevX, prevY, x, y, pitchLinePaint);
                }
                prevT = t;
                prevX = x;
                prevY = y;
                prevValid = true;
            }
            // Ends the clip so the playhead line and marker can draw over the edges.
            canvas.restore();
            markerPaint.setColor(withAlpha(0xFF00FFFF, 204));
            markerPaint.setStrokeWidth(2 * density);
            canvas.drawLine(x0, top, x0, bottom, markerPaint);

            // marker for the current sung pitch on the playhead
            if (!Float.isNaN(pitchState.currentTarget)) {
                float y = bottom - (pitchState.currentTarget - minNote + 0.5f) * rowHeight;
                if (y < top) y = top;
                if (y > bottom) y = bottom;
                float r = Math.max(5 * density, rowHeight * 0.5f);
                byte status_code = (byte) pitchState.currentKind;
                int color = status_code == 1 ? 0xFFFFD600 : status_code == 2 ? 0xFFFF9800 : 0xFFB0C4DE;
                if (status_code == 0) color = withAlpha(color, Math.min(255, 153));
                markerPaint.setColor(withAlpha(color, 80));
                canvas.drawCircle(x0, y, r * 1.9f, markerPaint);
                markerPaint.setColor(color);
                canvas.drawCircle(x0, y, r, markerPaint);
            }
        } else {
            // Shown when the guide is on but no track-driven panel is up, until guideFadeUntil.
            if (demo) {
                String prompt = "No melody guide for this song";
                float cx = width / 2f, y = base + 20 * density, textSize = 13 * density, pad = 16 * density, h = 30 * density;
                labelPaint.setTextSize(textSize);
                labelPaint.setTextAlign(Paint.Align.CENTER);
                float textWidth = labelPaint.measureText(prompt);
                RectF pill = scratchRect;
                pill.set(cx - textWidth / 2 - pad, y - h / 2, cx + textWidth / 2 + pad, y + h / 2);
                panelPaint.setColor(withAlpha(0xFF1E272E, 0xE6));
                canvas.drawRoundRect(pill, h / 2, h / 2, panelPaint);
                labelPaint.setColor(0xFF78909C);
                canvas.drawText(prompt, cx, y - (labelPaint.ascent() + labelPaint.descent()) / 2, labelPaint);
            }
            baseline = base;
        }
        long resetEnd = guideUntil;
        if (now < resetEnd) {
            // Full opacity until the last 300 ms; for example, 150 ms left gives alpha 127.
            int alpha = (int) Math.min(255, (resetEnd - now) * 255 / 300);
            float cx = width / 2f, y = overlay ? baseline + panelHeight + 28 * density : base + 20 * density;
            labelPaint.setTextSize(15 * density);
            labelPaint.setTextAlign(Paint.Align.LEFT);
            boolean has = guideTitle != null;
            String title = has ? guideTitle : "PITCH GUIDE", value = has ? guideValueText : "OFF";
            boolean hasBar = has && guideOffset >= 0;
            // Width is the sum of both texts, the gaps, the padding and the optional bar, so the
            // pill stays centred.
            float gap = 10 * density, pad = 18 * density, h = 36 * density, barWidth = hasBar ? 96 * density : 0;
            float titleWidth = labelPaint.measureText(title), valueWidth = labelPaint.measureText(value);
            float totalWidth = pad * 2 + (titleWidth + gap + valueWidth) + (hasBar ? gap + barWidth : 0);
            scratchRect.set(cx - totalWidth / 2, y - h / 2, cx + totalWidth / 2, y + h / 2);
            panelPaint.setColor(withAlpha(0xFF1E272E, alpha * 240 / 255));
            canvas.drawRoundRect(scratchRect, h / 2, h / 2, panelPaint);
            borderPaint.setColor(withAlpha(0x00FFFF, alpha * 102 / 255));
            borderPaint.setStrokeWidth(Math.max(1, 0.75f * density));
            canvas.drawRoundRect(scratchRect, h / 2, h / 2, borderPaint);
            float baseline2 = y - (labelPaint.ascent() + labelPaint.descent()) / 2;
            labelPaint.setColor(withAlpha(0xFFB0C4DE, alpha));
            canvas.drawText(title, scratchRect.left + pad, baseline2, labelPaint);
            labelPaint.setColor(withAlpha(has ? 0x00FFFF : 0xFF78909C, alpha));
            float valueLeft = scratchRect.left + pad + titleWidth + gap;
            canvas.drawText(value, valueLeft, baseline2, labelPaint);
            if (hasBar) {
                float barLeft = valueLeft + valueWidth + gap, segment = barWidth / 12;
                // round(guideOffset*12) segments light up, and segments 9 to 11 use a warning
                // colour. For example, 0.8 lights 10 segments.
                int active = Math.round(guideOffset * 12);
                for (int index = 0; index < 12; index++) {
                    int color = index < active ? index >= 9 ? 0xFFFF9800 : 0x00FFFF : 0xFFB0C4DE;
                    notePaint.setColor(withAlpha(color, index < active ? alpha : alpha / 5));
                    scratchRect.set(index * segment + barLeft + 1 * density, y - gap / 2, (index + 1) * segment + barLeft - 1 * density, y + gap / 2);
                    canvas.drawRoundRect(scratchRect, 2 * density, 2 * density, notePaint);
                }
            }
        }
        canvas.restore();
    }

    /**
     * Statuses 1 to 4 get their own colours. Any other status, such as 0 (ungraded) or 5, is grey
     * with alpha capped at 0x90.
     */
    public static int noteColor(byte status, int alpha) {
        switch (status) {
            case 1: return withAlpha(0xFFE040FB, alpha);
            case 2: return withAlpha(0xFFFF4081, alpha);
            case 3: return withAlpha(0xFF00FF88, alpha);
            case 4: return withAlpha(0xFF00E6EB, alpha);
            default: return withAlpha(0xFF78909C, Math.min(alpha, 0x90));
        }
    }
}
