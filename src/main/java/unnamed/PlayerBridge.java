/*
 * Exposes a player and takes a bundle, a URI or an int selection.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;

import androidx.media3.common.Player;

public interface PlayerBridge {

    Player getPlayer();

    void prepareFromBundle(Bundle bundle);

    void setMediaUri(Uri uri);

    void selectItem(int arg);

}
