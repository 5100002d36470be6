package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Unit conversions and display helpers shared by the screens.
 */
public class DisplayUtils {

    public static float dpToPixels(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float spToPixels(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static float dpToPx(Context context, float dp) {
        return dpToPixels(context, dp);
    }

    public static float spToPx(Context context, float sp) {
        return spToPixels(context, sp);
    }

    /**
     * The user's font scale (1.0 at the default text size), used to grow layouts with the text.
     */
    public static float getScale(Context context) {
        return context.getResources().getConfiguration().fontScale;
    }

    /**
     * dp grown with the user's font scale, in pixels.
     */
    public static float scaledDp(Context context, float dp) {
        return dpToPx(context, dp * getScale(context));
    }

    /**
     * The app's text face, the bundled NotoSans-Medium; the default face if it cannot be loaded.
     */
    public static Typeface getTypeface(Context context) {
        Typeface typeface = TypefaceCache.loadTypeface(context, "NotoSans-Medium.ttf", true);
        return typeface != null ? typeface : Typeface.DEFAULT;
    }

    /** The JSON array in the first length bytes of file, fewer if the file ends sooner. */
    static JSONArray readJsonArray(File file, long length) throws IOException, JSONException {
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) length];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
            return new JSONArray(new String(data, 0, read, StandardCharsets.UTF_8));
        }
    }

    /**
     * The stored rankings, <filesDir>/rankings.json: a JSON array of objects with songNumber,
     * songTitle, artist, playerName, group, score and points. Highest score first; a missing or
     * unreadable file gives an empty list.
     */
    public static ArrayList<RankingEntry> getRankings(Context context) {
        ArrayList<RankingEntry> rankings = new ArrayList<>();
        File file = new File(context.getFilesDir(), "rankings.json");
        if (!file.isFile()) {
            return rankings;
        }
        try {
            JSONArray array = readJsonArray(file, file.length());
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                RankingEntry entry = new RankingEntry();
                entry.songNumber = object.optString("songNumber", null);
                entry.songTitle = object.optString("songTitle", null);
                entry.artist = object.optString("artist", null);
                entry.playerName = object.optString("playerName", null);
                entry.group = object.optString("group", null);
                entry.score = object.optInt("score", 0);
                entry.points = object.optInt("points", 0);
                rankings.add(entry);
            }
        } catch (Exception e) {
            Log.w("DisplayUtils", "Cannot read rankings.json", e);
        }
        // A stable sort keeps the stored order among equal scores.
        Collections.sort(rankings, (a, b) -> Integer.compare(b.score, a.score));
        return rankings;
    }

    /**
     * Adds a score to the rankings file read by getRankings; points are the score. A file that
     * cannot be read is started again.
     */
    public static void saveScoreRecord(Context context, ScoreRecord record) {
        File file = new File(context.getFilesDir(), "rankings.json");
        JSONArray array = new JSONArray();
        if (file.isFile()) {
            try {
                array = readJsonArray(file, file.length());
            } catch (Exception e) {
                Log.w("DisplayUtils", "Cannot read rankings.json", e);
            }
        }
        try {
            JSONObject object = new JSONObject();
            object.put("songNumber", record.songNumber);
            object.put("songTitle", record.songTitle);
            object.put("artist", record.artist);
            object.put("playerName", record.playerName);
            object.put("group", record.group);
            object.put("score", record.score);
            object.put("points", record.score);
            object.put("date", record.date);
            array.put(object);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(array.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            Log.e("DisplayUtils", "Cannot save score", e);
        }
    }
}
