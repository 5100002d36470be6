/*
 * Animator listener shared by several UI targets, chosen by type and cast per branch. Most
 * branches only null-check their target with getClass or defer to the adapter's empty defaults.
 * Type 2 gives a checkbox button a single state colour at start and its full tint list back at
 * end. Type 10 runs a score screen finale when its animation ends: the view's state moves from 3
 * to 4, a score-dependent effect is added, a score sound plays and a follow-up runnable is
 * scheduled eight seconds later.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Path;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import androidx.appcompat.widget.ActionBarOverlayLayout;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.transition.Transition;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.transformation.ExpandableTransformationBehavior;
import com.mivotro.android.KTVAppApplication;
import com.mivotro.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public final class CompositeAnimatorListener extends AnimatorListenerAdapter {
   /**
    * Selects the branch in every callback; a type with no case in a callback gets the adapter's
    * default behaviour.
    */
   public final int type;
   public final Object target;

   public CompositeAnimatorListener(int type, Object target) {
      this.type = type;
      this.target = target;
   }

   @Override
   public final void onAnimationCancel(Animator animator) {
      // Cancelling is treated as a normal end, so the layout is left in the same state either way.
      switch (this.type) {
         case 0: {
            // ActionBarOverlayLayout drops its finished hide-offset animation itself.
            ((ActionBarOverlayLayout) this.target).getClass();
            return;
         }
         default:
            // Every other type ignores cancellation, as the adapter's method does nothing.
            super.onAnimationCancel(animator);
            return;
      }
   }

   @Override
   public final void onAnimationEnd(Animator animator) {
      int type = this.type;
      Object target = this.target;
      switch (type) {
         case 0: {
            ((ActionBarOverlayLayout) target).getClass();
            return;
         }
         case 1:
            // The transition ends itself when its animator does.
            ((Transition) target).getClass();
            // Detaching means later runs of the same animator no longer call back into this
            // listener.
            animator.removeListener(this);
            return;
         case 2: {
            // Once the check mark animation ends, the button takes its full tint list back.
            MaterialCheckBox host = (MaterialCheckBox) target;
            ColorStateList tintList = host.getButtonTintList();
            // Skipped when the checkbox has no tint list or no button drawable.
            if (tintList != null && host.getButtonDrawable() != null) {
               DrawableCompat.setTintList(host.getButtonDrawable(), tintList);
            }
            return;
         }
         case 3:
            // The behavior drops its finished slide animation itself.
            ((HideBottomViewOnScrollBehavior) target).getClass();
            return;
         case 5:
            ConversionUtils.throwIfNotNull(target);
            throw null;
         case 6:
            // The state list animator forgets the animator that just ended itself; a newer one
            // started in the meantime stays referenced.
            return;
         case 7:
            super.onAnimationEnd(animator);
            // The transition takes the views it showed in the scene root's overlay off it itself.
            return;
         case 8: {
            // The drop-down icon's state is refreshed after fading out; material fades it back in
            // itself.
            ((TextInputLayout) target).refreshEndIconDrawableState();
            return;
         }
         case 9:
            // The behavior drops its finished expand/collapse animation itself.
            ((ExpandableTransformationBehavior) target).getClass();
            return;
         case 10: {
            ScoreScreenView view = (ScoreScreenView) target;
            int maxStars = 3;
            // State 3 holds while effects and sound are set up; it becomes 4 only after the sound
            // step, even if that step failed.
            view.state = 3;
            int score = view.score;
            // Bands: 60 and below shake, 61 to 80 set stars, 81 to 90 add sparkles, 91 to 99 add
            // confetti, and 100 adds fireworks and balloons; above 100 no effect is added.
            if (score <= 60) {
               // shake the score for a low result
               ValueAnimator shake = ValueAnimator.ofFloat(0.0F, 10.0F, -10.0F, 10.0F, -10.0F, 0.0F);
               shake.setDuration(500L);
               shake.addUpdateListener(new ScoreAnimationListener(view, 1));
               shake.start();
            } else if (score <= 80) {
               // Example: 65 gives 1 star, 72 gives 2, and 78 gives maxStars, 3.
               view.starCount = score <= 75 ? (score > 70 ? 2 : 1) : maxStars;
            } else {
               Random random = view.random;
               if (score <= 90) {
                  // Sparkles land inside the middle 80% of the view: for width 1000 and a random
                  // 0.5, x = 100 + 800 × 0.5 = 500. Each starts at scale 0 and full alpha.
                  for (int n = 0; n < 25; n++) {
                     ArrayList thumbs = view.thumbs;
                     int width = view.getWidth();
                     int height = view.getHeight();
                     ConfettiParticle sparkle = new ConfettiParticle();
                     sparkle.scale = 0.0F;
                     sparkle.alpha = 255;
                     float randomX = random.nextFloat();
                     float w = width;
                     sparkle.x = w * 0.1F + w * 0.8F * randomX;
                     float randomY = random.nextFloat();
                     float h = height;
                     sparkle.y = h * 0.1F + 0.8F * h * randomY;
                     long now = System.currentTimeMillis();
                     // Start times are spread up to 1.5 seconds ahead of now, so the sparkles are
                     // staggered.
                     sparkle.startTime = random.nextInt(1500) + now;
                     thumbs.add(sparkle);
                  }
                  view.invalidate();
               } else if (score <= 99) {
                  // Confetti starts above the top edge, with y between -height and 0, sideways
                  // speed -5 to 5, falling speed 10 to 25, size 10 to 30, spin -10 to 10 and one
                  // of six fixed colours.
                  for (int n = 0; n < 100; n++) {
                     ArrayList confetti = view.confetti;
                     int width = view.getWidth();
                     int height = view.getHeight();
                     ConfettiRain piece = new ConfettiRain();
                     piece.x = width * random.nextFloat();
                     piece.y = -random.nextFloat() * height;
                     piece.velocityX = (random.nextFloat() - 0.5F) * 10.0F;
                     piece.velocityY = random.nextFloat() * 15.0F + 10.0F;
                     piece.size = random.nextFloat() * 20.0F + 10.0F;
                     piece.rotation = random.nextFloat() * 360.0F;
                     piece.rotationSpeed = (random.nextFloat() - 0.5F) * 20.0F;
                     int colorIndex = random.nextInt(6);
                     piece.color = (new int[]{-65536, -16776961, -16711936, -256, -65281, -16711681})[colorIndex];
                     confetti.add(piece);
                  }
                  view.invalidate();
               } else if (score == 100) {
                  // A perfect score also gets all three stars.
                  view.starCount = 3;
                  float centerX = view.getWidth() / 2.0F;
                  float centerY = view.getHeight() / 2.0F;
                  // fireworks bursting from the center
                  for (int n = 0; n < 80; n++) {
                     ArrayList particles = view.particles;
                     BurstParticle particle = new BurstParticle();
                     particle.alpha = 255;
                     particle.x = centerX;
                     particle.y = centerY;
                     // A uniform angle over the full circle and a speed of 4 to 14 are split into
                     // cosine and sine parts, so particles spread outward from the centre.
                     double angle = random.nextDouble() * 2.0 * Math.PI;
                     float speed = random.nextFloat() * 10.0F + 4.0F;
                     double cos = Math.cos(angle);
                     double speedValue = speed;
                     particle.velocityX = (float) (cos * speedValue);
                     particle.velocityY = (float) (Math.sin(angle) * speedValue);
                     particle.radius = random.nextFloat() * 30.0F + 15.0F;
                     particle.startTime = System.currentTimeMillis() + random.nextInt(400);
                     particle.color = (new int[]{-256, -1, Color.parseColor("#FFD700"), -16711681,
                           Color.parseColor("#FF69B4")})[random.nextInt(5)];
                     particles.add(particle);
                  }
                  ArrayList bubbles = view.bubbles;
                  // Only the balloon list is cleared before refilling, so a repeated finale
                  // replaces the balloons rather than adding to them.
                  bubbles.clear();
                  // balloons rising from below the screen
                  for (int n = 0; n < 35; n++) {
                     long delay = random.nextInt(1400) + 200;
                     int width = view.getWidth();
                     int height = view.getHeight();
                     FloatingParticle balloon = new FloatingParticle();
                     balloon.path = new Path();
                     float randomX = random.nextFloat();
                     float w = width;
                     // Balloons start within the middle 85% of the width, 40 to 290 px below the
                     // bottom edge, with an upward velocity between 2.2 and 5.2.
                     balloon.x = w * 0.075F + 0.85F * w * randomX;
                     balloon.y = random.nextFloat() * 250.0F + height + 40.0F;
                     balloon.velocityY = -(random.nextFloat() * 3.0F + 2.2F);
                     // Width is 35 to 55 dp converted to pixels, and height is 1.25 × width, so an
                     // 80 px wide balloon is 100 px tall.
                     balloon.height = (balloon.width = DisplayUtils.dpToPx(KTVAppApplication.instance,
                           random.nextFloat() * 20.0F + 35.0F)) * 1.25F;
                     balloon.phaseSpeed = random.nextFloat() * 0.04F + 0.02F;
                     balloon.phase = random.nextFloat() * 10.0F;
                     // Each balloon's start time lies 200 to 1599 ms ahead of now.
                     balloon.startTime = System.currentTimeMillis() + delay;
                     balloon.color = (new int[]{Color.parseColor("#FF1744"), Color.parseColor("#29B6F6"),
                           Color.parseColor("#FFD54F"), Color.parseColor("#66BB6A"),
                           Color.parseColor("#AB47BC"), Color.parseColor("#FF7043"),
                           Color.parseColor("#EC407A")})[random.nextInt(7)];
                     bubbles.add(balloon);
                  }
                  view.invalidate();
               }
            }
            int finalScore = view.score;
            // Level 0 turns the sound off; levels 1 and 2 map to volumes 0.3 and 0.6, and any
            // other level to full volume.
            int soundLevel = CameraFacingResolver.getSoundLevel(view.getContext());
            if (soundLevel != 0) {
               float volume;
               if (soundLevel == 1) {
                  volume = 0.3F;
               } else if (soundLevel == 2) {
                  volume = 0.6F;
               } else {
                  volume = 1.0F;
               }
               String soundName;
               int soundRes;
               // A score of 60 or less leaves both the name and the resource empty, so no player
               // is created; a score above 100 falls into the 91-and-up branch.
               if (finalScore == 100) {
                  soundName = "score_100.mp3";
                  soundRes = R.raw.score_100;
               } else if (finalScore >= 91) {
                  soundName = "score_91_99.mp3";
                  soundRes = R.raw.score_91_99;
               } else if (finalScore >= 81) {
                  soundName = "score_81_90.mp3";
                  soundRes = R.raw.score_81_90;
               } else if (finalScore >= 76) {
                  soundName = "score_76_80.mp3";
                  soundRes = R.raw.score_76_80;
               } else if (finalScore >= 61) {
                  soundName = "score_61_75.mp3";
                  soundRes = R.raw.score_61_75;
               } else {
                  soundRes = 0;
                  soundName = null;
               }
               try {
                  // Releasing the previous player first keeps only one score sound playing at a
                  // time.
                  MediaPlayer player = view.mediaPlayer;
                  if (player != null) {
                     player.release();
                     view.mediaPlayer = null;
                  }
                  Context context = view.getContext();
                  String[] channelModes = AudioPrefs.CHANNEL_MODES;
                  File soundFile;
                  // Custom sounds are searched only when the audio_settings preference picks
                  // source 1; the search stops at the first file whose name matches, ignoring
                  // case.
                  if (context.getSharedPreferences("audio_settings", 0)
                        .getInt("fanfare_digit_sound_source", 0) == 1 && soundName != null) {
                     // look for a custom sound file in each "assets" folder
                     Iterator iterator = AssetDirectories.findAll(view.getContext()).iterator();
                     soundFile = null;
                     while (iterator.hasNext()) {
                        File assetsDir = AssetDirectory.resolve(((AssetDirectory) iterator.next()).root, "assets");
                        if (assetsDir.exists() && assetsDir.isDirectory()) {
                           File[] files = assetsDir.listFiles();
                           if (files != null) {
                              for (File file : files) {
                                 if (file.isFile() && file.getName().equalsIgnoreCase(soundName)) {
                                    soundFile = file;
                                    break;
                                 }
                              }
                           }
                        }
                        if (soundFile != null) {
                           break;
                        }
                     }
                  } else {
                     soundFile = null;
                  }
                  // Without a matching custom file, the bundled raw resource is used.
                  if (soundFile != null && soundFile.exists()) {
                     view.mediaPlayer = MediaPlayer.create(view.getContext(), Uri.fromFile(soundFile));
                  } else if (soundRes != 0) {
                     view.mediaPlayer = MediaPlayer.create(view.getContext(), soundRes);
                  }
                  MediaPlayer createdPlayer = view.mediaPlayer;
                  // MediaPlayer.create returns null when it cannot prepare the source, so volume,
                  // playback and the completion listener are set only for a created player.
                  if (createdPlayer != null) {
                     createdPlayer.setVolume(volume, volume);
                     view.mediaPlayer.start();
                     view.mediaPlayer.setOnCompletionListener(new CompletionListener(view, 1));
                  }
               } catch (Exception e) {
                  Log.e("ScoreScreenView", "Failed to play score sound", e);
               }
            }
            view.state = 4;
            view.invalidate();
            // Eight seconds after the finale, ActivityRunnable with code 12 runs on the view's
            // main handler.
            view.mainHandler.postDelayed(new ActivityRunnable(12, view), 8000L);
            return;
         }
         default:
            super.onAnimationEnd(animator);
            return;
      }
   }

   @Override
   public final void onAnimationStart(Animator animator) {
      int type = this.type;
      Object target = this.target;
      switch (type) {
         case 2: {
            // While the check mark animates, the button keeps the single colour of its current state.
            MaterialCheckBox host = (MaterialCheckBox) target;
            ColorStateList tintList = host.getButtonTintList();
            if (tintList != null && host.getButtonDrawable() != null) {
               // The colour for the checkbox's current drawable state is used, or the list's
               // default colour when no state matches.
               DrawableCompat.setTint(host.getButtonDrawable(), tintList.getColorForState(host.getDrawableState(), tintList.getDefaultColor()));
            }
            return;
         }
         case 4:
            ConversionUtils.throwIfNotNull(target);
            throw null;
         case 5:
            ConversionUtils.throwIfNotNull(target);
            throw null;
         default:
            super.onAnimationStart(animator);
            return;
      }
   }
}
