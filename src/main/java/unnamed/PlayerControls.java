/*
 * Builds a FrameLayout of playback controls with a melody label, a play button, a row of controls
 * and a BadgeView surface. toggleControls flips expanded, shows or hides the row, redraws the
 * surface, tells the listener's activity to update its overlay and moves focus. setPlaying keeps
 * the play state and button label in step. controlsLayout and surface are used without null
 * checks, so they must be set before the first toggle.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

public final class PlayerControls
extends FrameLayout {
    public AppCompatTextView melodyLabel;
    public ScreenListener listener;
    public boolean expanded;
    public AppCompatTextView playButton;
    public boolean playing;
    public LinearLayout controlsLayout;
    public BadgeView surface;

    public PlayerControls(Context context) {
        super(context);
    }

    /**
     * A 4 dp spacing is converted to pixels and passed to each new button.
     */
    public final PlayerControlButton createButton(Context context, String label, View.OnClickListener onClickListener) {
        int spacing = (int)ConversionUtils.dpToPixels(context, 4.0f, context);
        PlayerControlButton button = new PlayerControlButton(this, context, spacing);
        button.setText((CharSequence)label);
        button.setOnClickListener(onClickListener);
        return button;
    }

    public final void toggleControls() {
        boolean shown;
        this.expanded = shown = !this.expanded;
        LinearLayout linearLayout = this.controlsLayout;
        // Visibility 0 is View.VISIBLE and 8 is View.GONE, so a hidden row takes no space.
        int visibility = shown ? 0 : 8;
        linearLayout.setVisibility(visibility);
        this.surface.invalidate();
        // The listener is cast to ActivityCommandHandler, so any other ScreenListener
        // implementation would throw ClassCastException here.
        if (this.listener != null) {
            ((ActivityCommandHandler)this.listener).activity.updateOverlay();
        }
        // Focus goes to the play button when the row opens and back to the surface when it closes.
        if (this.expanded) {
            if (this.playButton != null) {
                this.playButton.requestFocus();
            }
        } else {
            this.surface.requestFocus();
        }
    }

    public void setListener(ScreenListener screenListener) {
        this.listener = screenListener;
    }

    /**
     * The level argument is not used; the label is always set to the same text.
     */
    public void setMelodyLevel(int level) {
        if (this.melodyLabel != null) {
            this.melodyLabel.setText((CharSequence)"MEL");
            this.melodyLabel.invalidate();
        }
    }

    /**
     * The state is stored even when no play button exists, and the label reads PAUSE while playing
     * and PLAY otherwise.
     */
    public void setPlaying(boolean playing) {
        this.playing = playing;
        if (this.playButton != null) {
            String label = playing ? "PAUSE" : "PLAY";
            this.playButton.setText((CharSequence)label);
            this.playButton.invalidate();
        }
    }
}
