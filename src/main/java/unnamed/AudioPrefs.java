/*
 * Every accessor opens the same private preferences file through the given Context and returns a
 * fixed default when its key is unset. Equalizer gains are stored as one comma-separated string:
 * saveEqGains writes it and getEqGains parses it back into ten floats. Those ten slots line up
 * with the ten band frequencies and the ten values in each preset. Only isStreamSyncAllowed also
 * consults NativeLib, before and after reading its stored mode.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivotro.android.SettingsActivity;
import com.mivotro.android.database.NativeLib;

/**
 * Helper class for accessing audio settings stored in the "audio_settings" preferences.
 */
public abstract class AudioPrefs {
    public static final String[] CHANNEL_MODES = new String[]{
        "STEREO",
        "LEFT",
        "RIGHT",
        "MIXED"
    };

    /**
     * Each preset holds ten gains, one for each entry of EQ_BAND_FREQUENCIES in the same order.
     * "Default" and "Flat" are all zero. Each "Low" preset negates its "High" counterpart: Bass
     * High starts 6, 5, 4, 2 and Bass Low starts -6, -5, -4, -2.
     */
    public static final EqPreset[] EQ_PRESETS = new EqPreset[]{
        new EqPreset("Default", new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f}),
        new EqPreset("Classic", new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, -1.5f, -1.5f, -1.5f, -2.5f}),
        new EqPreset("Flat",    new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,  0.0f,  0.0f,  0.0f,  0.0f}),
        new EqPreset("Rock",    new float[]{4.5f, 3.5f, 1.5f, 0.0f, -1.5f, -1.5f, 0.0f, 1.5f, 3.5f, 4.5f}),
        new EqPreset("Pop",     new float[]{-1.5f, -1.0f, 0.0f, 2.0f, 4.0f, 4.0f, 2.0f, 0.0f, -1.0f, -1.5f}),
        new EqPreset("Electric",new float[]{4.0f, 2.0f, 0.0f, -2.0f, -4.0f, 0.0f, 2.0f, 4.0f, 5.0f, 5.0f}),
        new EqPreset("Jazz",    new float[]{3.0f, 2.0f, 0.0f, 1.5f, -1.5f, -1.5f, 0.0f, 1.0f, 2.0f, 3.0f}),
        new EqPreset("Bass High", new float[]{6.0f, 5.0f, 4.0f, 2.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f}),
        new EqPreset("Bass Low",  new float[]{-6.0f, -5.0f, -4.0f, -2.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f}),
        new EqPreset("Treble High", new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 2.0f, 4.0f, 5.0f, 6.0f}),
        new EqPreset("Treble Low",  new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, -2.0f, -4.0f, -5.0f, -6.0f}),
        new EqPreset("Music",   new float[]{3.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 3.0f}),
        new EqPreset("Movie",   new float[]{3.0f, 2.0f, 0.0f, -1.0f, -1.0f, 0.0f, 1.0f, 2.0f, 3.0f, 4.0f})
    };

    /**
     * Each frequency is double the one before, from 31.25 up to 16000. Index i here pairs with
     * gain i in a preset and in getEqGains' result.
     */
    public static final float[] EQ_BAND_FREQUENCIES = new float[]{
        31.25f, 62.5f, 125f, 250f, 500f,
        1000f, 2000f, 4000f, 8000f, 16000f
    };

    public static float[] getEqGains(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("audio_settings", Context.MODE_PRIVATE);
        String eqStr = prefs.getString("eq_gains_10band", null);
        
        // Java zero-fills the array, so a missing key yields ten zeros rather than null.
        float[] gains = new float[10];
        if (eqStr == null) return gains;
        
        String[] parts = eqStr.split(",");
        // At most ten parts are read; extra parts are ignored and absent ones stay 0. For example,
        // "1.5,abc" gives 1.5 in slot 0 and 0 in slots 1 to 9, and an empty stored string gives
        // one unparsable part and so ten zeros.
        for (int i = 0; i < Math.min(parts.length, 10); i++) {
            try {
                gains[i] = Float.parseFloat(parts[i]);
            } catch (NumberFormatException e) {
                gains[i] = 0.0f;
            }
        }
        return gains;
    }

    public static void saveEqGains(SettingsActivity activity, float[] gains) {
        StringBuilder sb = new StringBuilder();
        // The gains are joined with commas and no trailing comma, so {1.5f, -2.0f} becomes
        // "1.5,-2.0", which getEqGains parses back. Arrays of any length are written, but only the
        // first ten values are read back.
        for (int i = 0; i < gains.length; i++) {
            sb.append(gains[i]);
            if (i < gains.length - 1) sb.append(",");
        }
        // apply() updates the in-memory preferences at once and writes to disk later, so a
        // following getEqGains already sees the new string.
        activity.getSharedPreferences("audio_settings", Context.MODE_PRIVATE)
            .edit()
            .putString("eq_gains_10band", sb.toString())
            .apply();
    }

    /**
     * Returns the MIDI chorus value.
     */
    public static int getMidiChorus(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("audio_settings", Context.MODE_PRIVATE);
        // The default is 4. getInt throws ClassCastException if the key holds a non-int value, and
        // the same holds for the other int getters.
        return prefs.getInt("midi_chorus", 4);
    }

    /**
     * Returns the master volume.
     */
    public static int getMasterVolume(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("audio_settings", Context.MODE_PRIVATE);
        // The default is 100, the same as the MP3 master volume.
        return prefs.getInt("master_volume", 100);
    }

    /**
     * Returns the MP3 master volume.
     */
    public static int getMp3MasterVolume(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("audio_settings", Context.MODE_PRIVATE);
        return prefs.getInt("mp3_master_volume", 100);
    }

    /**
     * Returns the MPX mode.
     */
    public static int getMpxMode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("audio_settings", Context.MODE_PRIVATE);
        // The default is 0.
        return prefs.getInt("mpx_mode", 0);
    }

    /**
     * Returns the MIDI polyphony value.
     */
    public static int getMidiPolyphony(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("audio_settings", Context.MODE_PRIVATE);
        // The default is 512.
        return prefs.getInt("midi_polyphony", 512);
    }

    /**
     * Returns the MIDI reverb value.
     */
    public static int getMidiReverb(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("audio_settings", Context.MODE_PRIVATE);
        // The default is 4, the same as midi_chorus.
        return prefs.getInt("midi_reverb", 4);
    }

    public static boolean isStreamSyncAllowed(Context context) {
        // Stream sync is allowed if currently in custom mode OR the stored sync mode restores it
        if (NativeLib.isCustomMode()) {
            return true;
        }
        String mode;
        try {
            // getString sits inside the try, so a wrongly typed value ends the check with false
            // instead of propagating.
            SharedPreferences prefs = context.getSharedPreferences("audio_settings", Context.MODE_PRIVATE);
            mode = prefs.getString("audio_stream_sync_mode", null);
        } catch (ClassCastException e) {
            // The stored value is not a string.
            return false;
        }
        // A null or empty mode skips restoreCustom and falls through to false; otherwise
        // restoreCustom's result decides.
        if (mode != null && !mode.isEmpty()) {
            if (NativeLib.restoreCustom(mode)) {
                return true;
            }
        }

        return false;
    }


    public static boolean isExperimentalChorusMp3(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("audio_settings", Context.MODE_PRIVATE);
        // The default is true, as it is for vocal_enabled.
        return prefs.getBoolean("experimental_chorus_mp3", true);
    }

    public static boolean isVocalEnabled(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("audio_settings", Context.MODE_PRIVATE);
        return prefs.getBoolean("vocal_enabled", true);
    }
}
