/*
 * Runs a microphone calibration dialog that walks the user through a step sequence chosen by
 * calibration level, proposes pitch-detector settings from what it measures, and saves or discards
 * them. show() builds the dialog views once; showStep then relabels those same views and binds the
 * three buttons to actions for each numeric step id. Button actions start one background worker at
 * a time, which reads the PitchTap and PitchDetector statics and fills the measurement fields of
 * this object. computeCalibration turns whatever was measured into a CalibrationSettings proposal
 * plus gate and smoothing values, and the summary step reports them next to any values that were
 * kept.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public final class MicCalibrationWizard {

    // Step sequences per calibration level: quick, full, complete.
    public static final int[][] STEP_SEQUENCES = new int[][]{
            {1, 2},
            {1, 2, 3, 4},
            {1, 5, 4, 6, 7, 8, 9, 2, 10}
    };
    // MIDI notes of the test tones, A2 up to A5.
    public static final int[] TONE_MIDI_NOTES = {45, 50, 57, 62, 69, 74, 81};

    public final Activity activity;
    public final PitchView preferences;
    public final boolean landscape;
    public final ButtonFactory styles;
    /**
     * Bound to the main looper so that code running on the worker thread can post view updates
     * through postIfActive.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read once, when the wizard is constructed, before applyListeningSettings overwrites the
     * static threshold, so the value from before the wizard is kept here.
     */
    public final float originalSilenceThresholdDb = PitchDetector.silenceThresholdDb;
    /**
     * One shared instance serves as the CANCEL action on the chooser and as the DISCARD action on
     * the summary.
     */
    public final MicTestButtonListener cancelAction = new MicTestButtonListener(1, this);

    public Dialog dialog;
    public TextView stepLabel;
    public TextView titleLabel;
    public PitchGuideView tonePlot;
    public LinearLayout stepList;
    public TextView instructionText;
    public TextView hintText;
    public LevelMeterView levelMeter;
    public TextView statusText;
    public TextView primaryButton;
    public TextView secondaryButton;
    public TextView tertiaryButton;

    public Thread worker;
    /**
     * Volatile because the UI thread sets it while worker threads read it in postIfActive.
     */
    public volatile boolean cancelled;
    /**
     * Set only from the boolean that PitchTap.startOwnCapture returns, in show or
     * startRoomListening, and only when no other capture was delivering buffers at the time.
     */
    public boolean ownCaptureStarted;

    /**
     * Index into STEP_SEQUENCES, and also the tag that styleStepList matches against each chooser
     * row. Starting at 1 makes the middle row selected by default.
     */
    public int calibrationLevel = 1;

    // Measurements, filled in step by step.
    public float noiseFloorDb = Float.NaN;
    /**
     * NaN means not measured. computeCalibration checks it before using it as the loud reference
     * for the low-boost and gate decisions.
     */
    public float ceilingDb = Float.NaN;
    public NoteReading lowNoteProbe;
    public NoteReading rangeLow;       // followed range, low end
    public NoteReading rangeHigh;      // followed range, high end
    public FollowStats slideResult;
    public FollowStats checkResult;
    /**
     * Read only by the non-complete summary, and only when centsTolerance is not NaN.
     */
    public float noteValue = Float.NaN;        // quick check: MIDI of the measured note
    public float centsTolerance = Float.NaN;   // spread within the held note
    public float pitchStability = Float.NaN;
    /**
     * Indexes 0 to 3 are printed as A2, A3, A4 and A5 in the complete summary, so the array needs
     * at least four entries when it is not null.
     */
    public int[] registerOffsets;              // measured offset per octave band
    /**
     * formatTones marks a tone with a check when tone[1] is at least 0.80. A tone[3] above 0.05 is
     * shown as octave errors and also makes computeCalibration choose the stronger octave check.
     */
    public float[][] toneResults;              // {midi, accuracy, medianCents, octaveProneFraction} per tone
    /**
     * Null until computeCalibration runs. Step 10 and the complete summary both call it, so the
     * check step measures the proposed values.
     */
    public CalibrationSettings proposal;
    /**
     * Set by computeCalibration; -1 means no range was measured, and the summary then shows the
     * voice range as kept.
     */
    public int voiceLowIndex = -1;
    public int voiceHighIndex = -1;

    /**
     * Each nullable Integer below stays null when its step was skipped or not measured. The
     * summary uses that null to choose "kept" or "not measured" wording over a new value.
     */
    public Integer savedSensitivity;
    public Integer savedMasterVolume;  // silenced while the wizard plays test sounds
    public Integer pitchCorrectionCents;
    public Integer timingOffset;
    public Integer timingJitter;
    public Integer gateDb;
    public Integer humFrequency;
    public Integer voiceRangeIndex;

    public Integer smoothingLevel;
    /**
     * Highest clipping ratios seen so far, raised by clippingWarning. The complete summary warns
     * about input overload first, above 0.0005, and about gain clipping only otherwise, above
     * 0.005.
     */
    public float peakInputClip = 0f, peakGainClip = 0f;

    public MicCalibrationWizard(Activity activity) {
        this.activity = activity;
        Typeface typeface = null;
        // Kept null; the constructor never assigns another value.
        this.preferences = null;
        ButtonFactory factory = new ButtonFactory();
        factory.context = activity;
        factory.density = activity.getResources().getDisplayMetrics().density;
        // Loading the asset font may throw; any Throwable is swallowed and the default bold face
        // is used.
        try {
            typeface = Typeface.createFromAsset(activity.getAssets(), "NotoSans-Medium.ttf");
        } catch (Throwable e) {
            // fall back to the default bold face below
        }
        factory.typeface = typeface == null ? Typeface.DEFAULT_BOLD : typeface;
        this.styles = factory;
        // Orientation is read once here, so a dialog already built keeps the column layout chosen
        // at construction.
        Configuration cfg = activity.getResources().getConfiguration();
        this.landscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Builds every view once; later steps only change their text, visibility and listeners. Must
     * run before showStep, because showStep dereferences tonePlot, stepList and the buttons.
     */
    public final void show() {
        // Two-column layout in landscape: on the left the tones plot + the message,
        // on the right the step list, hints and the action buttons.
        LinearLayout root = new LinearLayout((Context) styles.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(styles.dp(20), styles.dp(16), styles.dp(20), styles.dp(16));
        root.setBackground(styles.createRoundedBackground(PitchView.withAlpha(0xFF223344, 242), 14f,
                PitchView.withAlpha(0xFF00FFFF, 102)));

        stepLabel = styles.createTextView("", 12f, 0xFFB0C4DE);
        root.addView(stepLabel);

        titleLabel = styles.createTextView("", 19f, 0xFF00FFFF);
        titleLabel.setPadding(0, styles.dp(2), 0, styles.dp(8));
        root.addView(titleLabel);

        LinearLayout columns = new LinearLayout(activity);
        // In landscape the left and right columns share the width at weights 1 to 1.1 with a 20 dp
        // gap; in portrait they simply stack.
        columns.setOrientation(landscape ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        LinearLayout leftColumn = new LinearLayout(activity);
        leftColumn.setOrientation(LinearLayout.VERTICAL);
        LinearLayout rightColumn = new LinearLayout(activity);
        rightColumn.setOrientation(LinearLayout.VERTICAL);
        if (landscape) {
            LinearLayout.LayoutParams left = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            left.rightMargin = styles.dp(20);
            columns.addView(leftColumn, left);
            columns.addView(rightColumn, new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1.1f));
        } else {
            columns.addView(leftColumn);
            columns.addView(rightColumn);
        }
        root.addView(columns);

        // The tone plot is 170 dp tall but never more than 30% of the screen height. For example,
        // on a 480-pixel-high screen it gets 144 pixels.
        LinearLayout.LayoutParams toneParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Math.min(styles.dp(170),
                (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.30f)));
        tonePlot = new PitchGuideView(this, activity);
        leftColumn.addView(tonePlot, toneParams);

        instructionText = styles.createTextView("", 15f, Color.WHITE);
        instructionText.setLineSpacing(0f, 1.15f);
        instructionText.setPadding(0, styles.dp(10), 0, 0);
        leftColumn.addView(instructionText);

        stepList = new LinearLayout(activity);
        stepList.setOrientation(LinearLayout.VERTICAL);
        rightColumn.addView(stepList);

        hintText = styles.createTextView("", 13f, 0xFFFF9800);
        hintText.setPadding(styles.dp(12), styles.dp(8), styles.dp(12), styles.dp(8));
        hintText.setBackground(styles.createRoundedBackground(
                PitchView.withAlpha(0xFFFF9800, 26), 8f,
                PitchView.withAlpha(0xFFFF9800, 128)));
        LinearLayout.LayoutParams hp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hp.topMargin = styles.dp(8);
        rightColumn.addView(hintText, hp);

        levelMeter = new LevelMeterView(this, activity);
        LinearLayout.LayoutParams mp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, styles.dp(56));
        mp.topMargin = styles.dp(8);
        rightColumn.addView(levelMeter, mp);

        statusText = styles.createTextView("", 14f, 0xFF00FF88);
        statusText.setPadding(0, styles.dp(8), 0, 0);
        rightColumn.addView(statusText);

        LinearLayout buttonRow = new LinearLayout(activity);
        buttonRow.setGravity(Gravity.END);
        buttonRow.setPadding(0, styles.dp(10), 0, 0);
        // Added in tertiary, secondary, primary order inside a row aligned to the end, so the
        // primary button sits at the far right.
        tertiaryButton = styles.createButton();
        secondaryButton = styles.createButton();
        primaryButton = styles.createButton();
        buttonRow.addView(tertiaryButton);
        buttonRow.addView(secondaryButton);
        buttonRow.addView(primaryButton);
        rightColumn.addView(buttonRow);

        int widthDp = landscape ? 940 : 520;
        // Caps the scroll view at 88% of the screen height so long step texts scroll instead of
        // overflowing the dialog.
        ScrollView scroll = new MaxHeightScrollView(activity,
                (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.88f));
        scroll.addView(root);
        Dialog created = new Dialog(activity);
        created.requestWindowFeature(Window.FEATURE_NO_TITLE);
        created.setContentView(scroll);
        Window window = created.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int widthPixels = activity.getResources().getDisplayMetrics().widthPixels;
            // Width is 940 dp in landscape or 520 dp in portrait, capped at 94% of the screen
            // width.
            window.setLayout(Math.min(styles.dp(widthDp), (int) (widthPixels * 0.94f)),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            window.setDimAmount(0.45f);
        }
        created.show();
        dialog = created;
        // Attached after show(). Dismissal by any route goes through DismissDispatcher built with
        // mode 1.
        dialog.setOnDismissListener(new DismissDispatcher(1, this));
        // Sets the static calibrating flag before any capture starts or any step is shown.
        PitchTap.calibrating = true;
        // Start our own capture only when nobody else is delivering microphone audio.
        if (System.nanoTime() - PitchTap.lastBuffer >= 500_000_000L
                && !PitchTap.ownCaptureRunning())
            ownCaptureStarted = PitchTap.startOwnCapture(activity);
        showStep(0);
    }

    /**
     * Resets the plot, status, meter and step list, then fills in texts and button actions for the
     * given step id. Any id that is not 0 to 10 falls to the summary. The BACK and SKIP targets
     * come from backStep and nextStepAction, so the same case works in every level's sequence.
     */
    public final void showStep(int step) {
        tonePlot.mode = step;
        tonePlot.animate = false;
        tonePlot.invalidate();
        stepList.removeAllViews();
        // The chooser rows are visible only on step 0; every other step hides the list.
        stepList.setVisibility(step == 0 ? View.VISIBLE : View.GONE);
        setStatus(0, null);
        setMeterMode(0);
        switch (step) {
            case 0:
                stepLabel.setText("MICROPHONE CALIBRATION");
                titleLabel.setText("Let's tune the pitch guide to your room");
                setInstruction(
                        "Before you start:\n"
                                + "•  Pause the song.\n"
                                + "•  Switch the microphone on and hold it as you sing, 30 to 50 cm from the TV.\n"
                                + "•  Keep the room quiet for a moment.", null);
                addStepButton("QUICK CHECK", 0,
                        "About 15 seconds, no test sounds. Sets the sensitivity and your voice range.");
                addStepButton("FULL CALIBRATION", 1,
                        "About 30 seconds. Adds a soft tone and soft clicks: also corrects pitch and timing.");
                addStepButton("COMPLETE CALIBRATION (most accurate)", 2,
                        "About 4 minutes. Tones from low to high, your lowest and highest notes, a slide, "
                                + "soft singing and a final check. Sets every Pitch Detection setting.");
                setHint();
                // START goes to the first id of the level selected right now; StepClickListener
                // with mode 0 on a row can change calibrationLevel before START is pressed.
                setButtons("START", stepAction(currentStepIds()[0]), "CANCEL", cancelAction, null, null);
                break;
            case 1:
                setHeader(step, "Quiet, please");
                // The stated wait is 5 s for the complete level and 2 s for the others. The hum
                // sentence is appended only at level 2.
                setInstruction("Stay quiet for " + (calibrationLevel == 2 ? "5" : "2") +
                        " seconds while MivoTro listens to the room. "
                        + "Leave the microphone where you hold it when you sing."
                        + (calibrationLevel == 2 ? " MivoTro also checks for mains hum from cables, a mixer or a splitter." : ""),
                        null);
                setMeterMode(1);
                // Each SING, LISTEN or PLAY action is a CalibrationRunnable with its own code,
                // wrapped by wrapTask; the button runs it when pressed.
                setButtons("LISTEN", wrapTask(new CalibrationRunnable(this, 9)), "BACK", stepAction(0), null, null);
                break;
            case 2:
                setHeader(step, calibrationLevel == 2 ? "Hold one steady note" : "Hum one comfortable note");
                setInstruction("Press SING, then hum or sing \"ahh\" on one comfortable note, at the "
                        + "volume you sing at, until the bar is full (" + (calibrationLevel == 2 ? "3" : "2")
                        + " seconds of voice). Hold it as steady as you can.", null);
                setMeterMode(2);
                setButtons("SING", wrapTask(new CalibrationRunnable(this, 10)), "BACK", stepAction(backStep(step)), null, null);
                break;
            case 3:
                setHeader(step, "Pitch check");
                setInstruction(
                        "Press PLAY. A soft, low hum (A3, 220 Hz) plays for 2 seconds. "
                                + "Hold the microphone where you sing and stay quiet. MivoTro compares "
                                + "what it hears with the real note.",
                        "This step plays a sound through the speakers.");
                setMeterMode(2);
                setButtons("PLAY", wrapTask(new CalibrationRunnable(this, 11)), "SKIP", nextStepAction(step), null, null);
                break;
            case 4:
                setHeader(step, "Timing check");
                setInstruction(
                        "Press PLAY. 8 soft clicks play, about one every half second. "
                                + "MivoTro measures how long the sound takes from the speakers "
                                + "to the microphone, so your singing lines up with the song.",
                        "This step plays soft clicks through the speakers.");
                setMeterMode(1);
                setButtons("PLAY", wrapTask(new CalibrationRunnable(this, 13)), "SKIP", nextStepAction(step), null, null);
                break;
            case 5:
                setHeader(step, "Tones from low to high");
                setInstruction(
                        "Press PLAY. Seven soft notes play, from low A2 (110 Hz) up to A5 (880 Hz), about 2 seconds "
                                + "each. Hold the microphone where you sing and stay quiet. MivoTro checks that every register is heard, "
                                + "and how accurately.",
                        "This step plays 14 seconds of soft tones through the speakers. The highest (A5) is brighter but "
                                + "stays soft. Small TV speakers may hardly play the lowest one; that is reported, not a fault.");
                setMeterMode(2);
                setButtons("PLAY", wrapTask(new CalibrationRunnable(this, 12)), "SKIP", nextStepAction(step), null, null);
                break;
            case 6:
                setHeader(step, "Your lowest comfortable note");
                setInstruction("Press SING, then sing \"ahh\" on the lowest note you can sing comfortably "
                        + "(not a growl), at your normal volume, until the bar is full (3 seconds of voice).", null);
                setMeterMode(2);
                setButtons("SING", wrapTask(new CalibrationRunnable(this, 2)), "BACK", stepAction(backStep(step)), null, null);
                break;
            case 7:
                setHeader(step, "Your highest comfortable note");
                setInstruction("Press SING, then sing \"ahh\" on the highest note you can sing comfortably "
                        + "(no strain, no falsetto unless you sing with it), until the bar is full (3 seconds of voice).",
                        null);
                setMeterMode(2);
                setButtons("SING", wrapTask(new CalibrationRunnable(this, 3)), "BACK", stepAction(backStep(step)), null, null);
                break;
            case 8:
                setHeader(step, "Slide from low to high");
                setInstruction(
                        "Press SING, then slide slowly on \"ahh\" from your lowest note up to your highest and "
                                + "back down, like a siren, for 8 seconds. MivoTro checks for gaps and octave jumps across your range.",
                        null);
                setMeterMode(2);
                setButtons("SING", wrapTask(new CalibrationRunnable(this, 4)), "BACK", stepAction(backStep(step)), null, null);
                break;
            case 9:
                setHeader(step, "A low note, softly");
                setInstruction(
                        "Press SING, then sing a low, comfortable note softly, as quietly as in the quiet part of "
                                + "a ballad, until the bar is full (3 seconds of voice). This sets how quiet a note may be.",
                        null);
                setMeterMode(2);
                setButtons("SING", wrapTask(new CalibrationRunnable(this, 5)), "BACK", stepAction(backStep(step)), null, null);
                break;
            case 10:
                setHeader(step, "Check the new settings");
                // Make the proposed values live so the check measures them (still unsaved)
                computeCalibration();
                setInstruction("The new settings are now active (not saved yet). Press SING and sing "
                        + "anything for 8 seconds: a scale, or the start of a song you know, from low to high. "
                        + "MivoTro reports how much of it it can follow.", null);
                setMeterMode(2);
                setButtons("SING", wrapTask(new CalibrationRunnable(this, 6)), "SKIP", nextStepAction(step), null, null);
                break;
            default:
                stepLabel.setText("DONE");
                titleLabel.setText("Here is what MivoTro found");
                tonePlot.mode = 11;
                tonePlot.invalidate();
                stepList.setVisibility(View.GONE);
                setMeterMode(0);
                // Level 2 normally has a proposal from step 10. If that step was never reached,
                // for example after SKIP, the proposal is computed here so that s below is not
                // null.
                if (calibrationLevel == 2 && proposal == null) computeCalibration();
                StringBuilder summary = new StringBuilder();
                StringBuilder notes = new StringBuilder();
                if (calibrationLevel == 2) {
                    // Everything in this branch reads s, so it depends on proposal having been set
                    // just above.
                    CalibrationSettings s = proposal;
                    final Activity app = activity;
                    appendCheck(summary, voiceLowIndex >= 0, "Voice range",
                            voiceLowIndex >= 0
                                    ? "Custom, " + NoteNames.noteName(voiceLowIndex) + " to " + NoteNames.noteName(voiceHighIndex)
                                    + " (" + s.minHz + " to " + s.maxHz + " Hz)"
                                    : "kept " + PitchSettings.voiceRangeLabels[PitchSettings.getVoiceRange(app)]);
                    appendCheck(summary, voiceLowIndex >= 0, "Low-note precision",
                            trimName(PitchSettings.windowLabels,
                                    s.windowSize == 512 ? 0 : s.windowSize == 768 ? 1 : 2));
                    appendCheck(summary, true, "Low-note sensitivity",
                            trimName(PitchSettings.lowBoostLabels, s.lowBoost / 6));
                    appendCheck(summary, true, "Pitch certainty",
                            trimName(PitchSettings.certaintyLabels, s.certainty));
                    appendCheck(summary, true, "Octave check",
                            trimName(PitchSettings.octaveCheckLabels, s.octaveCheck));
                    appendCheck(summary, humFrequency != null, "Rumble and hum filter",
                            trimName(PitchSettings.filterLabels, s.filter));
                    appendCheck(summary, lowNoteProbe != null || savedSensitivity != null,
                            "Microphone sensitivity", gateDb + " dBFS");
                    appendCheck(summary, !Float.isNaN(centsTolerance), "Smoothing",
                            trimName(PitchSettings.smoothingLabels, smoothingLevel));
                    appendCheck(summary, pitchCorrectionCents != null, "Pitch correction",
                            pitchCorrectionCents == null
                                    ? "kept " + PitchSettings.getTrimCents(app) + " cents"
                                    : ((pitchCorrectionCents == 0 ? "none needed"
                                    : String.format(Locale.US, "%+d cents", pitchCorrectionCents))
                                    + (registerOffsets == null ? "" :
                                    String.format(Locale.US, "; by register A2 %+d, A3 %+d, A4 %+d, A5 %+d",
                                            registerOffsets[0], registerOffsets[1], registerOffsets[2], registerOffsets[3]))));
                    appendCheck(summary, timingOffset != null, "Timing offset",
                            timingOffset == null ? "kept " + PitchSettings.getOffsetMs(app) + " ms"
                                    : computeOffset() + " ms (\u00B1" + timingJitter + " ms)");
                    if (toneResults != null) {
                        notes.append("Tones: ").append(formatTones(toneResults)).append("\n\n");
                    }
                    if (rangeLow != null && rangeHigh != null) {
                        notes.append(String.format(Locale.US,
                                "Your range: %s to %s (%.0f%% and %.0f%% followed).\n",
                                NoteNames.noteName(rangeLow.note), NoteNames.noteName(rangeHigh.note),
                                rangeLow.followRatio * 100f, rangeHigh.followRatio * 100f));
                    }
                    if (slideResult != null) {
                        notes.append(String.format(Locale.US, "Slide: %.0f%% followed, %.1f octave jumps a second.\n",
                                slideResult.followed * 100f, slideResult.octaveJumpsPerSecond));
                    }
                    if (checkResult != null) {
                        notes.append(String.format(Locale.US, "Check with the new settings: %.0f%% followed, %.1f octave jumps a second.\n",
                                checkResult.followed * 100f, checkResult.octaveJumpsPerSecond));
                    }
                    if (peakInputClip > 0.0005f) {
                        notes.append("\u26A0 The input was overloaded at times: turn down the mixer or microphone volume.\n");
                    } else if (peakGainClip > 0.005f) {
                        notes.append("\u26A0 Mic Input Gain is high for loud singing: lower it a step.\n");
                    }
                } else {
                    // Quick and full levels show only the values they can measure; at level 1 "not
                    // measured" marks a skipped pitch or timing step, while at level 0 the text
                    // just says "kept".
                    appendCheck(summary, savedSensitivity != null, "Microphone sensitivity",
                            savedSensitivity == null ? "not measured, kept " + PitchSettings.getGateDb(activity) + " dBFS"
                                    : savedSensitivity + " dBFS (sounds quieter than this are ignored)");
                    appendCheck(summary, voiceRangeIndex != null, "Voice range",
                            voiceRangeIndex == null
                                    ? "kept " + PitchSettings.voiceRangeLabels[PitchSettings.getVoiceRange(activity)]
                                    : PitchSettings.voiceRangeLabels[voiceRangeIndex]);
                    if (!Float.isNaN(centsTolerance))
                        appendCheck(summary, true, "Your note",
                                String.format(Locale.US, "%s, held within \u00B1%.0f cents", NoteNames.noteName(noteValue), centsTolerance));
                    appendCheck(summary, pitchCorrectionCents != null, "Pitch correction",
                            pitchCorrectionCents == null
                                    ? (calibrationLevel == 1 ? "not measured, kept " : "kept ") + PitchSettings.getTrimCents(activity) + " cents"
                                    : (pitchCorrectionCents == 0 ? "none needed" : String.format(Locale.US, "%+d cents", pitchCorrectionCents)));
                    appendCheck(summary, timingOffset != null, "Timing offset",
                            timingOffset == null
                                    ? (calibrationLevel == 1 ? "not measured, kept " : "kept ") + PitchSettings.getOffsetMs(activity) + " ms"
                                    : computeOffset() + " ms (\u00B1" + timingJitter + " ms)");
                    if (calibrationLevel == 0)
                        notes.append("For the most accurate pitch guide, run the Complete calibration once.");
                }
                setInstruction(summary.toString().trim(), null);
                // Any notes gain a blank-line gap before the fixed save advice, and trim removes
                // the leading newline when there are no notes.
                setStatus(0xFFFFFFFF, notes.append(notes.length() > 0 ? "\n" : "")
                        .append("Press SAVE to use these settings. If your line still looks early or late against the notes, fine-tune Timing offset in Settings > Scoring > Pitch Detection.")
                        .toString().trim());
                // SAVE and START OVER run CalibrationRunnable codes 7 and 8; DISCARD reuses the
                // shared cancel action.
                setButtons("SAVE", wrapTask(new CalibrationRunnable(this, 7)), "DISCARD", cancelAction, "START OVER",
                        wrapTask(new CalibrationRunnable(this, 8)));
                break;
        }
    }

    /**
     * Adds one chooser row carrying title and description. The level id is stored as the row's
     * tag, and a click is handled by StepClickListener with mode 0.
     */
    public final void addStepButton(String title, final int id, String description) {
        String text = title + "\n" + description;
        TextView row = styles.createTextView(text, 13f, Color.WHITE);
        row.setPadding(styles.dp(12), styles.dp(8), styles.dp(12), styles.dp(8));
        row.setFocusable(true);
        row.setClickable(true);
        LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only rows after the first get a top margin, so the list starts flush.
        if (stepList.getChildCount() > 0) rp.topMargin = styles.dp(6);
        stepList.addView(row, rp);
        row.setTag(id);
        // Restyles every row after each addition, so the row for the current level is marked no
        // matter how many rows exist yet.
        styleStepList();
        row.setOnClickListener(new StepClickListener(id, 0, this));
    }

    /**
     * Gives each row a focused and an idle background, stronger for the row whose tag equals
     * calibrationLevel. The same check sets the filled or hollow marker.
     */
    public final void styleStepList() {
        for (int i = 0; i < stepList.getChildCount(); i++) {
            View child = stepList.getChildAt(i);
            // The tag was stored as an Integer by setTag(id), so it is compared through
            // Integer.valueOf rather than by reference.
            boolean selected = Integer.valueOf(calibrationLevel).equals(child.getTag());
            StateListDrawable bg = new StateListDrawable();
            bg.addState(new int[]{android.R.attr.state_focused}, styles.createRoundedBackground(
                    PitchView.withAlpha(0xFF00FFFF, selected ? 64 : 32), 10f, 0xFFFFFFFF));
            bg.addState(new int[]{}, styles.createRoundedBackground(
                    PitchView.withAlpha(0xFF00FFFF, selected ? 51 : 13), 10f,
                    selected ? 0xFF00FFFF : PitchView.withAlpha(0xFFB0C4DE, 85)));
            child.setBackground(bg);
            TextView row = (TextView) child;
            // Strips a marker left by an earlier call before adding the new one, so repeated calls
            // never stack markers.
            String text = row.getText().toString().replaceFirst("^[◉○]  ", "");
            row.setText((selected ? "◉  " : "○  ") + text);
        }
    }

    public final void setHeader(int step, String title) {
        int index = indexOfStep(step);
        // The position is 1-based within the current sequence. For example, id 5 at level 2 sits
        // at index 1, so the label reads "STEP 2 OF 9". An id missing from the sequence gives
        // index -1 and so "STEP 0".
        stepLabel.setText("STEP " + (index + 1) + " OF " + currentStepIds().length
                + (calibrationLevel == 2 ? "  ·  COMPLETE CALIBRATION" : ""));
        titleLabel.setText(title);
    }

    public final void setInstruction(String text, String hint) {
        instructionText.setText(text);
        // A null hint hides the box; an empty string would leave an empty box visible.
        hintText.setText(hint == null ? "" : hint);
        hintText.setVisibility(hint == null ? View.GONE : View.VISIBLE);
    }

    public final void setStatus(int color, String text) {
        statusText.setText(text == null ? "" : text);
        // The requested colour is passed through ensureContrast against the same dark colour used
        // for the dialog background. A null text hides the line.
        statusText.setTextColor(AppUtils.ensureContrast(color, 0xFF223344));
        statusText.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Level 0 plays no test sounds, so it gets no hint. The other levels warn about what will be
     * played.
     */
    public final void setHint() {
        hintText.setVisibility(View.VISIBLE);
        if (calibrationLevel == 0) {
            hintText.setVisibility(View.GONE);
        } else if (calibrationLevel == 1) {
            hintText.setText(
                    "Full calibration plays a soft low hum (2 seconds) and 8 soft clicks. "
                            + "Set the TV to a normal listening volume, not loud.");
        } else {
            hintText.setText(
                    "Complete calibration plays soft tones from low to high (14 seconds) and 8 soft clicks, "
                            + "and asks you to sing for about a minute. "
                            + "Set the TV to a normal listening volume, not loud.");
        }
    }

    public final int[] currentStepIds() {
        return STEP_SEQUENCES[calibrationLevel];
    }

    /**
     * Linear search in the current level's sequence; -1 when the id is not part of it.
     */
    public final int indexOfStep(int step) {
        int[] ids = currentStepIds();
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == step) return i;
        }
        return -1;
    }

    /**
     * Returns the previous id, or 0 (the chooser) for the first id or for an id not in the
     * sequence. For example, at level 2 backStep(6) finds index 3 and returns ids[2], which is 4.
     */
    public final int backStep(int step) {
        int index = indexOfStep(step);
        return index <= 0 ? 0 : currentStepIds()[index - 1];
    }

    /**
     * True when the id is missing, is the last in the sequence, or is followed by 11. For example,
     * at level 1 step 4 is at index 3 of 4, so the result is true and the result button reads
     * FINISH.
     */
    public final boolean isLastStep(int step) {
        int index = indexOfStep(step);
        return index < 0 || index + 1 >= currentStepIds().length || currentStepIds()[index + 1] == 11;
    }

    public final StepClickListener nextStepAction(int step) {
        int index = indexOfStep(step);
        // Past the end, or for an id not in the current sequence, the next step is 11, the
        // summary. At level 2, step 10 is last, so its SKIP leads to the summary.
        int next = (index >= 0 && index + 1 < currentStepIds().length) ? currentStepIds()[index + 1] : 11;
        return stepAction(next);
    }

    public final StepClickListener stepAction(int step) {
        // Mode 1 of StepClickListener, as opposed to mode 0 used by the chooser rows.
        return new StepClickListener(step, 1, this);
    }

    public final MicTestButtonListener wrapTask(Runnable task) {
        return new MicTestButtonListener(2, task);
    }

    /**
     * A null text hides a button; a null listener keeps it visible but disabled and dimmed. Focus
     * moves to the primary button afterwards, so key navigation starts on the main action.
     */
    public final void setButtons(String primaryText, View.OnClickListener primaryAction,
                                 String secondaryText, View.OnClickListener secondaryAction,
                                 String tertiaryText, View.OnClickListener tertiaryAction) {
        bindButton(primaryButton, primaryText, primaryAction);
        bindButton(secondaryButton, secondaryText, secondaryAction);
        bindButton(tertiaryButton, tertiaryText, tertiaryAction);
        primaryButton.requestFocus();
    }

    public static void bindButton(TextView button, String text, View.OnClickListener action) {
        boolean enabled = action != null;
        button.setVisibility(text == null ? View.GONE : View.VISIBLE);
        button.setText(text == null ? "" : text);
        button.setOnClickListener(action);
        button.setEnabled(enabled);
        // Disabled buttons are drawn at 45% opacity.
        button.setAlpha(enabled ? 1f : 0.45f);
    }

    /**
     * While the clicks play, the primary button shows a disabled PLAYING... and only SKIP stays
     * active. The plot animates until a later showStep resets animate.
     */
    public final void playClicks(final float level) {
        setButtons("PLAYING...", null, "SKIP", nextStepAction(4), null, null);
        tonePlot.animate = true;
        // CalibrationTask2 mode 2 plays the clicks, mode 0 the hum and mode 1 the tones, at the
        // given level.
        startWorker(new CalibrationTask2(level, 2, this));
    }

    public final void playHum(final float level) {
        setButtons("PLAYING...", null, "SKIP", nextStepAction(3), null, null);
        tonePlot.animate = true;
        startWorker(new CalibrationTask2(level, 0, this));
    }

    public final void playTones(final float level) {
        setButtons("PLAYING...", null, "SKIP", nextStepAction(5), null, null);
        tonePlot.animate = true;
        startWorker(new CalibrationTask2(level, 1, this));
    }

    /**
     * Keeps at most one worker. The previous one is interrupted, which only ends it when its loop
     * checks the flag, as collectPitchFrames does. PitchTap.rawSink is cleared first so a stale
     * consumer is not left attached.
     */
    public final void startWorker(Runnable task) {
        if (worker != null) worker.interrupt();
        worker = null;
        PitchTap.rawSink = null;
        // The task runs inside ResultRunnable with code 13 on a thread named pitch-wizard, never
        // on the UI thread.
        final Thread t = new Thread(new ResultRunnable(this, 13, task), "pitch-wizard");
        worker = t;
        worker.start();
    }

    public final void setMeterMode(int mode) {
        levelMeter.mode = mode;
        // Clearing bar2Level ensures that a progress bar left from an earlier step does not appear
        // full at the start of the next.
        levelMeter.bar2Level = 0f;
        levelMeter.setVisibility(mode == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Chooses the sound from the step id: 3 plays the hum, 5 the tones, and any other id the
     * clicks.
     */
    public static void playStep(float level, int step, MicCalibrationWizard wizard) {
        if (step == 3) {
            wizard.playHum(level);
        } else if (step == 5) {
            wizard.playTones(level);
        } else {
            wizard.playClicks(level);
        }
    }

    public static void startNote(MicCalibrationWizard wizard, int step) {
        // The primary button is disabled while listening, so only BACK can leave. The note is then
        // collected by RetryStep with mode 0.
        wizard.setButtons("LISTENING...", null, "BACK", wizard.stepAction(wizard.backStep(step)), null, null);
        wizard.startWorker(new RetryStep(wizard, step, 0));
    }

    public static void startSlide(MicCalibrationWizard wizard, boolean check) {
        // The same following measurement serves two steps: 10 (the check with new settings) when
        // check is true, 8 (the slide) otherwise.
        int step = check ? 10 : 8;
        wizard.setButtons("LISTENING...", null, "BACK", wizard.stepAction(wizard.backStep(step)), null, null);
        wizard.startWorker(new FollowStep(wizard, check, step));
    }

    public static void startRoomListening(MicCalibrationWizard wizard) {
        // A capture is started only if no buffer has arrived in the last half second and no own
        // capture is running.
        if (System.nanoTime() - PitchTap.lastBuffer >= 400_000_000L
                && System.nanoTime() - PitchTap.lastBuffer >= 500_000_000L
                && !PitchTap.ownCaptureRunning()) {
            wizard.ownCaptureStarted = PitchTap.startOwnCapture(wizard.activity);
        }
        // BACK from room listening goes straight to the chooser, because step 1 is first in every
        // sequence.
        wizard.setButtons("LISTENING...", null, "BACK", wizard.stepAction(0), null, null);
        wizard.startWorker(new CalibrationRunnable(wizard, 0));
    }

    public static void startSteadyNote(MicCalibrationWizard wizard) {
        wizard.setButtons("LISTENING...", null, "BACK", wizard.stepAction(wizard.backStep(2)), null, null);
        wizard.startWorker(new CalibrationRunnable(wizard, 1));
    }

    // Fixed detector settings used while the wizard listens, before anything is calibrated.
    public static void applyListeningSettings(MicCalibrationWizard wizard) {
        CalibrationSettings settings = new CalibrationSettings();
        settings.minHz = 46;
        settings.maxHz = 1500;
        int filter = 3;
        settings.smoothing = 3;
        settings.windowSize = 1024;
        settings.certainty = 1;
        settings.octaveCheck = 1;
        Integer hum = wizard.humFrequency;
        // No hum, or a hum of 0, gives filter 1; 50 Hz gives filter 2; any other nonzero hum, such
        // as 60, keeps filter 3.
        if (hum != null && hum.intValue() != 0) {
            if (wizard.humFrequency.intValue() == 50) {
                filter = 2;
            }
        } else {
            filter = 1;
        }
        settings.filter = filter;
        settings.lowBoost = 12;
        PitchDetector.publishSettings(settings);
        // The silence threshold is set 4 dB above the measured noise floor but never below -70 dB.
        // A floor of -58 gives -54, a floor of -80 gives -70, and NaN gives -70.
        PitchDetector.silenceThresholdDb = Math.max(-70f,
                Float.isNaN(wizard.noiseFloorDb) ? -70f : wizard.noiseFloorDb + 4f);
    }

    public static void showPlaybackResult(MicCalibrationWizard wizard, int step, String error, float accuracy,
                                          String soundName, String message) {
        // Three outcomes: an error offers SKIP or TRY AGAIN; accuracy below 0.6 adds advice and a
        // louder replay (RetryStep mode 2); otherwise the message is shown with NEXT, or FINISH on
        // the last step.
        if (error != null) {
            wizard.setStatus(0xFFFF1744, error.concat(" You can skip this step."));
            wizard.setButtons("SKIP", wizard.nextStepAction(step), "TRY AGAIN",
                    wizard.wrapTask(new RetryStep(wizard, step, 1)), null, null);
        } else if (accuracy < 0.6f) {
            wizard.setStatus(0xFFFF9800, "The microphone did not hear " + soundName + " well enough.");
            wizard.hintText.setText("Raise the TV volume a little or move the microphone closer to the speaker, then try again. \"Play a little louder\" plays the same sounds at a higher volume.");
            wizard.hintText.setVisibility(View.VISIBLE);
            wizard.setButtons("TRY AGAIN", wizard.wrapTask(new RetryStep(wizard, step, 1)),
                    "PLAY A LITTLE LOUDER", wizard.wrapTask(new RetryStep(wizard, step, 2)),
                    "SKIP", wizard.nextStepAction(step));
        } else {
            wizard.setStatus(0xFFFF9800, message);
            wizard.setButtons(wizard.isLastStep(step) ? "FINISH" : "NEXT", wizard.nextStepAction(step), "TRY AGAIN",
                    wizard.wrapTask(new RetryStep(wizard, step, 1)), null, null);
        }
    }

    // Returns a warning when the input or the gain stage clipped since the given counters.
    public static String clippingWarning(MicCalibrationWizard wizard, long startSamples, long startInputClipped,
                                         long startGainClipped) {
        // All counters are running totals from PitchTap, so the differences against the values
        // passed in cover only this measurement. Nothing is checked when no samples arrived.
        long samples = PitchTap.samplesSeen - startSamples;
        String warning = null;
        if (samples > 0L) {
            float total = samples;
            // For example, 30 input-clipped samples out of 48,000 gives 0.000625, above the 0.0005
            // input limit. Gain clipping needs more than 0.5%, that is more than 240 of 48,000.
            float inputRatio = (PitchTap.inputClipped - startInputClipped) / total;
            float gainRatio = (PitchTap.gainClipped - startGainClipped) / total;
            wizard.peakInputClip = Math.max(wizard.peakInputClip, inputRatio);
            wizard.peakGainClip = Math.max(wizard.peakGainClip, gainRatio);
            if (inputRatio > 0.0005f) {
                // Each warning starts with a space so it can be appended right after a sentence.
                // Input overload is reported in place of gain clipping when both exceed their
                // limits.
                warning = " The microphone input is overloaded (the signal hits full scale before MivoTro gets it). Turn down the mixer's output or the microphone's own volume; no MivoTro setting can repair this.";
            } else if (gainRatio > 0.005f) {
                warning = " Mic Input Gain is high for this volume: MivoTro's live sound clips (the pitch reading is not affected). Lower Mic Input Gain a step.";
            }
        }
        return warning;
    }

    // Collects {pitch, level, weight} frames until enough voiced time is heard or the timeout passes.
    public static ArrayList<float[]> collectPitchFrames(MicCalibrationWizard wizard, long voicedMs, long timeoutMs,
                                                        boolean keepUnvoiced) {
        // Each frame is {pitch, level, 1}; unvoiced frames carry NaN pitch and are kept only when
        // keepUnvoiced is set and the level is 6 dB above the noise floor (-70 dB when
        // unmeasured).
        ArrayList<float[]> frames = new ArrayList<>();
        PitchDetector detector = PitchTap.detector;
        float loudEnough = (Float.isNaN(wizard.noiseFloorDb) ? -70f : wizard.noiseFloorDb) + 6f;
        long lastFrame = detector.lastUpdateNanos;
        long start = SystemClock.uptimeMillis();
        long voiced = 0L;
        // Ends at the timeout, on enough voiced time, or on interrupt. Voiced time grows 21 ms per
        // pitched frame, so 3000 ms needs 143 frames (142 give only 2982 ms).
        while (SystemClock.uptimeMillis() - start < timeoutMs && voiced < voicedMs
                && !Thread.currentThread().isInterrupted()) {
            // Frames are recognised by a change in lastUpdateNanos, which is polled every 8 ms.
            if (detector.lastUpdateNanos != lastFrame) {
                lastFrame = detector.lastUpdateNanos;
                float pitch = detector.pitchHz;
                float level = detector.dbLevel;
                if (!Float.isNaN(pitch)) {
                    frames.add(new float[]{pitch, level, 1f});
                    voiced += 21L; // one detector frame
                } else if (keepUnvoiced && level > loudEnough) {
                    frames.add(new float[]{Float.NaN, level, 1f});
                }
                // Drives the meter's progress bar as the fraction of voiced time collected, capped
                // at full.
                wizard.levelMeter.bar2Level = Math.min(1f, (float) voiced / voicedMs);
            }
            sleep(8L);
        }
        return frames;
    }

    public static void postIfActive(MicCalibrationWizard wizard, Runnable runnable) {
        // Once the wizard is cancelled, late results from a worker are dropped instead of touching
        // views.
        if (!wizard.cancelled) {
            wizard.handler.post(runnable);
        }
    }

    public static double toDb(double amplitude) {
        // The tiny 1e-12 added to the amplitude keeps log10 finite at zero, which then maps to
        // -240 dB. An amplitude of 1 gives 0 dB and 0.5 about -6.02 dB.
        return Math.log10(amplitude + 1e-12) * 20.0;
    }

    // A soft tone with five harmonics at 48 kHz, faded in and out over 80 ms.
    public static short[] synthesizeTone(double frequency, float amplitude, int sampleCount) {
        double[] harmonics = {1.0, 0.55, 0.35, 0.2, 0.12};
        // The weights sum to 2.22. Dividing by that sum keeps the peak within amplitude times
        // 32767, since the weighted sines can never exceed it.
        double sum = 0.0;
        for (int h = 0; h < 5; h++) {
            sum += harmonics[h];
        }
        short[] samples = new short[sampleCount];
        for (int n = 0; n < sampleCount; n++) {
            // The ramp reaches 1 after 3840 samples from either end (80 ms at 48 kHz). The
            // envelope 3r² − 2r³ then smooths it; for example, at 1920 samples r is 0.5 and the
            // envelope is 0.5.
            double ramp = Math.min(1.0, (double) Math.min(n, sampleCount - n) / 3840);
            double envelope = (3.0 - ramp * 2.0) * (ramp * ramp);
            double value = 0.0;
            for (int h = 0; h < 5; h++) {
                double partial = (h + 1) * frequency;
                // Partials at 20 kHz or above are dropped, but the divisor still includes their
                // weight, so very high fundamentals come out quieter.
                if (partial < 20000.0) {
                    value += Math.sin(partial * 6.283185307179586 * n / 48000.0) * harmonics[h];
                }
            }
            samples[n] = (short) (32767.0f * amplitude * envelope * value / sum);
        }
        return samples;
    }

    /**
     * Sorts a copy and takes the nearest rank, rounded, so no interpolation happens. With five
     * values, 0.5 picks index 2; with four values, round(1.5) picks index 2, the upper middle. An
     * empty array gives NaN.
     */
    public static float percentile(float[] values, float fraction) {
        if (values.length == 0) {
            return Float.NaN;
        }
        float[] sorted = values.clone();
        Arrays.sort(sorted);
        return sorted[Math.min(sorted.length - 1, Math.max(0, Math.round(fraction * (sorted.length - 1))))];
    }

    /**
     * Median of the absolute distances from the median. For {0, 10, 20, 30, 100} the median is 20,
     * the distances sort to {0, 10, 10, 20, 80}, and the result is 10.
     */
    public static float medianAbsoluteDeviation(float[] values) {
        if (values.length == 0) {
            return Float.NaN;
        }
        float median = percentile(values, 0.5f);
        float[] deviations = new float[values.length];
        for (int i = 0; i < values.length; i++) {
            deviations[i] = Math.abs(values[i] - median);
        }
        return percentile(deviations, 0.5f);
    }

    /**
     * Starts from the stored configuration and overrides only what the measurements support: range
     * and window, octave check, certainty, filter, low boost and smoothing. It also sets gateDb,
     * smoothingLevel and proposal.
     */
    public final void computeCalibration() {
        Activity context = activity;
        CalibrationSettings out = PitchSettings.createConfig(context);
        // The sung range ends take priority, and the slide can only widen them. With no range and
        // no slide both stay NaN, and the stored range and window are kept.
        float lowValue = (rangeLow != null) ? rangeLow.note : (slideResult != null ? slideResult.lowNote : Float.NaN);
        float highValue = (rangeHigh != null) ? rangeHigh.note : (slideResult != null ? slideResult.highNote : Float.NaN);
        if (slideResult != null && !Float.isNaN(lowValue))
            lowValue = Math.min(lowValue, slideResult.lowNote);
        if (slideResult != null && !Float.isNaN(highValue))
            highValue = Math.max(highValue, slideResult.highNote);
        if (!Float.isNaN(lowValue) && !Float.isNaN(highValue)) {
            // Five semitones of margin on each side, and at least an octave in total. For example,
            // a low of 43.4 and a high of 67.2 give 38 and 73; a window of 768 follows because
            // 43.4 is under 55.
            voiceLowIndex = PitchSettings.clamp((int) Math.floor(lowValue) - 5, 30, 79);
            voiceHighIndex = PitchSettings.clamp((int) Math.ceil(highValue) + 5, voiceLowIndex + 12, 91);
            out.minHz = PitchSettings.midiToHz(voiceLowIndex);
            out.maxHz = PitchSettings.midiToHz(voiceHighIndex);
            out.windowSize = lowValue < 41f ? 1024 : lowValue < 55f ? 768 : 512;
        }
        boolean octavesHeard = (slideResult != null && slideResult.octaveJumpsPerSecond > 0.30f)
                || (rangeLow != null && rangeLow.octaveOffRatio > 0.05f)
                || (rangeHigh != null && rangeHigh.octaveOffRatio > 0.05f);
        if (toneResults != null) {
            for (float[] tone : toneResults) {
                if (tone[3] > 0.05f) octavesHeard = true;
            }
        }
        out.octaveCheck = octavesHeard ? 2 : 1;
        boolean spread = (rangeLow != null && rangeLow.followRatio < 0.85f)
                || (lowNoteProbe != null && lowNoteProbe.followRatio < 0.80f)
                || (slideResult != null && slideResult.followed < 0.85f);
        // An unsteady held note (pitchStability above 0.05) gives certainty 0. Otherwise a poorly
        // followed range with no octave errors gives 2, and everything else gives 1.
        out.certainty = !Float.isNaN(pitchStability) && pitchStability > 0.05f ? 0 : (spread && !octavesHeard ? 2 : 1);
        // Null keeps the stored filter; 50 Hz maps to 2, 60 Hz to 3, and any other value,
        // including 0, to 1.
        out.filter = humFrequency == null ? out.filter : humFrequency == 50 ? 2 : humFrequency == 60 ? 3 : 1;
        // Low notes that arrive clearly below the loud level get the stronger low-note boost.
        boolean lowQuiet = !Float.isNaN(ceilingDb)
                && ((rangeLow != null && rangeLow.levelDb < ceilingDb - 6f)
                || (lowNoteProbe != null && lowNoteProbe.levelDb < ceilingDb - 10f));
        out.lowBoost = lowQuiet ? 12 : 6;
        // Only a wide spread on the held note gets the stronger smoothing.
        smoothingLevel = Float.isNaN(centsTolerance) || centsTolerance <= 35f ? 1 : 2;
        out.smoothing = smoothingLevel * 2 + 3;
        float floor = Float.isNaN(noiseFloorDb) ? -70f : noiseFloorDb;
        int gateProposal;
        if (lowNoteProbe != null) {
            // The gate sits 3 dB below the soft low note but at least 6 dB above the floor, and
            // when a ceiling exists at most 6 dB below it. For example, quiet -48.4, floor -62 and
            // ceiling -20 give max(-51, -56) = -51, then min(-51, -26) = -51.
            int reachable = Math.round(lowNoteProbe.quietLevelDb - 3f);
            int floorMinimum = Math.round(floor + 6f);
            gateProposal = Math.max(reachable, floorMinimum);
            if (!Float.isNaN(ceilingDb)) gateProposal = Math.min(gateProposal, Math.round(ceilingDb - 6f));
        } else {
            gateProposal = savedSensitivity != null ? savedSensitivity : PitchSettings.getGateDb(context);
        }
        // Whatever the source, the gate ends between -70 and -30 dBFS.
        gateDb = PitchSettings.clamp(gateProposal, -70, -30);
        proposal = out;
        Logger.log(context, "calibration proposal: " + out + ", gate " + gateDb + ", smoothing " + smoothingLevel);
    }

    public final int computeOffset() {
        CalibrationSettings settings = proposal;
        Activity context = activity;
        // Prefers the proposal's window and smoothing; without a proposal it derives them from the
        // stored settings, with smoothing as level times 2 plus 3.
        int windowSize = settings != null ? settings.windowSize
                : PitchSettings.windowSizes[PitchSettings.getWindow(context)];
        int smoothing;
        if (proposal != null) {
            smoothing = proposal.smoothing;
        } else {
            Integer level = smoothingLevel;
            smoothing = (level != null ? level.intValue() : PitchSettings.getSmoothing(context)) * 2 + 3;
        }
        int offset = timingOffset;
        // The latency plus the offset is rounded to the nearest 5 ms and kept between 0 and 500.
        // For example, a sum of 123 gives 24.6 fifths, which rounds to 25, so 125 ms.
        return PitchSettings.clamp(Math.round((PitchDetector.lookupThreshold(windowSize, smoothing) + offset) / 5.0f) * 5, 0, 500);
    }

    // Mutes the live monitor while test sounds play and restores it afterwards.
    public final void setMonitorMuted(boolean mute) {
        try {
            // The live monitor is treated as active when MicMonitor has published a
            // settings-changed callback; with none, muting does nothing.
            boolean monitorActive = MicMonitor.onSettingsChanged != null;
            SharedPreferences prefs = activity.getSharedPreferences("mic_settings", Context.MODE_PRIVATE);
            if (mute) {
                // Returns early when already muted so a second call cannot overwrite the saved
                // volume with 0.
                if (savedMasterVolume != null || !monitorActive) {
                    return;
                }
                Integer volume = savedMasterVolume = prefs.getInt("mic_master_volume", 100);
                // The previous volume is also recorded under wizard_saved_master, the key
                // restoreMasterVolume looks for.
                PitchSettings.putSetting(volume, activity, "wizard_saved_master");
                prefs.edit().putInt("mic_master_volume", 0).apply();
                Runnable refresh = MicMonitor.onSettingsChanged;
                if (refresh != null) {
                    refresh.run();
                }
            } else {
                // Unmuting without a saved volume does nothing, so calling it twice or without a
                // mute first is harmless.
                if (savedMasterVolume == null) {
                    return;
                }
                prefs.edit().putInt("mic_master_volume", savedMasterVolume).apply();
                activity.getSharedPreferences("score_settings", Context.MODE_PRIVATE).edit()
                        .remove("wizard_saved_master").apply();
                savedMasterVolume = null;
                if (monitorActive) {
                    Runnable refresh = MicMonitor.onSettingsChanged;
                    if (refresh != null) {
                        refresh.run();
                    }
                }
            }
        } catch (Throwable e) {
            // Any failure while changing the monitor is logged and swallowed, so the calibration
            // goes on without the mute.
            Log.w("PitchWizard", "live monitor change failed", e);
        }
    }

    // Puts back a master volume left muted by an interrupted calibration.
    public static void restoreMasterVolume(Context context) {
        // Static and context-only, so it can run without a wizard instance. It copies the saved
        // volume back (100 if unreadable) and removes the key so it is applied once.
        SharedPreferences scorePrefs = context.getSharedPreferences("score_settings", Context.MODE_PRIVATE);
        if (!scorePrefs.contains("wizard_saved_master")) {
            return;
        }
        context.getSharedPreferences("mic_settings", Context.MODE_PRIVATE).edit()
                .putInt("mic_master_volume", scorePrefs.getInt("wizard_saved_master", 100)).apply();
        scorePrefs.edit().remove("wizard_saved_master").apply();
    }

    public static String formatTones(float[][] tones) {
        StringBuilder text = new StringBuilder();
        for (float[] tone : tones) {
            // Each tone becomes a mark, the note name and its rounded accuracy. A median offset is
            // added when not NaN, as in "+8c", and a note when tone[3] exceeds 0.05.
            text.append(tone[1] >= 0.80f ? "\u2714 " : "\u26A0 ")
                    .append(NoteNames.noteName(tone[0]))
                    .append(' ')
                    .append(Math.round(tone[1] * 100f))
                    .append('%');
            if (!Float.isNaN(tone[2]))
                text.append(String.format(Locale.US, " %+.0fc", tone[2]));
            if (tone[3] > 0.05f) text.append(" (octave errors)");
            text.append("   ");
        }
        return text.toString().trim();
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Re-sets the interrupt flag so the calling loop, for example collectPitchFrames, sees
            // it and stops.
            Thread.currentThread().interrupt();
        }
    }

    public static String trimName(String[] labels, int index) {
        // The index is clamped to the array bounds, and a parenthesised suffix after a space is
        // removed. The greedy match runs from the first " (" to the last ")".
        return labels[Math.max(0, Math.min(labels.length - 1, index))]
                .replaceAll(" \\(.*\\)", "");
    }

    public static void appendCheck(StringBuilder out, boolean done, String name, String value) {
        // A check mark marks a measured value and an en dash a kept or unmeasured one; every line
        // ends with a newline, which the summary trims.
        out.append(done ? "\u2714  " : "\u2013  ").append(name).append(": ").append(value).append('\n');
    }

    public static float[] toFloatArray(ArrayList<Float> list) {
        float[] out = new float[list.size()];
        // Unboxes each element in list order into a new primitive array.
        for (int i = 0; i < out.length; i++) out[i] = list.get(i);
        return out;
    }

}
