package unnamed;

import android.widget.PopupWindow;

import androidx.media3.ui.PlayerControlView;

/**
 * The playback speed list of a player control view's settings window: the speeds, the one in use
 * and the window that shows them (read by DialogClickListener kind 0).
 */
public final class PlaybackOptionAdapter {
    public final PlayerControlView controlView;
    public final PopupWindow settingsWindow;
    public final float[] optionValues;
    public int selectedIndex;

    public PlaybackOptionAdapter(PlayerControlView controlView, PopupWindow settingsWindow, float[] optionValues, int selectedIndex) {
        this.controlView = controlView;
        this.settingsWindow = settingsWindow;
        this.optionValues = optionValues;
        this.selectedIndex = selectedIndex;
    }
}
