/*
 * One focus listener shared by many screens: the kind number picks which reaction runs, and the
 * target is cast to the type that kind expects, so a mismatched pair throws ClassCastException on
 * the first focus change. Kinds 0 and 1 update text field end icons. Kinds 2 to 4 scale the view
 * up with a 150 ms animation on focus and back to 1.0 on loss. Kind 7 paints or clears a rounded
 * highlight, and every other kind only redraws its target.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;

import androidx.media3.ui.PlayerView;

import com.google.android.material.textfield.TextInputLayout;
import com.mivotro.android.MenuActivity;
import com.mivotro.android.SplashActivity;
import com.mivotro.android.VideoPlayerActivity;

public final class FocusDispatcher implements View.OnFocusChangeListener {
    public final Object target;
    public final int kind;

    /**
     * Any kind outside 0 to 11 falls to the default branch and needs a PlayerControlButton target.
     */
    public FocusDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onFocusChange(View view, boolean focused) {
        switch (kind) {
            // Ignores the focused flag and recomputes the state from the field itself: material's
            // clear-text icon shows only while the focused field holds text.
            case 0:
                TextInputLayout settings = (TextInputLayout) target;
                EditText field = settings.getEditText();
                settings.setEndIconVisible(field != null && field.hasFocus() && field.length() > 0);
                return;
            case 1:
                TextInputLayout card = (TextInputLayout) target;
                card.refreshEndIconDrawableState();
                // On focus loss the drop-down icon no longer shows as open.
                if (!focused) {
                    card.setEndIconActivated(false);
                }
                return;
            case 2:
                MenuActivity menuActivity = (MenuActivity) target;
                menuActivity.getClass();
                // Cancelling first stops a half-run scale from the previous focus change from
                // fighting the new one.
                view.animate().cancel();
                DecelerateInterpolator animator_interpolator = menuActivity.interpolator;
                if (focused) {
                    // z is raised before the 1.05 scale so the grown view draws over its
                    // neighbours; the loss branch below does not reset z itself.
                    view.setZ(10.0f);
                    view.animate().scaleX(1.05f).scaleY(1.05f).setDuration(150).setInterpolator(animator_interpolator).start();
                    return;
                } else {
                    // Shrinks back to 1.0 and runs the task built around the view only when the
                    // animation ends.
                    view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).setInterpolator(animator_interpolator).withEndAction(new BackgroundTask2(5, view)).start();
                    return;
                }
            case 3:
                SplashActivity splashActivity = (SplashActivity) target;
                int splashFlag = SplashActivity.NO_FLAGS;
                splashActivity.getClass();
                view.animate().cancel();
                DecelerateInterpolator animator_interpolator2 = splashActivity.interpolator;
                // Splash items grow to 1.1 and keep their z, unlike kinds 2 and 4.
                if (focused) {
                    view.animate().scaleX(1.1f).scaleY(1.1f).setDuration(150).setInterpolator(animator_interpolator2).start();
                    return;
                } else {
                    view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).setInterpolator(animator_interpolator2).start();
                    return;
                }
            case 4:
                VideoPlayerActivity videoPlayerActivity = (VideoPlayerActivity) target;
                int playerIndex = VideoPlayerActivity.defaultIndex;
                videoPlayerActivity.getClass();
                view.animate().cancel();
                // Player buttons grow to 1.15 with the default interpolator, rise above their
                // siblings, and bring up the player controller when a player view is set.
                if (focused) {
                    view.animate().scaleX(1.15f).scaleY(1.15f).setDuration(150).start();
                    view.setZ(10.0f);
                    PlayerView playerView = videoPlayerActivity.playerView;
                    if (playerView != null) {
                        playerView.showController();
                        return;
                    }
                    return;
                }
                // On focus loss, both scale and z return to their resting values.
                view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start();
                view.setZ(0.0f);
                return;
            // Kinds 5, 6 and 8 to 11, plus the default, only invalidate their target so it redraws
            // in its new focus state.
            case 5:
                MusicControlView musicControlView = (MusicControlView) target;
                String[] labels = MusicControlView.LEVEL_LABELS;
                musicControlView.invalidate();
                return;
            case 6:
                OverlayView overlayView = (OverlayView) target;
                overlayView.invalidate();
                return;
            case 7:
                ControlBar controlBar = (ControlBar) target;
                // Focus paints a white fill at alpha 100 of 255 with 16 px corners behind the
                // highlight view; losing focus removes that background entirely.
                if (focused) {
                    int style = ControlBar.DEFAULT_STYLE;
                    controlBar.getClass();
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setColor(Color.argb(100, 255, 255, 255));
                    gradientDrawable.setCornerRadius(16.0f);
                    controlBar.highlightView.setBackground(gradientDrawable);
                    return;
                }
                controlBar.highlightView.setBackground(null);
                return;
            case 8:
                PlaylistView playlistView = (PlaylistView) target;
                int playlistFlags = PlaylistView.NO_FLAGS;
                playlistView.invalidate();
                return;
            case 9:
                FilterTabView filterTabView = (FilterTabView) target;
                int firstTab = FilterTabView.FIRST_TAB;
                filterTabView.invalidate();
                return;
            case 10:
                View ratingView = (View) target;
                ratingView.invalidate();
                return;
            case 11:
                BadgeView badgeView = (BadgeView) target;
                int badgeCount = BadgeView.DEFAULT_COUNT;
                badgeView.invalidate();
                return;
            default:
                PlayerControlButton controlButton = (PlayerControlButton) target;
                int buttonState = PlayerControlButton.DEFAULT_STATE;
                controlButton.invalidate();
                return;
        }
    }
}
