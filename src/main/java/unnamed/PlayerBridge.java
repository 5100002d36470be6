package unnamed;

import android.net.Uri;
import android.os.Bundle;

/**
 * Gives access to the player and loads media from a Bundle, a Uri or an item index.
 */
public interface PlayerBridge {

    PlayerHandle getPlayer();

    void prepareFromBundle(Bundle bundle);

    void setMediaUri(Uri uri);

    void selectItem(int arg);

}
