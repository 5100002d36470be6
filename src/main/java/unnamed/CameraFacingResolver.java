package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Player settings read from preferences. Background (bgv_settings): type 0 video, 1 photo,
 * 2 camera; path "AUTO", "" for the default video folder, or one video of the custom folder;
 * camera 0 rear, 1 front, 2 USB. Scoring (score_settings): mode, difficulty and fanfare level.
 */
public final class CameraFacingResolver {

    private CameraFacingResolver() {
    }

    static SharedPreferences bgv(Context context) {
        return context.getSharedPreferences("bgv_settings", Context.MODE_PRIVATE);
    }

    public static int getBackgroundType(Context context) {
        return bgv(context).getInt("bgv_type", 0);
    }

    public static void setBackgroundType(Context context, int type) {
        bgv(context).edit().putInt("bgv_type", type).apply();
    }

    public static String getBackgroundPath(Context context) {
        return bgv(context).getString("bgv_path", "AUTO");
    }

    public static void setBackgroundPath(Context context, String path) {
        bgv(context).edit().putString("bgv_path", path).apply();
    }

    public static int getCameraIndex(Context context) {
        return bgv(context).getInt("bgv_camera", 0);
    }

    public static void setCameraIndex(Context context, int index) {
        bgv(context).edit().putInt("bgv_camera", index).apply();
    }

    // The data folder given, else the first MivoTro folder found; null when there is none.
    static File dataRoot(Context context, String dataPath) {
        if (dataPath != null) return new File(dataPath);
        ArrayList<AssetDirectory> dirs = AssetDirectories.findAll(context);
        return dirs.isEmpty() ? null : dirs.get(0).root;
    }

    /** The default background video folder, bgv in the data folder. */
    public static File getVideoDir(Context context, String dataPath) {
        File root = dataRoot(context, dataPath);
        return root != null ? new File(root, "bgv") : null;
    }

    /** The background photo folder, bgphoto in the data folder. */
    public static File getPhotoDir(Context context, String dataPath) {
        File root = dataRoot(context, dataPath);
        return root != null ? new File(root, "bgphoto") : null;
    }

    static boolean hasFileEnding(File dir, String... endings) {
        if (dir == null) return false;
        File[] files = dir.listFiles();
        if (files == null) return false;
        for (File f : files) {
            String name = f.getName().toLowerCase(Locale.US);
            for (String ending : endings) {
                if (f.isFile() && name.endsWith(ending)) return true;
            }
        }
        return false;
    }

    public static boolean hasVideo(File dir) {
        return hasFileEnding(dir, ".mp4", ".mkv", ".avi");
    }

    public static boolean hasPhoto(File dir) {
        return hasFileEnding(dir, ".jpg", ".jpeg", ".png");
    }

    /**
     * The videos of the custom BGV folder chosen in Settings, as absolute paths sorted by name;
     * empty when no custom folder is in use.
     */
    public static ArrayList<String> listBackgroundVideos(Context context, String dataPath) {
        ArrayList<String> paths = new ArrayList<>();
        SharedPreferences prefs = bgv(context);
        String custom = prefs.getString("bgv_custom_path", null);
        if (!prefs.getBoolean("bgv_use_custom", false) || custom == null) return paths;
        File[] files = new File(custom).listFiles();
        if (files == null) return paths;
        Arrays.sort(files);
        for (File f : files) {
            if (f.isFile() && f.getName().toLowerCase(Locale.US).matches(".*\\.(mp4|mkv|avi)")) {
                paths.add(f.getAbsolutePath());
            }
        }
        return paths;
    }

    /** Display size mode of the background (bgv_video_size); the photo slideshow is rebuilt when it changes. */
    public static int getImageSetting(Context context) {
        return bgv(context).getInt("bgv_video_size", 0);
    }

    /** Seconds each background photo stays, 3..60 (default 10). */
    public static int getPhotoIntervalSeconds(Context context) {
        return Math.max(3, Math.min(60, bgv(context).getInt("bgv_photo_interval", 10)));
    }

    /** Facing of the chosen camera for the preview: 1 back (rear), 0 front, 2 external (USB). */
    public static int resolveFacing(Context context) {
        int camera = getCameraIndex(context);
        return camera == 0 ? 1 : camera == 1 ? 0 : 2;
    }

    /** The cameras the device has: 0 rear, 1 front, 2 USB. */
    public static ArrayList<Integer> listCameras(Context context) {
        ArrayList<Integer> cameras = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) cameras.add(0);
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) cameras.add(1);
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_EXTERNAL)) cameras.add(2);
        return cameras;
    }

    /** Score mode: 1 off, 2 random (the default), 3 microphone; stored 0-based. */
    public static int facingOf(Context context) {
        int stored = context.getSharedPreferences("score_settings", Context.MODE_PRIVATE).getInt("score_mode", 1);
        return stored == 0 ? 1 : stored == 2 ? 3 : 2;
    }

    /** Scoring difficulty: 1 easy, 2 medium (the default), 3 hard; stored 0-based. */
    public static int cameraIndexOf(Context context) {
        int stored = context.getSharedPreferences("score_settings", Context.MODE_PRIVATE).getInt("score_difficulty", 1);
        return Math.max(0, Math.min(2, stored)) + 1;
    }

    /** Fanfare level: 0 off, 1 low, 2 mid, 3 high (the default). */
    public static int getSoundLevel(Context context) {
        return context.getSharedPreferences("score_settings", Context.MODE_PRIVATE).getInt("score_fanfare_level", 3);
    }
}
