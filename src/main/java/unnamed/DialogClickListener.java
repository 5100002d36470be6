/*
 * Handles clicks for two unrelated screens, chosen by kind. Kind 0 applies a playback-speed option
 * from a PlaybackOptionAdapter and closes its settings window, and any other kind opens a
 * five-item action menu for one sound pad of a SettingsActivity. index is the option position or
 * the zero-based pad number, and owner must have the type its kind expects or the cast throws.
 */
package unnamed;

import android.view.View;

import androidx.media3.common.Player;
import androidx.media3.ui.PlayerControlView;

import com.mivotro.android.SettingsActivity;

public final class DialogClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;
    public final int index;

    public DialogClickListener(final int index, final int kind, final Object owner) {
        this.kind = kind;
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void onClick(final View view) {
        final int kind = this.kind;
        final int index = this.index;
        final Object owner = this.owner;
        switch (kind) {
            case 0: {
                PlaybackOptionAdapter adapter = (PlaybackOptionAdapter) owner;
                int selected = adapter.selectedIndex;
                PlayerControlView controlView = adapter.controlView;
                // Clicking the option that is already selected changes nothing but still dismisses
                // the window. The speed is set only when a player exists and reports the
                // speed-and-pitch command as available.
                if(index != selected) {
                    Player player = controlView.getPlayer();
                    if (player != null && player.isCommandAvailable(Player.COMMAND_SET_SPEED_AND_PITCH)) {
                        player.setPlaybackSpeed(adapter.optionValues[index]);
                    }
                }

                adapter.settingsWindow.dismiss();
                break;
            }
            default: {
                final SettingsActivity activity = (SettingsActivity) owner;
                final String[] fontNames = SettingsActivity.FONT_NAMES;

                // Pads are titled one-based, so index 2 gives "Pad 3". PadMenuClickListener gets
                // the same zero-based index to act on whichever menu row is chosen.
                final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity).setTitle("Pad " + (index + 1));
                builder.setItems(new CharSequence[]{"Edit label / emoji", "Choose from assets folder", "Choose from another folder", "Preview sound", "Clear pad"}, new PadMenuClickListener(activity, index));
                builder.show();
            }
        }
    }
}
