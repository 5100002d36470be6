/*
 * Updates a floating action button on each animator frame from the animator's Float value. Alpha,
 * X and Y scale and the host's image scale are each interpolated between fixed start and end
 * values. The image scale is stored on the host, turned into the shared matrix and applied to the
 * button's image.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Matrix;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class FabAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
   public final float endAlpha;
   public final float endScale;
   public final float endTranslation;
   public final Matrix matrix;
   public final float startAlpha;
   public final float startScaleX;
   public final float startScaleY;
   public final float startTranslation;
   public final FabController host;

   public FabAnimatorUpdateListener(FabController host, float startAlpha, float endAlpha, float startScaleX, float endScale, float startScaleY, float startTranslation, float endTranslation, Matrix matrix) {
      this.host = host;
      this.startAlpha = startAlpha;
      this.endAlpha = endAlpha;
      this.startScaleX = startScaleX;
      this.endScale = endScale;
      this.startScaleY = startScaleY;
      this.startTranslation = startTranslation;
      this.endTranslation = endTranslation;
      this.matrix = matrix;
   }

   @Override
   public final void onAnimationUpdate(ValueAnimator animator) {
      // The animator must produce Float values; any other type throws ClassCastException here.
      float fraction = (Float) animator.getAnimatedValue();
      // Alpha uses lerpInRange with bounds 0 and 0.2 on the fraction, unlike the plain lerp used
      // for the other properties.
      this.host.fab.setAlpha(LerpUtils.lerpInRange(this.startAlpha, this.endAlpha, 0.0F, 0.2F, fraction));
      FloatingActionButton fab = this.host.fab;
      float from = this.startScaleX;
      float to = this.endScale;
      fab.setScaleX(LerpUtils.lerp(from, to, fraction));
      // X and Y start from separate values but both end at endScale.
      this.host.fab.setScaleY(LerpUtils.lerp(this.startScaleY, to, fraction));
      from = this.startTranslation;
      to = this.endTranslation;
      this.host.imageScale = LerpUtils.lerp(from, to, fraction);
      // Same inputs as the line above, so scale equals the imageScale just stored; the translation
      // fields feed the image scale, not a translation.
      float scale = LerpUtils.lerp(from, to, fraction);
      Matrix imageMatrix = this.matrix;
      // The same Matrix object is filled by the host and set on the button on every frame.
      this.host.calculateImageMatrix(scale, imageMatrix);
      this.host.fab.setImageMatrix(imageMatrix);
   }
}
