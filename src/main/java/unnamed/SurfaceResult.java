/*
 * Pairs an int result code with a required Surface and compares the pair by value.
 */
package unnamed;

import android.view.Surface;

public final class SurfaceResult {
   public final int resultCode;
   public final Surface surface;

   public SurfaceResult(int resultCode, Surface surface) {
      this.resultCode = resultCode;
      // A null surface throws NullPointerException here, so equals, hashCode and toString use
      // surface without null checks.
      if (surface != null) {
         this.surface = surface;
      } else {
         throw new NullPointerException("Null surface");
      }
   }

   public final boolean equals(Object other) {
      if (other == this) {
         return true;
      } else if (!(other instanceof SurfaceResult)) {
         return false;
      } else {
         SurfaceResult result = (SurfaceResult)other;
         int otherCode = result.resultCode;
         boolean same;
         if (this.resultCode == otherCode && this.surface.equals(result.surface)) {
            same = true;
         } else {
            same = false;
         }

         return same;
      }
   }

   public final int hashCode() {
      // Combines both fields with 1000003 in int arithmetic that wraps on overflow. Results equal
      // by equals hash alike, since both methods use the same two fields.
      return (this.resultCode ^ 1000003) * 1000003 ^ this.surface.hashCode();
   }

   public final String toString() {
      String surfaceText = String.valueOf(this.surface);
      return "Result{resultCode=" + this.resultCode + ", surface=" + surfaceText + "}";
   }
}
