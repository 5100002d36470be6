/*
 * Reads pitch-tracking and scoring options from the "score_settings" preferences, clamps most
 * stored ints into range before use, and pairs them with fixed label and value tables indexed by
 * the same choice numbers. loadSettings pushes the current choices out. It builds a
 * CalibrationSettings through createConfig and publishes it to PitchDetector, then sets the gate,
 * register offsets and trim in static volatile fields. The offset helpers keep a saved latency
 * consistent with the detector's current window and smoothing. The difficulty helpers map a saved
 * choice onto the rules tables loaded by MivoTroUtil.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.mivotro.android.KTVAppApplication;

import java.util.List;

public abstract class PitchSettings {
    /**
     * Set only by loadSettings from getTrimCents, so it stays within -300..300.
     */
    public static volatile int trimCents;

    public static final String[] voiceRangeLabels = new String[] {
            "Automatic (most voices)", "Low voice (bass, baritone)",
            "High voice (tenor, alto, soprano)", "Child", "Custom (your measured range)"};
    /**
     * Rows are {minHz, maxHz} for label indexes 0..3; the Custom label (index 4) has no row and is
     * computed in getVoiceRangeBounds.
     */
    public static final int[][] voiceRangeBounds = new int[][] {
            {65, 1100}, {46, 700}, {100, 1300}, {150, 1500}};

    public static final String[] smoothingLabels = new String[] {
            "Fast (follows quick runs)", "Balanced (recommended)", "Steady (ignores wobble)"};
    public static final String[] windowLabels = new String[] {
            "Standard (fastest, voices above about G2)",
            "Extended (recommended: clear low notes)", "Maximum (bass voices, slightly slower)"};
    /**
     * Indexed by getWindow (0..2), so the default choice 1 gives 768.
     */
    public static final int[] windowSizes = new int[] {512, 768, 1024};
    public static final String[] lowBoostLabels = new String[] {
            "Off", "+6 dB (recommended)", "+12 dB (quiet low voice or microphone)"};
    public static final String[] certaintyLabels = new String[] {
            "Strict (noisy room: fewer false notes)", "Normal (recommended)",
            "Relaxed (breathy or soft voices: fewer gaps)"};
    public static final String[] octaveCheckLabels = new String[] {
            "Off", "Normal (recommended)", "Strong (line jumps an octave)"};
    public static final String[] filterLabels = new String[] {
            "Off", "Rumble (below 45 Hz, recommended)", "Rumble and 50 Hz mains hum",
            "Rumble and 60 Hz mains hum"};
    public static final String[] registerPrefKeys = new String[] {
            "pitch_reg_a2", "pitch_reg_a3", "pitch_reg_a4", "pitch_reg_a5"};
    public static final String[] registerLabels = new String[] {
            "A2 (110 Hz)", "A3 (220 Hz)", "A4 (440 Hz)", "A5 (880 Hz)"};
    // Replaced as a whole array, so readers always see a complete set of four offsets.
    public static volatile int[] registerOffsets = new int[4];

    /**
     * Indexed by the smoothing choice 0..2; getOffsetMs uses it only as a fallback delay when no
     * pitch_offset_delay was saved.
     */
    public static final int[] offsetDelays = new int[] {59, 81, 102};

    /**
     * Holds the pitch_ option keys, including the four register keys; the difficulty, guide and
     * score_mode/score_style keys are not in it.
     */
    public static final String[] prefKeys = new String[] {
            "pitch_voice_range", "pitch_smoothing", "pitch_strict_octave", "pitch_gate_db",
            "pitch_trim_cents", "pitch_offset_ms", "pitch_offset_delay", "pitch_window",
            "pitch_low_boost", "pitch_certainty", "pitch_octave_check", "pitch_filter",
            "pitch_custom_low_note", "pitch_custom_high_note", registerPrefKeys[0], registerPrefKeys[1],
            registerPrefKeys[2], registerPrefKeys[3]};

    /**
     * Bounds are inclusive, and min is tested first, so if min exceeds max the result is min.
     */
    public static int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    /**
     * Equal-tempered conversion with MIDI note 69 at 440 Hz, rounded to whole Hz; for example,
     * note 40 gives about 82.4, so 82, and note 76 gives 659.
     */
    public static int midiToHz(double midiNote) {
        return (int) Math.round(440.0 * Math.pow(2.0, (midiNote - 69.0) / 12.0));
    }

    /**
     * The default is 40, kept within 30..79 so that customHighNote always has an octave of room
     * below its ceiling of 91.
     */
    public static int customLowNote(Context context) {
        return clamp(context.getSharedPreferences("score_settings", 0).getInt(
                "pitch_custom_low_note", 40), 30, 79);
    }

    /**
     * The high note is forced at least 12 semitones above the low note and at most 91; a low of 70
     * with a stored high of 75 yields 82.
     */
    public static int customHighNote(Context context) {
        int low = customLowNote(context);
        return clamp(context.getSharedPreferences("score_settings", 0).getInt(
                "pitch_custom_high_note", 76), low + 12, 91);
    }

    /**
     * The returned table row is the shared static array itself, so callers must not write into it;
     * Custom builds a fresh pair, {82, 659} with the default notes.
     */
    public static int[] getVoiceRangeBounds(Context context) {
        int index = getVoiceRange(context);
        if (index == 4) {
            return new int[] {
                    midiToHz(customLowNote(context)), midiToHz(customHighNote(context))};
        }
        return voiceRangeBounds[index];
    }

    /**
     * Choice 0..2; createConfig turns it into 3, 5 or 7 through smoothing * 2 + 3.
     */
    public static int getSmoothing(Context context) {
        return clamp(context.getSharedPreferences("score_settings", 0).getInt(
                "pitch_smoothing", 1), 0, 2);
    }

    public static int getTrimCents(Context context) {
        return clamp(context.getSharedPreferences("score_settings", 0).getInt(
                "pitch_trim_cents", 0), -300, 300);
    }

    public static int getOffsetMs(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("score_settings", 0);
        int stored = prefs.getInt("pitch_offset_ms", 150);
        // The delay to remove is the one saved with the offset. An offset saved without one falls
        // back to the table value for the current smoothing, and with nothing saved it is
        // offsetDelays[1], 81.
        int delay = prefs.contains("pitch_offset_delay")
                ? prefs.getInt("pitch_offset_delay", 0)
                : (prefs.contains("pitch_offset_ms") ? offsetDelays[getSmoothing(context)]
                        : offsetDelays[1]);
        // The old delay is taken out and the current lookupThreshold value is added, so the offset
        // follows later window or smoothing changes; with no prefs this is 150 - 81 + threshold,
        // clamped to 0..500.
        return clamp(stored - delay + PitchDetector.lookupThreshold(
                windowSizes[getWindow(context)], getSmoothing(context) * 2 + 3), 0, 500);
    }

    public static void saveOffset(Activity activity, int ms) {
        // Saving the delay that is current now lets getOffsetMs subtract exactly this value, so it
        // returns the clamped ms unchanged while window and smoothing stay the same.
        int delay = PitchDetector.lookupThreshold(
                windowSizes[getWindow(activity)], getSmoothing(activity) * 2 + 3);
        activity.getSharedPreferences("score_settings", 0).edit()
                .putInt("pitch_offset_ms", clamp(ms, 0, 500)).putInt("pitch_offset_delay", delay).apply();
    }

    public static int getGateDb(Context context) {
        // The default is -48 dB, limited to -70..-30.
        return clamp(context.getSharedPreferences("score_settings", 0).getInt(
                "pitch_gate_db", -48), -70, -30);
    }

    public static int getWindow(Context context) {
        return clamp(context.getSharedPreferences("score_settings", 0).getInt(
                "pitch_window", 1), 0, 2);
    }

    public static int getVoiceRange(Context context) {
        return clamp(context.getSharedPreferences("score_settings", 0).getInt(
                "pitch_voice_range", 0), 0, 4);
    }

    public static void loadSettings(Context context) {
        PitchDetector.publishSettings(createConfig(context));
        PitchDetector.silenceThresholdDb = getGateDb(context);
        // The offsets are filled into a fresh array and assigned once, so registerOffsets never
        // holds a half-written set.
        int[] offsets = new int[4];
        SharedPreferences prefs = context.getSharedPreferences("score_settings", 0);
        for (int i = 0; i < 4; i++) {
            // Each register offset is limited to -100..100 and defaults to 0.
            offsets[i] = clamp(prefs.getInt(registerPrefKeys[i], 0), -100, 100);
        }
        registerOffsets = offsets;
        trimCents = getTrimCents(context);
    }

    /**
     * Builds a new object on each call from the current preferences; nothing is cached.
     */
    public static CalibrationSettings createConfig(Context context) {
        CalibrationSettings config = new CalibrationSettings();
        int[] range = getVoiceRangeBounds(context);
        config.minHz = range[0];
        config.maxHz = range[1];
        config.smoothing = getSmoothing(context) * 2 + 3;
        config.windowSize = windowSizes[getWindow(context)];
        config.certainty = clamp(context.getSharedPreferences("score_settings", 0).getInt(
                "pitch_certainty", 1), 0, 2);
        config.octaveCheck = clamp(context.getSharedPreferences("score_settings", 0).getInt(
                "pitch_octave_check", 1), 0, 2);
        config.filter = clamp(context.getSharedPreferences("score_settings", 0).getInt(
                "pitch_filter", 1), 0, 3);
        // Choice 0..2 becomes 0, 6 or 12, the dB values named in lowBoostLabels.
        config.lowBoost = clamp(context.getSharedPreferences("score_settings", 0).getInt(
                "pitch_low_boost", 1), 0, 2) * 6;
        return config;
    }

    /**
     * The difficulty as a 1-based group number. On first read it is derived from the saved
     * score_difficulty and recorded under pitch_difficulty, so later reads are direct.
     */
    public static int getDifficulty(Context context) {
        // The number of rule tables is the upper bound for every group returned below.
        int groups = ((List) MivoTroUtil.loadRules(context).value).size();
        SharedPreferences prefs = context.getSharedPreferences("score_settings", Context.MODE_PRIVATE);
        if (prefs.contains("pitch_difficulty")) {
            // Stored 0-based and returned 1-based, clamped to the current table count.
            return clamp(prefs.getInt("pitch_difficulty", 0) + 1, 1, groups);
        }
        int legacy = clamp(prefs.getInt("score_difficulty", 1), 0, 2);
        // The legacy 0..2 choice is centred on the middle table; with 5 groups the shift is
        // (5-3)/2 = 1, so legacy 1 becomes group 3, and with 3 groups legacy 0 becomes 1.
        int group = clamp(1 + legacy + (groups - 3) / 2, 1, groups);
        prefs.edit().putInt("pitch_difficulty", group - 1).apply();
        return group;
    }

    /** The scoring table for a difficulty group (1-based), with the chosen verdict thresholds. */
    public static NoteEntry getEntryAt(int group) {
        NoteCatalog rules = MivoTroUtil.loadRules(KTVAppApplication.instance);
        List tables = (List) rules.value;
        // A group outside 1..size is clamped to the first or last table.
        int index = clamp(group, 1, tables.size()) - 1;
        return new NoteEntry((NoteItem) tables.get(index), (VerdictThresholds) rules.extra);
    }

    /** The middle table of the default rules. */
    public static NoteEntry getMiddleEntry() {
        NoteCatalog rules = MivoTroUtil.defaultRules();
        List tables = (List) rules.value;
        // For an even count this picks the upper middle; with 4 tables it takes index 2.
        return new NoteEntry((NoteItem) tables.get(tables.size() / 2), (VerdictThresholds) rules.extra);
    }

    /** Whether the pitch guide is shown; off by default. */
    public static boolean isGuideEnabled(Context context) {
        return context.getSharedPreferences("score_settings", Context.MODE_PRIVATE).getBoolean("pitch_guide_enabled", false);
    }

    public static void putSetting(int value, Context context, String key) {
        Utils.putIntPref(context, "score_settings", 0, key, value);
    }

    // Maps the stored score_mode 0 / 2 to 1 / 3; any other value counts as 2.
    public static int getScoreMode(Context context) {
        // With nothing saved, the default 1 falls through to 2.
        int mode = context.getSharedPreferences("score_settings", 0).getInt("score_mode", 1);
        if (mode == 0) {
            return 1;
        }
        if (mode != 2) {
            return 2;
        }
        return 3;
    }

    public static int getScoreStyle(Context context) {
        // Any stored value other than 1 counts as style 0.
        return context.getSharedPreferences("score_settings", 0).getInt("score_style", 0) == 1 ? 1 : 0;
    }
}
