package unnamed;

import android.content.Context;

import com.mivotro.android.SettingsActivity;

import java.io.File;

/**
 * Where a lyric setting dialog of the settings screen stores its result; type names the setting.
 * Text: 2 select-a-song text, 10 custom bottom text (SettingsDialogClickListener). Colour: 3 custom
 * bottom, 4 select-a-song, 5 lyric highlight (DialogClickHandler). 6: the BGV folder. Font: 7 custom
 * bottom, 9 lyric, 11 select-a-song.
 */
public final class ColorTarget implements DirectoryPickListener {
    public final SettingsActivity activity;
    public final Context context;
    public final int type;

    public ColorTarget(SettingsActivity activity, int type) {
        this.activity = activity;
        this.context = activity;
        this.type = type;
    }

    /** Stores the font id (19 is a custom file at path) through the matching SettingsCallbacks. */
    public final void setFont(int fontId, String path) {
        int callbackType = type == 9 ? 18 : type == 11 ? 21 : 15;
        new SettingsCallbacks(activity, callbackType).onFontSelected(fontId, path);
    }

    @Override
    public final void onDirectoryPicked(File directory) {
        new SettingsCallbacks(activity, 9).onDirectoryPicked(directory);
    }
}
