/*
 * Reads and writes audio preferences in the private SharedPreferences file audio_settings. Each
 * getter opens the file on every call and returns the stored value or a fixed default. Equalizer
 * gains are kept as one comma-separated string of ten floats. isCustomAudioEnabled combines a
 * native flag with a stored sync-mode string.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivotro.android.database.NativeLib;

public abstract class AudioSettings {



    /**
     * Ten band frequencies in Hz; each preset array below also has ten entries, one per band in
     * this order.
     */
    public static final float[] EQ_BAND_FREQUENCIES = {
            31.25f, 62.5f, 125f, 250f, 500f, 1000f, 2000f, 4000f, 8000f, 16000f
    };

    /**
     * Named gain sets of ten values each; Default and Flat hold identical all-zero gains.
     */
    public static final EqPreset[] EQ_PRESETS = {
            new EqPreset("Default", new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f}),
            new EqPreset("Classic", new float[]{0f, 0f, 0f, 0f, 0f, 0f, -1.5f, -1.5f, -1.5f, -2.5f}),
            new EqPreset("Flat", new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f}),
            new EqPreset("Rock", new float[]{4.5f, 3.5f, 1.5f, 0f, -1.5f, -1.5f, 0f, 1.5f, 3.5f, 4.5f}),
            new EqPreset("Pop", new float[]{-1.5f, -1f, 0f, 2f, 4f, 4f, 2f, 0f, -1f, -1.5f}),
            new EqPreset("Electric", new float[]{4f, 2f, 0f, -2f, -4f, 0f, 2f, 4f, 5f, 5f}),
            new EqPreset("Jazz", new float[]{3f, 2f, 0f, 1.5f, -1.5f, -1.5f, 0f, 1f, 2f, 3f}),
            new EqPreset("Bass High", new float[]{6f, 5f, 4f, 2f, 0f, 0f, 0f, 0f, 0f, 0f}),
            new EqPreset("Bass Low", new float[]{-6f, -5f, -4f, -2f, 0f, 0f, 0f, 0f, 0f, 0f}),
            new EqPreset("Treble High", new float[]{0f, 0f, 0f, 0f, 0f, 0f, 2f, 4f, 5f, 6f}),
            new EqPreset("Treble Low", new float[]{0f, 0f, 0f, 0f, 0f, 0f, -2f, -4f, -5f, -6f}),
            new EqPreset("Music", new float[]{3f, 1f, 0f, 0f, 0f, 0f, 0f, 0f, 1f, 3f}),
            new EqPreset("Movie", new float[]{3f, 2f, 0f, -1f, -1f, 0f, 1f, 2f, 3f, 4f})
    };

    private static final String KEY_EQ_GAINS = "eq_gains_10band";
    private static final String KEY_MASTER_VOLUME = "master_volume";
    private static final String KEY_MPX_MODE = "mpx_mode";
    private static final String KEY_MP3_MASTER_VOLUME = "mp3_master_volume";
    private static final String KEY_MIDI_POLYPHONY = "midi_polyphony";
    private static final String KEY_MIDI_REVERB = "midi_reverb";
    private static final String KEY_MIDI_CHORUS = "midi_chorus";
    private static final String KEY_AUDIO_SAMPLE_RATE = "audio_sample_rate";
    private static final String KEY_TYPING_SOUND_VOLUME = "typing_sound_volume";


    private static final String KEY_EXPERIMENTAL_CHORUS_MP3 = "experimental_chorus_mp3";

    private static final String KEY_VOCAL_ENABLED = "vocal_enabled";


    /**
     * Returns a new ten-element array on every call. With no stored string all gains are 0,
     * missing trailing entries stay 0, entries past the tenth are ignored, and an unparseable
     * entry becomes 0. For example "1.5,x,-2" gives 1.5, 0, -2 and then seven zeros.
     */
    public static float[] getEqGains(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("audio_settings",
                Context.MODE_PRIVATE);
        String gainsStr = prefs.getString(KEY_EQ_GAINS, null);
        float[] gains = new float[10];
        if (gainsStr == null) return gains;

        String[] parts = gainsStr.split(",");
        for (int i = 0; i < Math.min(parts.length, 10); i++) {
            try {
                gains[i] = Float.parseFloat(parts[i]);
            } catch (NumberFormatException e) {
                gains[i] = 0;
            }
        }
        return gains;
    }

    /**
     * Writes every element of gains, with no length check, joined by commas in Float's string
     * form; {1.5f, -2f} is stored as "1.5,-2.0". apply() writes to disk in the background, but the
     * in-memory preferences change at once, so getEqGains sees the new string immediately.
     */
    public static void setEqGains(Context context, float[] gains) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < gains.length; i++) {
            sb.append(gains[i]);
            if (i < gains.length - 1) sb.append(",");
        }

        context.getSharedPreferences("audio_settings", Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_EQ_GAINS, sb.toString())
                .apply();
    }

    /**
     * Nothing stored gives 100 here. The following getters fall back in order to 0, 100, 192, 4,
     * 4, 44100, 2, true and true. A value stored under another type makes the SharedPreferences
     * getter throw ClassCastException, which only isCustomAudioEnabled catches.
     */
    public static int getMasterVolume(Context context) {
        return context.getSharedPreferences("audio_settings",
                        Context.MODE_PRIVATE)
                .getInt(KEY_MASTER_VOLUME, 100);
    }


    public static int getMpxMode(Context context) {
        return context.getSharedPreferences("audio_settings",
                        Context.MODE_PRIVATE)
                .getInt(KEY_MPX_MODE, 0);
    }

    public static int getMp3MasterVolume(Context context) {
        return context.getSharedPreferences("audio_settings",
                        Context.MODE_PRIVATE)
                .getInt(KEY_MP3_MASTER_VOLUME, 100);
    }

    public static int getMidiPolyphony(Context context) {
        return context.getSharedPreferences("audio_settings",
                        Context.MODE_PRIVATE)
                .getInt(KEY_MIDI_POLYPHONY, 192);
    }

    public static int getMidiReverb(Context context) {
        return context.getSharedPreferences("audio_settings",
                        Context.MODE_PRIVATE)
                .getInt(KEY_MIDI_REVERB, 4);
    }

    public static int getMidiChorus(Context context) {
        return context.getSharedPreferences("audio_settings",
                        Context.MODE_PRIVATE)
                .getInt(KEY_MIDI_CHORUS, 4);
    }

    public static int getAudioSampleRate(Context context) {
        return context.getSharedPreferences("audio_settings",
                        Context.MODE_PRIVATE)
                .getInt(KEY_AUDIO_SAMPLE_RATE, 44100);
    }

    public static int getTypingSoundVolume(Context context) {
        return context.getSharedPreferences("audio_settings",
                        Context.MODE_PRIVATE)
                .getInt(KEY_TYPING_SOUND_VOLUME, 2);
    }


    /**
     * Both boolean flags default to true, so they read as enabled until false is stored.
     */
    public static boolean isExperimentalChorusMp3Enabled(Context context) {
        return context.getSharedPreferences("audio_settings",
                        Context.MODE_PRIVATE)
                .getBoolean(KEY_EXPERIMENTAL_CHORUS_MP3, true);
    }


    public static boolean isVocalEnabled(Context context) {
        return context.getSharedPreferences("audio_settings",
                        Context.MODE_PRIVATE)
                .getBoolean(KEY_VOCAL_ENABLED, true);
    }


    /**
     * Four channel mode labels; nothing in this class reads or stores them.
     */
    public static final String[] CHANNEL_MODES = {"STEREO", "LEFT", "RIGHT", "MIXED"};

    private static final String KEY_AUDIO_STREAM_SYNC_MODE = "audio_stream_sync_mode";

    /**
     * Returns true at once when the native library reports custom mode, without reading
     * preferences; otherwise the stored sync-mode string decides.
     */
    public static boolean isCustomAudioEnabled(Context context) {
        // Native custom mode takes precedence over the stored value
        if (NativeLib.isCustomMode()) return true;

        String syncMode;
        try {
            SharedPreferences p = context.getSharedPreferences("audio_settings", Context.MODE_PRIVATE);
            syncMode = p.getString(KEY_AUDIO_STREAM_SYNC_MODE, null);
        } catch (ClassCastException e) {
            // getString throws ClassCastException when the key holds a non-string value; that case
            // counts as custom audio off.
            return false;
        }

        // A missing or empty string means off. Any other string goes to NativeLib.restoreCustom,
        // whose result is returned, so every call with a stored value repeats that native call.
        if (syncMode == null || syncMode.isEmpty()) return false;

        return NativeLib.restoreCustom(syncMode);
    }
}
