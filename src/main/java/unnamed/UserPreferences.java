package unnamed;

import android.content.Context;

/**
 * Who is singing, for the rankings: the singer's name (score_settings/singer_name) and the
 * scoring difficulty the score was given under.
 */
public final class UserPreferences {

    private UserPreferences() {
    }

    public static String getSingerName(Context context) {
        return context.getSharedPreferences("score_settings", Context.MODE_PRIVATE).getString("singer_name", "");
    }

    /** 1 easy, 2 medium, 3 hard. */
    public static int getSingerId(Context context) {
        return CameraFacingResolver.cameraIndexOf(context);
    }
}
