/*
 * Implements the player listener interface, overriding none of its methods.
 */
package unnamed;

import androidx.media3.common.Player;

public class DefaultListener implements Player.Listener {
}
