package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivotro.android.SettingsActivity;

import java.io.File;
import java.util.List;

/**
 * Settings-screen reads and writes of the score_settings and bgv_settings values that
 * CameraFacingResolver does not cover. Score mode codes are 1 OFF, 2 RANDOM, 3 MIC, 4 ON, stored
 * 0-based like the player reads them; difficulty codes are 1 EASY, 2 MEDIUM, 3 HARD, stored 0-based.
 */
public final class SettingsHelper {
    // Choices of MTV Video Size and Background Size, stored by position.
    public static final String[] sizeOptions = {"FILL", "FIT", "STRETCH", "16:9", "4:3", "Original"};

    static SharedPreferences scores(Context context) {
        return context.getSharedPreferences("score_settings", 0);
    }

    static SharedPreferences bgv(Context context) {
        return context.getSharedPreferences("bgv_settings", 0);
    }

    public static int getScoreModeValue(Context context) {
        return PitchSettings.clamp(scores(context).getInt("score_mode", 1) + 1, 1, 4);
    }

    public static void setScoreMode(Context context, int code) {
        scores(context).edit().putInt("score_mode", MiscUtils.ordinal(code)).apply();
    }

    public static void setScoreDifficulty(Context context, int code) {
        scores(context).edit().putInt("score_difficulty", MiscUtils.ordinal(code)).apply();
    }

    /** The MIC difficulty, 0-based into the scoring rules (PitchSettings.getDifficulty adds 1). */
    public static void setPitchDifficulty(Context context, int index) {
        scores(context).edit().putInt("pitch_difficulty", index).apply();
    }

    public static void setFanfareVolume(Context context, int level) {
        scores(context).edit().putInt("score_fanfare_level", level).apply();
    }

    public static void setGuideEnabled(Context context, boolean enabled) {
        scores(context).edit().putBoolean("pitch_guide_enabled", enabled).apply();
    }

    /** The difficulty names of the scoring rules in use, easiest first. */
    public static String[] difficultyNames(Context context) {
        List difficulties = (List) MivoTroUtil.loadRules(context).value;
        String[] names = new String[difficulties.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((NoteItem) difficulties.get(i)).name;
        }
        return names;
    }

    public static int getMtvVideoSize(Context context) {
        return bgv(context).getInt("mtv_video_size", 0);
    }

    /** The background size choice is checked by the BGV type it applies to (0 is videos). */
    public static int getBackgroundSizeMode(Context context) {
        return CameraFacingResolver.getBackgroundType(context);
    }

    /** For videos, nothing stored yet means FILL in landscape and FIT in portrait. */
    public static int getBackgroundSizeIndex(Context context, boolean landscape) {
        return bgv(context).getInt("bgv_video_size", landscape ? 0 : 1);
    }

    public static int getBackgroundSizeIndexAlt(Context context) {
        return bgv(context).getInt("bgv_video_size", 0);
    }

    /** Seconds per photo, 3 to 60 like its slider. */
    public static int getPhotoInterval(Context context) {
        return PitchSettings.clamp(bgv(context).getInt("bgv_photo_interval", 10), 3, 60);
    }

    /** The BGV folder in use: the chosen folder, else bgv in the data folder; null when neither. */
    public static File resolveStorageFolder(Context context, String dataPath) {
        String custom = bgv(context).getString("bgv_custom_path", null);
        if (bgv(context).getBoolean("bgv_use_custom", false) && custom != null) {
            return new File(custom);
        }
        return CameraFacingResolver.getVideoDir(context, dataPath);
    }

    /** Writes the list of all songs (argument 2 of the export task) off the UI thread. */
    public static void exportSongList(SettingsActivity activity) {
        new Thread(new TaskRunnable(2, 4, activity)).start();
    }
}
