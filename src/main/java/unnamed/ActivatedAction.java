package unnamed;

import android.content.Intent;

import com.mivotro.android.ArtistListActivity;
import com.mivotro.android.FavoriteSongsActivity;
import com.mivotro.android.MenuActivity;
import com.mivotro.android.NewSongsActivity;
import com.mivotro.android.PlayerActivity;
import com.mivotro.android.SongListActivity;

/**
 * A menu action that needs an activated licence: the code picks the screen to open (1 new songs,
 * 2 karaoke player, 3 favourites, 4 song search, any other artist search), with the menu's
 * MivoTro folder passed under "mgok_path".
 */
public final class ActivatedAction implements Runnable {
    public final MenuActivity activity;
    public final int code;

    public ActivatedAction(MenuActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public final void run() {
        Class<?> target;
        switch (code) {
            case 1:
                target = NewSongsActivity.class;
                break;
            case 2:
                target = PlayerActivity.class;
                break;
            case 3:
                target = FavoriteSongsActivity.class;
                break;
            case 4:
                target = SongListActivity.class;
                break;
            default:
                target = ArtistListActivity.class;
                break;
        }
        Intent intent = new Intent(activity, target);
        intent.putExtra("mgok_path", activity.mivotroPath);
        activity.startActivity(intent);
    }
}
