package unnamed;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.mivotro.android.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds the typing sounds for the digits 0 to 9 in one SoundPool. With audio_settings
 * fanfare_digit_sound_source 1 (Custom), num_0.mp3 to num_9.mp3 from a MivoTro/assets folder are
 * used; a digit with no such file, or source 0 (System), gets the built-in sound.
 */
public final class SoundPlayer {
    private static SoundPlayer instance;

    public final Context context;
    public final SparseIntArray soundIds = new SparseIntArray();
    public SoundPool soundPool;
    /**
     * The stream of the last digit played, 0 when none; the views stop it before the next one.
     */
    public int streamId;

    private static final int[] BUILT_IN = {R.raw.num_0, R.raw.num_1, R.raw.num_2, R.raw.num_3, R.raw.num_4,
            R.raw.num_5, R.raw.num_6, R.raw.num_7, R.raw.num_8, R.raw.num_9};

    private SoundPlayer(Context context) {
        this.context = context;
        reload();
    }

    public static synchronized void initialize(Context context) {
        getInstance(context);
    }

    public static synchronized SoundPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new SoundPlayer(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Loads the sounds again from the current source setting, releasing the previous pool.
     */
    public synchronized void reload() {
        if (soundPool != null) {
            soundPool.release();
        }
        soundIds.clear();
        streamId = 0;
        soundPool = new SoundPool.Builder()
                .setMaxStreams(2)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build();
        boolean custom = context.getSharedPreferences("audio_settings", Context.MODE_PRIVATE)
                .getInt("fanfare_digit_sound_source", 0) == 1;
        ArrayList<AssetDirectory> directories = custom ? AssetDirectories.findAll(context) : null;
        for (int digit = 0; digit <= 9; digit++) {
            File file = custom ? findCustomFile(directories, "num_" + digit + ".mp3") : null;
            int id = file != null ? soundPool.load(file.getAbsolutePath(), 1) : soundPool.load(context, BUILT_IN[digit], 1);
            soundIds.put(digit, id);
        }
    }

    // The first file of that name, ignoring case, in the assets folder of any MivoTro folder.
    private static File findCustomFile(ArrayList<AssetDirectory> directories, String name) {
        for (AssetDirectory directory : directories) {
            File[] files = AssetDirectory.resolve(directory.root, "assets").listFiles();
            if (files == null) continue;
            for (File file : files) {
                if (file.isFile() && file.getName().equalsIgnoreCase(name)) {
                    return file;
                }
            }
        }
        return null;
    }
}
