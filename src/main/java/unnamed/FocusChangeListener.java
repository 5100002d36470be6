/*
 * Reacts to focus changes on views through one shared listener class. An int kind picks the
 * behavior, and a target object is cast to the type that kind expects. Kinds 2 to 4 enlarge a
 * focused view by scaling it over 150 ms and raise its Z so it draws above its neighbors. Kind 6
 * swaps a rounded translucent background in and out, and the other kinds pass the change to their
 * target as a state refresh or an invalidate. The target must match the kind, or the first focus
 * change fails with a ClassCastException.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.media3.ui.PlayerView;

import com.mivotro.android.MenuActivity;
import com.mivotro.android.SplashActivity;
import com.mivotro.android.VideoPlayerActivity;

public final class FocusChangeListener implements View.OnFocusChangeListener {
    /**
     * Chooses the branch in onFocusChange; any value other than 0 to 8 falls through to the
     * ResultsView branch.
     */
    public final int kind;
    public final Object target;

    public FocusChangeListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (this.kind) {
            case 0:
				ProgressController progressController = (ProgressController) this.target;
				// The focus flag itself is not passed on; the controller just reapplies the state
				// it reports as current.
				progressController.applyState(progressController.currentState());
				break;
            case 1:
				FocusAwareDelegate delegate = (FocusAwareDelegate) this.target;
				delegate.hasFocus = hasFocus;
				delegate.refreshIcon();
				// Losing focus also clears the checked mark and drops any pending toggle, so
				// neither carries over to the next time the view gains focus.
				if (!hasFocus) {
					delegate.setChecked(false);
					delegate.pendingToggle = false;
				}
				break;
            case 2: {
				MenuActivity menuActivity = (MenuActivity) this.target;
				// Cancelling first stops a half-finished animation from the previous focus change,
				// so the new one starts from the current scale.
				view.animate().cancel();
				// Without animations the focused scale is applied at once
				if (Assertions.animationsDisabled(menuActivity)) {
					float scale = hasFocus ? 1.05F : 1.0F;
					view.setScaleX(scale);
					view.setScaleY(scale);
					view.setZ(hasFocus ? 10.0F : 0.0F);
				} else {
					DecelerateInterpolator interpolator = menuActivity.focusInterpolator;
					if (hasFocus) {
						// Z is raised before the grow animation starts, so the view already draws
						// over its siblings while it scales; the shrink branch below does not
						// reset Z itself but hands the view to an end action.
						view.setZ(10.0F);
						view.animate().scaleX(1.05F).scaleY(1.05F).setDuration(150L).setInterpolator(interpolator).start();
					} else {
						view.animate().scaleX(1.0F).scaleY(1.0F).setDuration(150L).setInterpolator(interpolator)
								.withEndAction(new IndexedRunnable(5, view)).start();
					}
				}
				break;
			}
            case 3: {
				SplashActivity splashActivity = (SplashActivity) this.target;
				view.animate().cancel();
				// When animating, the splash variant grows to 1.1 and never changes Z, unlike the
				// menu variant.
				if (Assertions.animationsDisabled(splashActivity)) {
					float scale = hasFocus ? 1.1F : 1.0F;
					view.setScaleX(scale);
					view.setScaleY(scale);
					view.setZ(hasFocus ? 10.0F : 0.0F);
				} else {
					DecelerateInterpolator interpolator = splashActivity.focusInterpolator;
					if (hasFocus) {
						view.animate().scaleX(1.1F).scaleY(1.1F).setDuration(150L).setInterpolator(interpolator).start();
					} else {
						view.animate().scaleX(1.0F).scaleY(1.0F).setDuration(150L).setInterpolator(interpolator).start();
					}
				}
				break;
			}
            case 4: {
				VideoPlayerActivity videoActivity = (VideoPlayerActivity) this.target;
				view.animate().cancel();
				// This branch does not check whether animations are disabled, and it always
				// animates to 1.15.
				if (hasFocus) {
					view.animate().scaleX(1.15F).scaleY(1.15F).setDuration(150L).start();
					view.setZ(10.0F);
					PlayerView playerView = videoActivity.playerView;
					// On focus gain the player view, when present, gets f called with the value of
					// its own e.
					if (playerView != null) {
						playerView.f(playerView.e());
					}
				} else {
					view.animate().scaleX(1.0F).scaleY(1.0F).setDuration(150L).start();
					view.setZ(0.0F);
				}
				break;
			}
            case 5:
                ViewInvalidator invalidator = (ViewInvalidator) this.target;
                invalidator.invalidate();
				return;
            case 6: {
				final FocusTarget focusTarget = (FocusTarget) this.target;
				if (hasFocus) {
					final GradientDrawable gradientDrawable = new GradientDrawable();
					// An alpha of 100 out of 255 makes the white highlight about 39 percent
					// opaque; a new drawable is built on every focus gain, and the background is
					// set to null on focus loss.
					gradientDrawable.setColor(Color.argb(100, 255, 255, 255));
					gradientDrawable.setCornerRadius(16.0f);
					focusTarget.highlightView.setBackground(gradientDrawable);
				}
				else {
					focusTarget.highlightView.setBackground(null);
				}
				return;
			}
			case 7: {
				final FocusFragmentConstants fragmentView = (FocusFragmentConstants) this.target;
                fragmentView.invalidate();
				return;
			}
			case 8: {
				final FilterTabBar tabBar = (FilterTabBar) this.target;
                tabBar.invalidate();
				return;
			}
            default:
                final ResultsView resultsView = (ResultsView) this.target;
                resultsView.invalidate();
				return;
        }
    }
}
