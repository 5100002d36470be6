/*
 * Serves as one Animator listener for many unrelated owners: kind picks the branch in each
 * callback, and target holds the owner, cast to the type that kind expects. Several branches clear
 * an owner's record of the animation or restore view state. Kind 8 restarts a looping animation
 * unless the cancel flag says a cancel caused the end. Kind 10 finishes a score reveal with an
 * effect, a sound and a delayed callback, and kind 11 wraps a keypad panel slide. Kinds a callback
 * does not handle fall through to AnimatorListenerAdapter's empty methods.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Path;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.ViewOverlay;

import androidx.appcompat.widget.ActionBarOverlayLayout;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.transformation.ExpandableTransformationBehavior;
import com.mivotro.android.KTVAppApplication;
import com.mivotro.android.PlayerActivity;
import com.mivotro.android.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

// Animator listener whose behaviour is selected by kind
public final class SwitchAnimatorListener extends AnimatorListenerAdapter {
    /**
     * A target of the wrong type for its kind fails with a ClassCastException when the callback
     * runs.
     */
    public final int kind;
    public final Object target;
    /**
     * Only kind 8 sets this, and the end that follows clears it, so one cancel suppresses exactly
     * one restart.
     */
    private boolean cancelled;

    public SwitchAnimatorListener(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationCancel(final Animator animator) {
        // Only kinds 0 and 8 react to cancel. Animator.cancel also dispatches onAnimationEnd, so
        // the end branches of other kinds still run after a cancel.
        switch (this.kind) {
            case 0: {
                // Kind 0 does the same on cancel and on end, so the layout's k0 and V are reset
                // whichever way the animation stops.
                ActionBarOverlayLayout layout = (ActionBarOverlayLayout) this.target;
                layout.k0 = null;
                layout.V = false;
                break;
            }
            case 8:
                this.cancelled = true;
                break;
            default:
                super.onAnimationCancel(animator);
        }

    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (this.kind) {
            case 0: {
                ActionBarOverlayLayout layout = (ActionBarOverlayLayout) this.target;
                layout.k0 = null;
                layout.V = false;
                break;
            }
            case 1: {
                AnimatingView animatingView = (AnimatingView) this.target;
                animatingView.onAnimationFinished();
                // Removing itself after the finish call keeps a reused animator from calling
                // onAnimationFinished again on later runs.
                animator.removeListener(this);
                break;
            }
            case 2: {
                // reapply each callback owner's icon tint list after the animation
                final AnimatedIconDrawable drawable = (AnimatedIconDrawable) this.target;
                ArrayList callbacks = drawable.animationCallbacks;
                // Looping over a copy lets a callback change animationCallbacks during the loop
                // without a ConcurrentModificationException; size is read once from the copy.
                ArrayList callbacksCopy = new ArrayList<>(callbacks);
                final int size = callbacksCopy.size();

                for (int i = 0; i < size; ++i) {
                    ColorStateList tintList = ((IconAnimationCallback) callbacksCopy.get(i)).owner.iconTintList;
                    // Owners without a tint list are skipped. The calls run in callback order, so
                    // with several owners the last non-null list is applied last.
                    if (tintList != null) {
                        DrawableTints.setTintList(drawable, tintList);
                    }
                }
                break;
            }
            case 3:
                ((HideBottomViewOnScrollBehavior) this.target).h = null;
                break;
            case 5:
                NullChecks.checkIsNull(this.target);
                throw null;
            case 6: {
                HelpTopic topic = (HelpTopic) this.target;
                // The field is cleared only if it still holds this animator, so an older animation
                // ending does not drop a newer one that has already been stored.
                if ((ValueAnimator) topic.runningAnimator == animator) {
                    topic.runningAnimator = null;
                }
                break;
            }
            case 7: {
                // Each of the host's overlay drawables is removed from the overlay that
                // AppUtils.wrapRootGroup returns for it, and both variant branches make the same
                // remove call.
                super.onAnimationEnd(animator);
                OverlayHost host = (OverlayHost) this.target;
                OverlayHolder holder = AppUtils.wrapRootGroup(host);
                for (OverlayDrawable overlayDrawable : (ArrayList<OverlayDrawable>) host.overlayDrawables) {
                    int variant = holder.variant;
                    ViewOverlay overlay = holder.overlay;
                    switch (variant) {
                        case 0:
                            overlay.remove(overlayDrawable);
                            break;
                        default:
                            overlay.remove(overlayDrawable);
                    }
                }

                return;
            }
            case 8: {
                LoopingAnimation loopingAnimation = (LoopingAnimation) this.target;
                // The next cycle is prepared before the restart, so every end that no cancel caused
                // starts another run, and the animation loops until its listener is removed or it
                // is cancelled.
                if (this.cancelled) {
                    this.cancelled = false;
                } else {
                    loopingAnimation.prepareNextCycle();
                    loopingAnimation.animator.start();
                }
                break;
            }
            case 9:
                ((ExpandableTransformationBehavior) this.target).b = null;
                break;
            case 10: {
                // score reveal finished: run the score effect, play the score sound and show the final state
                ScoreScreenView scoreView = (ScoreScreenView) this.target;
                // State 3 marks the reveal as done while the effects and sound are set up; it
                // becomes 4 once they are.
                scoreView.state = 3;
                // pick an effect based on the score
                final int score = scoreView.score;
                // Scores up to 60 shake, 61 to 80 get stars, 81 to 90 get emoji bursts, 91 to 99
                // get confetti, and exactly 100 gets sparkles and wisps. Any other score gets no
                // effect.
                if (score <= 60) {
                    // shake animation
                    final ValueAnimator shake = ValueAnimator.ofFloat(0.0f, 10.0f, -10.0f, 10.0f, -10.0f, 0.0f);
                    // The values swing 10 units each way and settle back at 0 over 500 ms, and
                    // each value goes to ScoreAnimatorUpdateListener kind 1.
                    shake.setDuration(500L);
                    shake.addUpdateListener(new ScoreAnimatorUpdateListener(scoreView, 1));
                    shake.start();
                } else if (score <= 80) {
                    // 61 to 70 gives 1 star, 71 to 75 gives 2 and 76 to 80 gives 3; for example,
                    // 73 is above 70 but not above 75, so it gets 2.
                    scoreView.starCount = score <= 75 ? (score <= 70 ? 1 : 2) : 3;
                } else {
                    final Random random = scoreView.random;
                    if (score <= 90) {
                        // 25 emoji bursts at random spots
                        for (int i = 0; i < 25; ++i) {
                            final ArrayList bursts = scoreView.emojiBursts;
                            final int width = scoreView.getWidth();
                            final int height = scoreView.getHeight();
                            final EmojiBurst burst = new EmojiBurst();
                            burst.scale = 0.0f;
                            burst.alpha = 255;
                            // Bursts land in the middle 80% of each axis, so a width of 1000 gives
                            // x between 100 and 900. Each starts at scale 0 and full alpha, with
                            // its start time up to 1.5 s ahead.
                            burst.x = (float) width * 0.1f + (float) width * 0.8f * random.nextFloat();
                            burst.y = (float) height * 0.1f + (float) height * 0.8f * random.nextFloat();
                            burst.startTime = System.currentTimeMillis() + (long) random.nextInt(1500);
                            bursts.add(burst);
                        }

                        // A single invalidate after the loop requests one redraw that covers all
                        // the new entries.
                        scoreView.invalidate();
                    } else if (score <= 99) {
                        // confetti rain, 100 multicolour pieces
                        for (int i = 0; i < 100; ++i) {
                            final ArrayList pieces = scoreView.confettiPieces;
                            final int width = scoreView.getWidth();
                            final int height = scoreView.getHeight();
                            final ConfettiPiece piece = new ConfettiPiece();
                            piece.x = (float) width * random.nextFloat();
                            // Pieces start above the top edge, up to one view height higher, with
                            // speedY between 10 and 25 and speedX between -5 and 5.
                            piece.y = -random.nextFloat() * (float) height;
                            piece.speedX = (random.nextFloat() - 0.5f) * 10.0f;
                            piece.speedY = random.nextFloat() * 15.0f + 10.0f;
                            piece.size = random.nextFloat() * 20.0f + 10.0f;
                            piece.rotation = random.nextFloat() * 360.0f;
                            piece.rotationSpeed = (random.nextFloat() - 0.5f) * 20.0f;
                            int[] colors = new int[]{-65536, -16776961, -16711936, -256, -65281, -16711681};
                            // nextInt(6) picks one of the six colors uniformly, and the array's
                            // length must match that bound.
                            piece.color = colors[random.nextInt(6)];
                            pieces.add(piece);
                        }

                        scoreView.invalidate();
                    } else if (score == 100) {
                        // perfect score: 80 sparkles from the centre and 35 wisps rising from below the screen
                        scoreView.starCount = 3;
                        final float centerX = (float) scoreView.getWidth() / 2.0f;
                        float centerY = (float) scoreView.getHeight() / 2.0f;

                        for (int i = 0; i < 80; ++i) {
                            final ArrayList sparkles = scoreView.sparkles;
                            final Sparkle sparkle = new Sparkle();
                            sparkle.alpha = 255;
                            sparkle.x = centerX;
                            sparkle.y = centerY;
                            // Each sparkle leaves the centre at a random angle in [0, 2π) with
                            // speed 4 to 14, split into x and y parts by cos and sin. For example,
                            // angle π/2 at speed 10 gives speedX near 0 and speedY 10.
                            final double angle = random.nextDouble() * 2.0 * 3.141592653589793;
                            final float speed = 4.0f + random.nextFloat() * 10.0f;
                            sparkle.speedX = (float) (Math.cos(angle) * (double) speed);
                            sparkle.speedY = (float) (Math.sin(angle) * (double) speed);
                            sparkle.size = 15.0f + random.nextFloat() * 30.0f;
                            // Start times are staggered up to 400 ms ahead.
                            sparkle.startTime = System.currentTimeMillis() + (long) random.nextInt(400);
                            int[] colors = new int[]{-256, -1, Color.parseColor("#FFD700"), -16711681, Color.parseColor("#FF69B4")};
                            sparkle.color = colors[random.nextInt(5)];
                            sparkles.add(sparkle);
                        }

                        ArrayList wisps = scoreView.wisps;
                        // Wisps are cleared first so a new perfect score does not add to ones left
                        // from an earlier run; sparkles, unlike wisps, are appended without
                        // clearing.
                        wisps.clear();

                        for (int i = 0; i < 35; ++i) {
                            // The delay falls between 200 and 1599 ms, so no wisp starts sooner
                            // than 200 ms from now.
                            final long delay = random.nextInt(1400) + 200;
                            final int width = scoreView.getWidth();
                            final int height = scoreView.getHeight();
                            final Wisp wisp = new Wisp();
                            wisp.path = new Path();
                            final float xFraction = random.nextFloat();
                            final float widthF = width;
                            // x stays between 7.5% and 92.5% of the width. y starts 40 to 290 px
                            // below the bottom edge, and the negative speedY moves the wisp
                            // upward.
                            wisp.x = widthF * 0.075f + 0.85f * widthF * xFraction;
                            wisp.y = random.nextFloat() * 250.0f + height + 40.0f;
                            wisp.speedY = -(random.nextFloat() * 3.0f + 2.2f);
                            // The width is 35 to 55 dp, converted to pixels through the
                            // application instance, and the height is 1.25 times that width.
                            wisp.height = (wisp.width = DisplayUtils.dpToPx(KTVAppApplication.instance,
                                    random.nextFloat() * 20.0f + 35.0f)) * 1.25f;
                            wisp.swaySpeed = random.nextFloat() * 0.04f + 0.02f;
                            wisp.swayPhase = random.nextFloat() * 10.0f;
                            wisp.startTime = System.currentTimeMillis() + delay;
                            int[] colors = new int[]{Color.parseColor("#FF1744"), Color.parseColor("#29B6F6"),
                                    Color.parseColor("#FFD54F"), Color.parseColor("#66BB6A"),
                                    Color.parseColor("#AB47BC"), Color.parseColor("#FF7043"),
                                    Color.parseColor("#EC407A")};
                            // nextInt(7) must match the seven colors listed.
                            wisp.color = colors[random.nextInt(7)];
                            wisps.add(wisp);
                        }

                        scoreView.invalidate();
                    }
                }

                // The sound is chosen separately from the effect. Bands 61–75, 76–80, 81–90, 91–99
                // and 100 each name a file and a raw resource, while 60 and below set neither, so
                // no sound plays.
                final int finalScore = scoreView.score;
                final int volumeLevel = FutureUtil.getEffectsVolumeLevel(scoreView.getContext());
                // Level 0 skips the sound entirely. Level 1 maps to 0.3, level 2 to 0.6, and any
                // other level to full volume.
                if (volumeLevel != 0) {
                    float volume;
                    if (volumeLevel == 1) {
                        volume = 0.3f;
                    } else if (volumeLevel == 2) {
                        volume = 0.6f;
                    } else {
                        volume = 1.0f;
                    }
                    String fileName;
                    int soundRes;
                    if (finalScore == 100) {
                        fileName = "score_100.mp3";
                        soundRes = R.raw.score_100;
                    } else if (finalScore >= 91) {
                        fileName = "score_91_99.mp3";
                        soundRes = R.raw.score_91_99;
                    } else if (finalScore >= 81) {
                        fileName = "score_81_90.mp3";
                        soundRes = R.raw.score_81_90;
                    } else if (finalScore >= 76) {
                        fileName = "score_76_80.mp3";
                        soundRes = R.raw.score_76_80;
                    } else if (finalScore >= 61) {
                        fileName = "score_61_75.mp3";
                        soundRes = R.raw.score_61_75;
                    } else {
                        soundRes = 0;
                        fileName = null;
                    }

                    try {
                        // Any score sound that is still playing is stopped before a new player is
                        // assigned.
                        scoreView.stopScoreSound();
                        File file = null;
                        if (fileName != null) {
                            // look for a custom score sound in the sound folders first
                            Iterator iterator = SoundFolders.getFolders(scoreView.getContext()).iterator();
                            // Folders are searched in the order SoundFolders returns them, and the
                            // first name that matches while ignoring case wins; for example,
                            // SCORE_100.MP3 matches score_100.mp3. A null listFiles result is
                            // skipped.
                            while (file == null && iterator.hasNext()) {
                                File folder = ((SoundFolder) iterator.next()).getDirectory();
                                if (folder.exists() && folder.isDirectory()) {
                                    File[] files = folder.listFiles();
                                    if (files != null) {
                                        for (File candidate : files) {
                                            if (candidate.isFile() && candidate.getName().equalsIgnoreCase(fileName)) {
                                                file = candidate;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        if (file != null && file.exists()) {
                            scoreView.scorePlayer = MediaPlayer.create(scoreView.getContext(), Uri.fromFile(file));
                        }
                        // The code falls back to the bundled raw resource whenever scorePlayer is
                        // still null here, which includes a custom file that MediaPlayer.create
                        // could not open.
                        if (scoreView.scorePlayer == null && soundRes != 0) {
                            scoreView.scorePlayer = MediaPlayer.create(scoreView.getContext(), soundRes);
                        }
                        MediaPlayer player = scoreView.scorePlayer;
                        if (player != null) {
                            player.setVolume(volume, volume);
                            player.setOnCompletionListener(new PlayerCompletionListener(scoreView, 1));
                            player.setOnErrorListener(new PlayerErrorListener(1));
                            player.start();
                        }
                    } catch (Exception e) {
                        // Any exception during lookup or playback is only logged, so the final
                        // state below is still shown.
                        Log.e("ScoreScreenView", "Failed to play score sound", e);
                    }
                }

                // show the final state and schedule the follow-up callback after 8 seconds
                scoreView.state = 4;
                scoreView.invalidate();
                scoreView.running = false;
                scoreView.handler.postDelayed(scoreView.frameCallback, 8000L);
                break;
            }
            case 11: {
                // panel animation done: restore the layer type, update focus and notify the listener
                KeypadPanel panel = (KeypadPanel) this.target;
                // Layer type 0 is View.LAYER_TYPE_NONE, which undoes the hardware layer that
                // onAnimationStart set for the slide.
                panel.setLayerType(0, null);
                panel.expandTab.invalidate();
                if (!panel.expanded) {
                    // A collapsed panel has its progress set to exactly 0 before
                    // updateTranslation, even if the animation stopped short of it.
                    panel.expandProgress = 0.0F;
                }

                panel.updateTranslation();
                if (!panel.expanded) {
                    // 393216 is ViewGroup.FOCUS_BLOCK_DESCENDANTS, so nothing inside a collapsed
                    // keypad can take focus. An expanded panel outside touch mode moves focus to
                    // its current tab instead.
                    panel.keypadPanel.setDescendantFocusability(393216);
                } else if (!panel.isInTouchMode()) {
                    panel.currentTabView().requestFocus();
                }

                PanelListener listener = panel.listener;
                if (listener != null) {
                    PitchSourceAdapter adapter = (PitchSourceAdapter) listener;
                    WeakReference instanceRef = PlayerActivity.instance;
                    // This call runs after both expand and collapse, once focus and translation
                    // are settled. The listener must be a PitchSourceAdapter or the cast throws.
                    adapter.activity.onKeypadPanelToggled();
                }
                break;
            }
            default:
                super.onAnimationEnd(animator);
        }

    }

    @Override
    public final void onAnimationStart(Animator animator) {
        switch (this.kind) {
            // At start, each owner's tint is applied as one color for its current iconState,
            // falling back to the list's default color; the end branch then reapplies the full
            // list.
            case 2: {
                AnimatedIconDrawable drawable = (AnimatedIconDrawable) this.target;
                ArrayList callbacksCopy = new ArrayList<>(drawable.animationCallbacks);
                int size = callbacksCopy.size();

                for (int i = 0; i < size; ++i) {
                    IconTintOwner owner = ((IconAnimationCallback) callbacksCopy.get(i)).owner;
                    ColorStateList tintList = owner.iconTintList;
                    if (tintList != null) {
                        int color = tintList.getColorForState(owner.iconState, tintList.getDefaultColor());
                        DrawableTints.setTint(drawable, color);
                    }
                }
                break;
            }
            case 4:
                NullChecks.checkIsNull(this.target);
                throw null;
            case 5:
                NullChecks.checkIsNull(this.target);
                throw null;
            case 11: {
                KeypadPanel panel = (KeypadPanel) this.target;
                // Visibility 0 is VISIBLE, and layer type 2 is LAYER_TYPE_HARDWARE. The keypad and
                // panel are shown before the slide, and the end callback resets the layer.
                panel.keypadPanel.setVisibility(0);
                panel.setVisibility(0);
                panel.setLayerType(2, null);
                break;
            }
            default:
                super.onAnimationStart(animator);
        }

    }
}
