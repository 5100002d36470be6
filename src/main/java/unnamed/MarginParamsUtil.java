/*
 * Static pass-throughs to the layout-direction-aware margin methods of
 * ViewGroup.MarginLayoutParams: reading and writing start and end margins, checking whether
 * relative margins are in use, and setting or resolving the layout direction. Each call forwards
 * its arguments unchanged and returns what the platform method returns.
 */
package unnamed;

import android.view.ViewGroup;

public abstract class MarginParamsUtil {
  public static boolean isMarginRelative(ViewGroup.MarginLayoutParams marginLayoutParams) {
    return marginLayoutParams.isMarginRelative();
  }

  public static int getMarginStart(ViewGroup.MarginLayoutParams marginLayoutParams) {
    return marginLayoutParams.getMarginStart();
  }

  public static int getMarginEnd(ViewGroup.MarginLayoutParams marginLayoutParams) {
    return marginLayoutParams.getMarginEnd();
  }

  public static void setMarginStart(ViewGroup.MarginLayoutParams marginLayoutParams, int margin) {
    marginLayoutParams.setMarginStart(margin);
  }

  /**
   * Resolving against a direction maps the start and end margins onto left and right for that
   * direction.
   */
  public static void resolveLayoutDirection(
      ViewGroup.MarginLayoutParams marginLayoutParams, int layoutDirection) {
    marginLayoutParams.resolveLayoutDirection(layoutDirection);
  }

  public static void setMarginEnd(ViewGroup.MarginLayoutParams marginLayoutParams, int margin) {
    marginLayoutParams.setMarginEnd(margin);
  }

  public static void setLayoutDirection(ViewGroup.MarginLayoutParams marginLayoutParams, int layoutDirection) {
    marginLayoutParams.setLayoutDirection(layoutDirection);
  }

  public static int getLayoutDirection(ViewGroup.MarginLayoutParams marginLayoutParams) {
    return marginLayoutParams.getLayoutDirection();
  }
}
