/*
 * Installs newly loaded image content into an InterludeView when run. It first stops the view's
 * animation and releases what the view currently holds, then moves in the new drawable, bitmap,
 * movie and movie frame bitmap. It then resets the movie timing and the loading flags. If the view
 * is active, it starts any animated drawable and redraws. Finally it calls startBannerLoad().
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;

public final class DrawableUpdateTask implements Runnable {
	   public final InterludeView owner;
	   public final Drawable drawable;
	   public final Bitmap bitmap;
	   public final Movie movie;
	   public final Bitmap frameBitmap;
	   public final int delay;

	   public DrawableUpdateTask(InterludeView owner, Drawable drawable, Bitmap bitmap, Movie movie, Bitmap frameBitmap, int delay) {
	      this.owner = owner;
	      this.drawable = drawable;
	      this.bitmap = bitmap;
	      this.movie = movie;
	      this.frameBitmap = frameBitmap;
	      this.delay = delay;
	   }

	   @Override
	   public final void run() {
	      // The old drawable is detached and the old bitmaps are recycled before the fields are
	      // overwritten, because after the overwrite the view no longer refers to them. The
	      // isRecycled checks stop a bitmap from being recycled twice.
	      owner.stopAnimation();
	      if (owner.drawable != null) {
	         owner.drawable.setCallback(null);
	      } 
	      if (owner.bitmap != null && !owner.bitmap.isRecycled()) {
	         owner.bitmap.recycle();
	      }
	      if (owner.movieBitmap != null && !owner.movieBitmap.isRecycled()) {
	         owner.movieBitmap.recycle();
	      }
	      owner.movieCanvas = null;
	      owner.drawable = this.drawable;
	      owner.bitmap = this.bitmap;
	      owner.movie = this.movie;
	      owner.movieBitmap = this.frameBitmap;
	      Bitmap frame = this.frameBitmap;
	      if (frame != null) {
	         // A frame bitmap gets a Canvas for drawing movie frames into it. With no frame
	         // bitmap, movieCanvas stays null from the earlier reset.
	         owner.movieCanvas = new Canvas(frame);
	      } 
	      owner.lastFrameMs = -1000L;
	      if (owner.drawable != null) {
	         owner.drawable.setCallback(owner);
	      } 
	      owner.hasCache = true;
	      owner.loading = false;
	      owner.cacheKey = this.delay;
	      owner.movieStartMs = SystemClock.uptimeMillis();
	      // When the view is inactive, the content is only stored and nothing is started or
	      // redrawn. AnimatedImageDrawable exists only from API 28, so the version check guards
	      // the cast.
	      if (owner.active) {
	         if (Build.VERSION.SDK_INT >= 28 && owner.drawable instanceof AnimatedImageDrawable) {
	            ((AnimatedImageDrawable)owner.drawable).start();
	         }

	         owner.invalidate();
	      }

	      owner.startBannerLoad();
	   }
}
